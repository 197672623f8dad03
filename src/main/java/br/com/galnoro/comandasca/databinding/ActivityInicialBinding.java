/*
 * Wraps the root view of the activity_inicial layout and nothing else. No child view is looked up,
 * so bind cannot fail for a missing id; it only casts the root.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

/**
 * Binding for the activity_inicial layout; the start screen looks up no view of its own.
 */
@SuppressWarnings("unchecked")
public final class ActivityInicialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityInicialBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInicialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInicialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachment off so the returned view is the layout root; attachment, when
    // requested, happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_inicial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInicialBinding bind(@NonNull View rootView) {
    // The only check here is the cast: a root that is not a ConstraintLayout throws
    // ClassCastException.
    return new ActivityInicialBinding((ConstraintLayout) rootView);
  }
}
