/*
 * Gives typed access to the views of the activity_editar_filial layout. A caller either uses an
 * inflate overload, which inflates that layout and passes its root to bind, or calls bind on a
 * view already inflated from it. bind looks up each of the thirteen child views by id in a fixed
 * order and builds the instance only when every lookup succeeds. All fields are final, so the
 * references never change after construction.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

/**
 * Binding for the activity_editar_filial layout. All views must be present, or bind throws.
 */
@SuppressWarnings("unchecked")
public final class ActivityEditarFilialBinding implements ViewBinding {
  /**
   * Top-level view of the layout, reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is the child view found under the id of the same name; all are set
   * once in the constructor and none is null.
   */
  @NonNull
  public final Button btnCancelarEditarFilial;

  @NonNull
  public final Button btnExcluirEditarFilial;

  @NonNull
  public final Button btnSalvarEditarFilial;

  @NonNull
  public final CardView cardEditarFilial;

  @NonNull
  public final EditText editCaminhoEditarFilial;

  @NonNull
  public final EditText editCodigoEditarFilial;

  @NonNull
  public final EditText editIdEditarFilial;

  @NonNull
  public final EditText editNomeEditarFilial;

  @NonNull
  public final EditText editServidorEditarFilial;

  @NonNull
  public final EditText editTimeoutEditarFilial;

  @NonNull
  public final ImageView imageTextFilial;

  @NonNull
  public final RecyclerView rvEditarFilial;

  @NonNull
  public final TextView textFilialEditar;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument
   * before calling here.
   */
  private ActivityEditarFilialBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancelarEditarFilial,
      @NonNull Button btnExcluirEditarFilial,
      @NonNull Button btnSalvarEditarFilial,
      @NonNull CardView cardEditarFilial,
      @NonNull EditText editCaminhoEditarFilial,
      @NonNull EditText editCodigoEditarFilial,
      @NonNull EditText editIdEditarFilial,
      @NonNull EditText editNomeEditarFilial,
      @NonNull EditText editServidorEditarFilial,
      @NonNull EditText editTimeoutEditarFilial,
      @NonNull ImageView imageTextFilial,
      @NonNull RecyclerView rvEditarFilial,
      @NonNull TextView textFilialEditar) {
    this.rootView = rootView;
    this.btnCancelarEditarFilial = btnCancelarEditarFilial;
    this.btnExcluirEditarFilial = btnExcluirEditarFilial;
    this.btnSalvarEditarFilial = btnSalvarEditarFilial;
    this.cardEditarFilial = cardEditarFilial;
    this.editCaminhoEditarFilial = editCaminhoEditarFilial;
    this.editCodigoEditarFilial = editCodigoEditarFilial;
    this.editIdEditarFilial = editIdEditarFilial;
    this.editNomeEditarFilial = editNomeEditarFilial;
    this.editServidorEditarFilial = editServidorEditarFilial;
    this.editTimeoutEditarFilial = editTimeoutEditarFilial;
    this.imageTextFilial = imageTextFilial;
    this.rvEditarFilial = rvEditarFilial;
    this.textFilialEditar = textFilialEditar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditarFilialBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML are not turned into layout
    // params, and the view is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditarFilialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater: passing true would make it return parent rather than
    // the layout root, and bind needs the root. parent is still passed so the root's layout params
    // are built for that container type.
    View root = inflater.inflate(R.layout.activity_editar_filial, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, because addView is called on it
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditarFilialBinding bind(@NonNull View rootView) {
    // Each lookup overwrites id, so after a break it holds the id of the view that was not found.
    int id;
    // Any break jumps past the return to the throw below; only a full pass through all thirteen
    // lookups reaches the constructor.
    missingId: {
      id = R.id.btnCancelarEditarFilial;
      Button btnCancelarEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelarEditarFilial == null) {
        break missingId;
      }

      id = R.id.btnExcluirEditarFilial;
      Button btnExcluirEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (btnExcluirEditarFilial == null) {
        break missingId;
      }

      id = R.id.btnSalvarEditarFilial;
      Button btnSalvarEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (btnSalvarEditarFilial == null) {
        break missingId;
      }

      id = R.id.cardEditarFilial;
      CardView cardEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (cardEditarFilial == null) {
        break missingId;
      }

      id = R.id.editCaminhoEditarFilial;
      EditText editCaminhoEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (editCaminhoEditarFilial == null) {
        break missingId;
      }

      id = R.id.editCodigoEditarFilial;
      EditText editCodigoEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (editCodigoEditarFilial == null) {
        break missingId;
      }

      // Example: if this lookup fails, id stays R.id.editIdEditarFilial and the message names that
      // id; editNomeEditarFilial and the later views are never looked up, so only the first
      // missing view in this order is reported.
      id = R.id.editIdEditarFilial;
      EditText editIdEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (editIdEditarFilial == null) {
        break missingId;
      }

      id = R.id.editNomeEditarFilial;
      EditText editNomeEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (editNomeEditarFilial == null) {
        break missingId;
      }

      id = R.id.editServidorEditarFilial;
      EditText editServidorEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (editServidorEditarFilial == null) {
        break missingId;
      }

      id = R.id.editTimeoutEditarFilial;
      EditText editTimeoutEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (editTimeoutEditarFilial == null) {
        break missingId;
      }

      id = R.id.imageTextFilial;
      ImageView imageTextFilial = ViewBindings.findChildViewById(rootView, id);
      if (imageTextFilial == null) {
        break missingId;
      }

      id = R.id.rvEditarFilial;
      RecyclerView rvEditarFilial = ViewBindings.findChildViewById(rootView, id);
      if (rvEditarFilial == null) {
        break missingId;
      }

      id = R.id.textFilialEditar;
      TextView textFilialEditar = ViewBindings.findChildViewById(rootView, id);
      if (textFilialEditar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new ActivityEditarFilialBinding((ConstraintLayout) rootView, btnCancelarEditarFilial, btnExcluirEditarFilial, btnSalvarEditarFilial, cardEditarFilial, editCaminhoEditarFilial, editCodigoEditarFilial, editIdEditarFilial, editNomeEditarFilial, editServidorEditarFilial, editTimeoutEditarFilial, imageTextFilial, rvEditarFilial, textFilialEditar);
    }
    // getResourceName returns the full package:type/entry name of the id, which ends up in the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
