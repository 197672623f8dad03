/*
 * Binds the adapter_comandas layout, exposing a nested ConstraintLayout and a TextView as final
 * fields next to the private root. inflate creates the tree and passes its root to bind. bind
 * looks up the two ids in order and throws a NullPointerException naming whichever is missing
 * first; otherwise it returns a fully populated binding.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

/**
 * A view binding class for the layout resource R.layout.adapter_comandas.
 *
 * <p>It holds direct references to the views with IDs (R.id) in the layout resource file.</p>
 */
public final class AdapterComandasBinding implements ViewBinding {
  /**
   * The root passed to bind; getRoot returns this instance.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Found by id beneath the root rather than taken from it, so this is a nested layout distinct
   * from rootView.
   */
  @NonNull
  public final ConstraintLayout constraintComandas;

  @NonNull
  public final TextView textDescricaoComandas;

  /**
   * Private; bind is the only caller, and it passes only views that were found.
   */
  private AdapterComandasBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintComandas, @NonNull TextView textDescricaoComandas) {
    this.rootView = rootView;
    this.constraintComandas = constraintComandas;
    this.textDescricaoComandas = textDescricaoComandas;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterComandasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterComandasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root that parent's layout params.
    // attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.adapter_comandas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterComandasBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Whichever of the two lookups fails first leaves its id in id for the exception below.
    missingId: {
      id = R.id.constraintComandas;
      ConstraintLayout constraintComandas = ViewBindings.findChildViewById(rootView, id);
      if (constraintComandas == null) {
        break missingId;
      }

      id = R.id.textDescricaoComandas;
      TextView textDescricaoComandas = ViewBindings.findChildViewById(rootView, id);
      if (textDescricaoComandas == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens only after both lookups succeed.
      return new AdapterComandasBinding((ConstraintLayout) rootView, constraintComandas,
          textDescricaoComandas);
    }
    // The message carries the resource name, not the raw integer, of the id that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
