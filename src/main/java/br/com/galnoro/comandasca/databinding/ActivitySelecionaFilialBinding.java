/*
 * Wraps the activity_seleciona_filial layout so callers reach its five child views through typed
 * final fields instead of repeated lookups. Either inflate overload builds the view tree and hands
 * its root to bind. bind resolves each required id in a fixed order and constructs the object only
 * when all five are found. Otherwise it throws a NullPointerException that names the first absent
 * id. The root must be a ConstraintLayout, and no field changes after construction.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

/**
 * A view binding class for the layout resource R.layout.activity_seleciona_filial.
 *
 * <p>It holds direct references to the views with IDs (R.id) in the layout resource file.</p>
 */
public final class ActivitySelecionaFilialBinding implements ViewBinding {
  /**
   * Root of the inflated tree; it is the same object that was passed to bind, and it is exposed
   * only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnSelecionaFilial;

  @NonNull
  public final ImageView iconeSetaFilial;

  @NonNull
  public final ImageView logoFiliais;

  @NonNull
  public final RecyclerView rvFilial;

  @NonNull
  public final TextView textFilial;

  /**
   * Private, so bind is the only path that builds an instance, and bind passes only views it has
   * already checked against null.
   */
  private ActivitySelecionaFilialBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnSelecionaFilial, @NonNull ImageView iconeSetaFilial,
      @NonNull ImageView logoFiliais, @NonNull RecyclerView rvFilial, @NonNull TextView textFilial) {
    this.rootView = rootView;
    this.btnSelecionaFilial = btnSelecionaFilial;
    this.iconeSetaFilial = iconeSetaFilial;
    this.logoFiliais = logoFiliais;
    this.rvFilial = rvFilial;
    this.textFilial = textFilial;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelecionaFilialBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelecionaFilialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Handing the parent to the inflater while attaching by hand lets it build layout params that
    // suit that parent. attachToParent true needs a non-null parent, because addView is then
    // called on it.
    View root = inflater.inflate(R.layout.activity_seleciona_filial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelecionaFilialBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Checks run in field order, so when both iconeSetaFilial and textFilial are absent, the
    // exception names iconeSetaFilial.
    missingId: {
      id = R.id.btnSelecionaFilial;
      Button btnSelecionaFilial = ViewBindings.findChildViewById(rootView, id);
      if (btnSelecionaFilial == null) {
        break missingId;
      }

      id = R.id.iconeSetaFilial;
      ImageView iconeSetaFilial = ViewBindings.findChildViewById(rootView, id);
      if (iconeSetaFilial == null) {
        break missingId;
      }

      id = R.id.logoFiliais;
      ImageView logoFiliais = ViewBindings.findChildViewById(rootView, id);
      if (logoFiliais == null) {
        break missingId;
      }

      id = R.id.rvFilial;
      RecyclerView rvFilial = ViewBindings.findChildViewById(rootView, id);
      if (rvFilial == null) {
        break missingId;
      }

      id = R.id.textFilial;
      TextView textFilial = ViewBindings.findChildViewById(rootView, id);
      if (textFilial == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the cast still throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ActivitySelecionaFilialBinding((ConstraintLayout) rootView, btnSelecionaFilial,
          iconeSetaFilial, logoFiliais, rvFilial, textFilial);
    }
    // getResourceName returns a package:type/entry string, so the message ends with id/ followed
    // by the missing view's entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
