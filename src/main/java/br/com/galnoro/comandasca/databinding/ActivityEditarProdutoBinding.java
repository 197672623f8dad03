/*
 * Gives typed access to the nine child views of the activity_editar_produto layout. The inflate
 * overloads inflate that layout and hand its root to bind; bind can also be called directly on a
 * view inflated from it. bind looks up the views by id in declaration order and either returns a
 * complete binding or throws on the first one it cannot find. Among them is a FloatingActionButton
 * from the Material Components library alongside plain platform widgets.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import br.com.galnoro.comandasca.R;

/**
 * Binding for the activity_editar_produto layout. All views must be present, or bind throws.
 */
@SuppressWarnings("unchecked")
public final class ActivityEditarProdutoBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields below hold the views found under the ids of the same names; once
   * constructed, none of them is null or reassigned.
   */
  @NonNull
  public final EditText editMesaEditarProduto;

  @NonNull
  public final EditText editObservacaoEditarProduto;

  @NonNull
  public final EditText editQuantidadeEditarProduto;

  @NonNull
  public final FloatingActionButton fabSalvarEditarProduto;

  @NonNull
  public final ProgressBar progressBarEditarProduto;

  @NonNull
  public final TextView textCodigoEditarProduto;

  @NonNull
  public final TextView textDataLancamento;

  @NonNull
  public final TextView textDescricaoEditarProduto;

  @NonNull
  public final TextView textPesadoEditarProduto;

  /**
   * Reached only from bind, after every lookup has returned a non-null view.
   */
  private ActivityEditarProdutoBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText editMesaEditarProduto,
      @NonNull EditText editObservacaoEditarProduto,
      @NonNull EditText editQuantidadeEditarProduto,
      @NonNull FloatingActionButton fabSalvarEditarProduto,
      @NonNull ProgressBar progressBarEditarProduto,
      @NonNull TextView textCodigoEditarProduto,
      @NonNull TextView textDataLancamento,
      @NonNull TextView textDescricaoEditarProduto,
      @NonNull TextView textPesadoEditarProduto) {
    this.rootView = rootView;
    this.editMesaEditarProduto = editMesaEditarProduto;
    this.editObservacaoEditarProduto = editObservacaoEditarProduto;
    this.editQuantidadeEditarProduto = editQuantidadeEditarProduto;
    this.fabSalvarEditarProduto = fabSalvarEditarProduto;
    this.progressBarEditarProduto = progressBarEditarProduto;
    this.textCodigoEditarProduto = textCodigoEditarProduto;
    this.textDataLancamento = textDataLancamento;
    this.textDescricaoEditarProduto = textDescricaoEditarProduto;
    this.textPesadoEditarProduto = textPesadoEditarProduto;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditarProdutoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the root then carries no layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditarProdutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater returning the layout root itself, which bind requires;
    // attachment, if asked for, happens in the next step.
    View root = inflater.inflate(R.layout.activity_editar_produto, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditarProdutoBinding bind(@NonNull View rootView) {
    // Records the id of the lookup in progress, so the error after the block can name the view
    // that was missing.
    int id;
    // A break anywhere in this block skips the return and lands on the throw below.
    missingId: {
      id = R.id.editMesaEditarProduto;
      EditText editMesaEditarProduto = ViewBindings.findChildViewById(rootView, id);
      if (editMesaEditarProduto == null) {
        break missingId;
      }

      id = R.id.editObservacaoEditarProduto;
      EditText editObservacaoEditarProduto = ViewBindings.findChildViewById(rootView, id);
      if (editObservacaoEditarProduto == null) {
        break missingId;
      }

      id = R.id.editQuantidadeEditarProduto;
      EditText editQuantidadeEditarProduto = ViewBindings.findChildViewById(rootView, id);
      if (editQuantidadeEditarProduto == null) {
        break missingId;
      }

      // Typed as the Material FloatingActionButton, so the view under this id must be that class
      // or a subclass for the assignment to hold.
      id = R.id.fabSalvarEditarProduto;
      FloatingActionButton fabSalvarEditarProduto = ViewBindings.findChildViewById(rootView, id);
      if (fabSalvarEditarProduto == null) {
        break missingId;
      }

      id = R.id.progressBarEditarProduto;
      ProgressBar progressBarEditarProduto = ViewBindings.findChildViewById(rootView, id);
      if (progressBarEditarProduto == null) {
        break missingId;
      }

      id = R.id.textCodigoEditarProduto;
      TextView textCodigoEditarProduto = ViewBindings.findChildViewById(rootView, id);
      if (textCodigoEditarProduto == null) {
        break missingId;
      }

      id = R.id.textDataLancamento;
      TextView textDataLancamento = ViewBindings.findChildViewById(rootView, id);
      if (textDataLancamento == null) {
        break missingId;
      }

      id = R.id.textDescricaoEditarProduto;
      TextView textDescricaoEditarProduto = ViewBindings.findChildViewById(rootView, id);
      if (textDescricaoEditarProduto == null) {
        break missingId;
      }

      // Example: if only this last view is absent, the eight earlier lookups succeed, id ends as
      // R.id.textPesadoEditarProduto, and the exception names it.
      id = R.id.textPesadoEditarProduto;
      TextView textPesadoEditarProduto = ViewBindings.findChildViewById(rootView, id);
      if (textPesadoEditarProduto == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a ConstraintLayout; otherwise this
      // throws ClassCastException.
      return new ActivityEditarProdutoBinding((ConstraintLayout) rootView, editMesaEditarProduto, editObservacaoEditarProduto, editQuantidadeEditarProduto, fabSalvarEditarProduto, progressBarEditarProduto, textCodigoEditarProduto, textDataLancamento, textDescricaoEditarProduto, textPesadoEditarProduto);
    }
    // Turns the numeric id into its package:type/entry resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
