/*
 * Binds the adapter_familias layout. Here the root itself is the ConstraintLayout exposed as
 * constraintFamiliaAdapter, and an ImageView and a TextView are looked up beneath it. inflate
 * creates the tree and calls bind. bind checks the two child ids in order, throwing a
 * NullPointerException with the first missing id's name, or returns a binding whose fields are all
 * non-null.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

/**
 * A view binding class for the layout resource R.layout.adapter_familias.
 *
 * <p>It holds direct references to the views with IDs (R.id) in the layout resource file.</p>
 */
public final class AdapterFamiliasBinding implements ViewBinding {
  /**
   * The same object as constraintFamiliaAdapter, since bind stores the root in both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the root view, not a child; changes made through it affect the whole item layout.
   */
  @NonNull
  public final ConstraintLayout constraintFamiliaAdapter;

  @NonNull
  public final ImageView iconeFamiliaAdapter;

  @NonNull
  public final TextView textDescricaoFamiliaAdapter;

  /**
   * Private; bind builds every instance, after both child lookups have succeeded.
   */
  private AdapterFamiliasBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintFamiliaAdapter, @NonNull ImageView iconeFamiliaAdapter,
      @NonNull TextView textDescricaoFamiliaAdapter) {
    this.rootView = rootView;
    this.constraintFamiliaAdapter = constraintFamiliaAdapter;
    this.iconeFamiliaAdapter = iconeFamiliaAdapter;
    this.textDescricaoFamiliaAdapter = textDescricaoFamiliaAdapter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterFamiliasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterFamiliasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root. The parent is still used for layout
    // params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_familias, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterFamiliasBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Only the two child lookups can break out; the root needs no search.
    missingId: {
      // The root is taken directly instead of searched for. A root that is not a ConstraintLayout
      // throws ClassCastException here, before any id check.
      ConstraintLayout constraintFamiliaAdapter = (ConstraintLayout) rootView;

      id = R.id.iconeFamiliaAdapter;
      ImageView iconeFamiliaAdapter = ViewBindings.findChildViewById(rootView, id);
      if (iconeFamiliaAdapter == null) {
        break missingId;
      }

      // Reached only if the icon was found, so an absent icon is reported ahead of an absent
      // description.
      id = R.id.textDescricaoFamiliaAdapter;
      TextView textDescricaoFamiliaAdapter = ViewBindings.findChildViewById(rootView, id);
      if (textDescricaoFamiliaAdapter == null) {
        break missingId;
      }

      // rootView and constraintFamiliaAdapter are passed as the same reference, cast twice.
      return new AdapterFamiliasBinding((ConstraintLayout) rootView, constraintFamiliaAdapter,
          iconeFamiliaAdapter, textDescricaoFamiliaAdapter);
    }
    // The first missing child's id becomes a package:type/entry name in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
