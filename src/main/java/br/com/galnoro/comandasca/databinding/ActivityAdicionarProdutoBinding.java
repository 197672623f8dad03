/*
 * Holds typed references to the fourteen views of the add-product screen and offers two ways to
 * get them. The inflate overloads build the layout from R.layout.activity_adicionar_produto and
 * pass its root to bind. Calling bind directly instead wraps a view tree that already exists. bind
 * looks up every child by id in a fixed order and calls the constructor only after all lookups
 * succeed, so no caller ever receives a partly filled binding.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Instances cannot change: every field is final and set once by the private constructor, and only
 * bind calls that constructor, so bind or an inflate overload is the only way to get one.
 */
@SuppressWarnings("unchecked")
public final class ActivityAdicionarProdutoBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot; it is the same object
   * that was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is non-null once the object exists, because bind throws before reaching
   * the constructor if any lookup fails.
   */
  @NonNull
  public final EditText editMesaAdicionarProduto;

  @NonNull
  public final EditText editObservacaoAdicionarProduto;

  @NonNull
  public final EditText editQuantidadeAdicionarProduto;

  @NonNull
  public final FloatingActionButton fabSalvarAdicionarProduto;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ProgressBar progressBarAdicionarProduto;

  @NonNull
  public final TextView textCodigoAdicionarProduto;

  @NonNull
  public final TextView textDescricaoAdicionarProduto;

  @NonNull
  public final TextView textPesadoAdicionarProduto;

  @NonNull
  public final TextView textView19;

  @NonNull
  public final TextView textView21;

  @NonNull
  public final TextView textView26;

  @NonNull
  public final TextView textView27;

  @NonNull
  public final TextView textView28;

  /**
   * Stores the views without checking them, since bind has already done all validation before this
   * runs.
   */
  private ActivityAdicionarProdutoBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText editMesaAdicionarProduto, @NonNull EditText editObservacaoAdicionarProduto,
      @NonNull EditText editQuantidadeAdicionarProduto,
      @NonNull FloatingActionButton fabSalvarAdicionarProduto, @NonNull ImageView imageView11,
      @NonNull ProgressBar progressBarAdicionarProduto,
      @NonNull TextView textCodigoAdicionarProduto,
      @NonNull TextView textDescricaoAdicionarProduto,
      @NonNull TextView textPesadoAdicionarProduto, @NonNull TextView textView19,
      @NonNull TextView textView21, @NonNull TextView textView26, @NonNull TextView textView27,
      @NonNull TextView textView28) {
    this.rootView = rootView;
    this.editMesaAdicionarProduto = editMesaAdicionarProduto;
    this.editObservacaoAdicionarProduto = editObservacaoAdicionarProduto;
    this.editQuantidadeAdicionarProduto = editQuantidadeAdicionarProduto;
    this.fabSalvarAdicionarProduto = fabSalvarAdicionarProduto;
    this.imageView11 = imageView11;
    this.progressBarAdicionarProduto = progressBarAdicionarProduto;
    this.textCodigoAdicionarProduto = textCodigoAdicionarProduto;
    this.textDescricaoAdicionarProduto = textDescricaoAdicionarProduto;
    this.textPesadoAdicionarProduto = textPesadoAdicionarProduto;
    this.textView19 = textView19;
    this.textView21 = textView21;
    this.textView26 = textView26;
    this.textView27 = textView27;
    this.textView28 = textView28;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root stored at construction, so repeated calls give the same view instance.
    return rootView;
  }

  @NonNull
  public static ActivityAdicionarProdutoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere; placing it is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAdicionarProdutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here and attaching is done by hand below, so the view returned is the
    // layout's own root rather than the parent; passing parent still lets the inflater build
    // layout params for that container.
    View root = inflater.inflate(R.layout.activity_adicionar_produto, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The fresh tree goes through bind, so a layout lacking any expected id fails right here
    // rather than at first use.
    return bind(root);
  }

  @NonNull
  public static ActivityAdicionarProdutoBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // The labeled block works as a forward jump: any failed lookup breaks to the error path after
    // it, and reaching the return inside means all fourteen views were found.
    missingId: {
      id = R.id.editMesaAdicionarProduto;
      // findChildViewById gives null when no view with this id exists under rootView; the typed
      // assignment casts the result, so a view with the right id but another class throws
      // ClassCastException instead.
      EditText editMesaAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (editMesaAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.editObservacaoAdicionarProduto;
      EditText editObservacaoAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (editObservacaoAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.editQuantidadeAdicionarProduto;
      EditText editQuantidadeAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (editQuantidadeAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.fabSalvarAdicionarProduto;
      FloatingActionButton fabSalvarAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (fabSalvarAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.imageView11;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      id = R.id.progressBarAdicionarProduto;
      ProgressBar progressBarAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (progressBarAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.textCodigoAdicionarProduto;
      TextView textCodigoAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (textCodigoAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.textDescricaoAdicionarProduto;
      TextView textDescricaoAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (textDescricaoAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.textPesadoAdicionarProduto;
      TextView textPesadoAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (textPesadoAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.textView19;
      TextView textView19 = ViewBindings.findChildViewById(rootView, id);
      if (textView19 == null) {
        break missingId;
      }

      id = R.id.textView21;
      TextView textView21 = ViewBindings.findChildViewById(rootView, id);
      if (textView21 == null) {
        break missingId;
      }

      id = R.id.textView26;
      TextView textView26 = ViewBindings.findChildViewById(rootView, id);
      if (textView26 == null) {
        break missingId;
      }

      id = R.id.textView27;
      TextView textView27 = ViewBindings.findChildViewById(rootView, id);
      if (textView27 == null) {
        break missingId;
      }

      id = R.id.textView28;
      TextView textView28 = ViewBindings.findChildViewById(rootView, id);
      if (textView28 == null) {
        break missingId;
      }

      // The cast assumes the root is a ConstraintLayout; any other root type throws
      // ClassCastException here even when every child was found.
      return new ActivityAdicionarProdutoBinding((ConstraintLayout) rootView,
          editMesaAdicionarProduto, editObservacaoAdicionarProduto, editQuantidadeAdicionarProduto,
          fabSalvarAdicionarProduto, imageView11, progressBarAdicionarProduto,
          textCodigoAdicionarProduto, textDescricaoAdicionarProduto, textPesadoAdicionarProduto,
          textView19, textView21, textView26, textView27, textView28);
    }
    // Converts the id of the first missing view into its resource name, of the form
    // package:id/name, for a readable message; since lookups run in order, if
    // editObservacaoAdicionarProduto and textView28 were both missing, only
    // editObservacaoAdicionarProduto would be named.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise on bind and on every public
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
