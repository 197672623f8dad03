/*
 * Binds the adapter_produtos layout. Its root ConstraintLayout is exposed as
 * constraintProdutoAdapter, and three TextViews are found beneath it. inflate creates the tree and
 * calls bind. bind checks the three ids in declaration order and builds the object only if all
 * exist; the first missing one is named in a NullPointerException. All fields are final and
 * @NonNull, so callers can read them without null checks.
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
 * A view binding class for the layout resource R.layout.adapter_produtos.
 *
 * <p>It holds direct references to the views with IDs (R.id) in the layout resource file.</p>
 */
public final class AdapterProdutosBinding implements ViewBinding {
  /**
   * Held privately; it is the same object as constraintProdutoAdapter because bind passes the root
   * for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Points at the root itself rather than at a nested view.
   */
  @NonNull
  public final ConstraintLayout constraintProdutoAdapter;

  @NonNull
  public final TextView textCodigoProdutoAdapter;

  @NonNull
  public final TextView textDescricaoProdutoAdapter;

  @NonNull
  public final TextView textValorUnitarioProdutoAdapter;

  /**
   * Private, so the only way in is bind, which supplies the root twice plus three found TextViews.
   */
  private AdapterProdutosBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintProdutoAdapter, @NonNull TextView textCodigoProdutoAdapter,
      @NonNull TextView textDescricaoProdutoAdapter,
      @NonNull TextView textValorUnitarioProdutoAdapter) {
    this.rootView = rootView;
    this.constraintProdutoAdapter = constraintProdutoAdapter;
    this.textCodigoProdutoAdapter = textCodigoProdutoAdapter;
    this.textDescricaoProdutoAdapter = textDescricaoProdutoAdapter;
    this.textValorUnitarioProdutoAdapter = textValorUnitarioProdutoAdapter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterProdutosBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the item root has no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterProdutosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false gives matching layout params and returns the
    // layout root rather than the parent. addView then needs a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.adapter_produtos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterProdutosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each of the three TextView lookups can break out here; the root cast comes first and throws
    // ClassCastException for a non-ConstraintLayout root.
    missingId: {
      ConstraintLayout constraintProdutoAdapter = (ConstraintLayout) rootView;

      // Order matters for reporting: if the code and value views are both absent, the exception
      // names textCodigoProdutoAdapter.
      id = R.id.textCodigoProdutoAdapter;
      TextView textCodigoProdutoAdapter = ViewBindings.findChildViewById(rootView, id);
      if (textCodigoProdutoAdapter == null) {
        break missingId;
      }

      id = R.id.textDescricaoProdutoAdapter;
      TextView textDescricaoProdutoAdapter = ViewBindings.findChildViewById(rootView, id);
      if (textDescricaoProdutoAdapter == null) {
        break missingId;
      }

      id = R.id.textValorUnitarioProdutoAdapter;
      // A view found with this id that is not a TextView fails with ClassCastException at this
      // assignment instead of being treated as missing.
      TextView textValorUnitarioProdutoAdapter = ViewBindings.findChildViewById(rootView, id);
      if (textValorUnitarioProdutoAdapter == null) {
        break missingId;
      }

      // Reached only when all three TextViews exist; no field of the result can be null.
      return new AdapterProdutosBinding((ConstraintLayout) rootView, constraintProdutoAdapter,
          textCodigoProdutoAdapter, textDescricaoProdutoAdapter, textValorUnitarioProdutoAdapter);
    }
    // id still holds the last id tried, which is the one that was not found; getResourceName turns
    // it into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
