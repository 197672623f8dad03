/*
 * Binds the dialog_salvar_produtos layout, three buttons and two text views under a
 * ConstraintLayout root, to typed final fields. inflate inflates the layout without attaching it,
 * adds the root to the parent only when asked, and passes it to bind. bind looks up each child by
 * id in a fixed order. At the first one absent it throws NullPointerException carrying that id's
 * resource name; otherwise it calls the private constructor, the only way an instance is made.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

public final class DialogSalvarProdutosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDialogCancelar;

  @NonNull
  public final Button btnDialogNao;

  @NonNull
  public final Button btnDialogSim;

  @NonNull
  public final TextView textDialogProduto;

  @NonNull
  public final TextView textView4;

  private DialogSalvarProdutosBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDialogCancelar, @NonNull Button btnDialogNao, @NonNull Button btnDialogSim,
      @NonNull TextView textDialogProduto, @NonNull TextView textView4) {
    this.rootView = rootView;
    this.btnDialogCancelar = btnDialogCancelar;
    this.btnDialogNao = btnDialogNao;
    this.btnDialogSim = btnDialogSim;
    this.textDialogProduto = textDialogProduto;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSalvarProdutosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSalvarProdutosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching by hand keeps the returned root as the dialog layout itself; attachToParent true
    // with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_salvar_produtos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSalvarProdutosBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in field order, so when several ids are absent the error names the first of
      // them, here btnDialogCancelar before the others.
      id = R.id.btnDialogCancelar;
      Button btnDialogCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancelar == null) {
        break missingId;
      }

      id = R.id.btnDialogNao;
      Button btnDialogNao = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogNao == null) {
        break missingId;
      }

      id = R.id.btnDialogSim;
      Button btnDialogSim = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogSim == null) {
        break missingId;
      }

      id = R.id.textDialogProduto;
      TextView textDialogProduto = ViewBindings.findChildViewById(rootView, id);
      if (textDialogProduto == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The root is cast without a check, so bind throws ClassCastException when given a view that
      // has all five children but is not a ConstraintLayout.
      return new DialogSalvarProdutosBinding((ConstraintLayout) rootView, btnDialogCancelar,
          btnDialogNao, btnDialogSim, textDialogProduto, textView4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
