/*
 * Binds the adapter_simple_text layout, a card holding one text view, to typed fields through
 * inflate and bind. inflate builds the tree without attaching it, adds it to the parent only on
 * request, then calls bind. bind looks up cardSimpleTextAdapter and textSimpleTextAdapter by id
 * and throws NullPointerException naming the first one absent. The root must be a
 * ConstraintLayout, since bind casts it.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

public final class AdapterSimpleTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardSimpleTextAdapter;

  @NonNull
  public final TextView textSimpleTextAdapter;

  private AdapterSimpleTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardSimpleTextAdapter, @NonNull TextView textSimpleTextAdapter) {
    this.rootView = rootView;
    this.cardSimpleTextAdapter = cardSimpleTextAdapter;
    this.textSimpleTextAdapter = textSimpleTextAdapter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterSimpleTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterSimpleTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; with attachToParent true, a null parent makes
    // the next addView throw NullPointerException.
    View root = inflater.inflate(R.layout.adapter_simple_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterSimpleTextBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.cardSimpleTextAdapter;
      CardView cardSimpleTextAdapter = ViewBindings.findChildViewById(rootView, id);
      if (cardSimpleTextAdapter == null) {
        break missingId;
      }

      id = R.id.textSimpleTextAdapter;
      TextView textSimpleTextAdapter = ViewBindings.findChildViewById(rootView, id);
      if (textSimpleTextAdapter == null) {
        break missingId;
      }

      // The cast happens only after both lookups succeed, so a root that is not a ConstraintLayout
      // gives ClassCastException rather than the missing-view message.
      return new AdapterSimpleTextBinding((ConstraintLayout) rootView, cardSimpleTextAdapter,
          textSimpleTextAdapter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
