/*
 * Binds the activity_seleciona_produto layout, giving callers typed final references to eight
 * descendants: three ImageViews, a CardView, an EditText, a ProgressBar and two RecyclerViews. The
 * inflate overloads inflate the layout, optionally add it to a parent, then pass the root to bind.
 * bind looks up each id in declaration order. An instance is built only when every lookup returns
 * a view, so all nine @NonNull fields, the private root included, hold real views for the object's
 * lifetime. A missing id aborts with a NullPointerException whose message carries that id's
 * resource name.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

/**
 * A view binding class for the layout resource R.layout.activity_seleciona_produto.
 *
 * <p>It holds direct references to the views with IDs (R.id) in the layout resource file.</p>
 */
public final class ActivitySelecionaProdutoBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot; it is the view passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnPesquisaAdicionarProduto;

  @NonNull
  public final ImageView btnPesquisaCodigoBarras;

  @NonNull
  public final CardView cardProdutos;

  @NonNull
  public final EditText editPesquisaAdicionarProduto;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ProgressBar progressBarAdicionarProdutos;

  @NonNull
  public final RecyclerView rvFamiliasAdicionarProduto;

  @NonNull
  public final RecyclerView rvProdutosAdicionarProduto;

  /**
   * Private, so instances come only from bind, which supplies nothing until every lookup has
   * returned a view.
   */
  private ActivitySelecionaProdutoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnPesquisaAdicionarProduto, @NonNull ImageView btnPesquisaCodigoBarras,
      @NonNull CardView cardProdutos, @NonNull EditText editPesquisaAdicionarProduto,
      @NonNull ImageView imageView9, @NonNull ProgressBar progressBarAdicionarProdutos,
      @NonNull RecyclerView rvFamiliasAdicionarProduto,
      @NonNull RecyclerView rvProdutosAdicionarProduto) {
    this.rootView = rootView;
    this.btnPesquisaAdicionarProduto = btnPesquisaAdicionarProduto;
    this.btnPesquisaCodigoBarras = btnPesquisaCodigoBarras;
    this.cardProdutos = cardProdutos;
    this.editPesquisaAdicionarProduto = editPesquisaAdicionarProduto;
    this.imageView9 = imageView9;
    this.progressBarAdicionarProdutos = progressBarAdicionarProdutos;
    this.rvFamiliasAdicionarProduto = rvFamiliasAdicionarProduto;
    this.rvProdutosAdicionarProduto = rvProdutosAdicionarProduto;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelecionaProdutoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attaching; the returned root carries no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelecionaProdutoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so that inflate returns the layout's own root rather than the
    // parent. Attaching is then done by addView, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_seleciona_produto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelecionaProdutoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each failed lookup breaks out while id still holds the id just tried, so the code after the
    // block knows which view was absent.
    missingId: {
      id = R.id.btnPesquisaAdicionarProduto;
      // The generic result is assigned to the declared type, so a view that has this id but
      // another class raises ClassCastException here rather than yielding null.
      ImageView btnPesquisaAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (btnPesquisaAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.btnPesquisaCodigoBarras;
      ImageView btnPesquisaCodigoBarras = ViewBindings.findChildViewById(rootView, id);
      if (btnPesquisaCodigoBarras == null) {
        break missingId;
      }

      id = R.id.cardProdutos;
      CardView cardProdutos = ViewBindings.findChildViewById(rootView, id);
      if (cardProdutos == null) {
        break missingId;
      }

      id = R.id.editPesquisaAdicionarProduto;
      EditText editPesquisaAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (editPesquisaAdicionarProduto == null) {
        break missingId;
      }

      // imageView9 is required like the others; removing that id from the layout makes bind throw
      // even though the name says nothing about its role.
      id = R.id.imageView9;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = R.id.progressBarAdicionarProdutos;
      ProgressBar progressBarAdicionarProdutos = ViewBindings.findChildViewById(rootView, id);
      if (progressBarAdicionarProdutos == null) {
        break missingId;
      }

      id = R.id.rvFamiliasAdicionarProduto;
      RecyclerView rvFamiliasAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (rvFamiliasAdicionarProduto == null) {
        break missingId;
      }

      id = R.id.rvProdutosAdicionarProduto;
      RecyclerView rvProdutosAdicionarProduto = ViewBindings.findChildViewById(rootView, id);
      if (rvProdutosAdicionarProduto == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the argument order must follow the
      // constructor's parameter order.
      return new ActivitySelecionaProdutoBinding((ConstraintLayout) rootView,
          btnPesquisaAdicionarProduto, btnPesquisaCodigoBarras, cardProdutos,
          editPesquisaAdicionarProduto, imageView9, progressBarAdicionarProdutos,
          rvFamiliasAdicionarProduto, rvProdutosAdicionarProduto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with an unset
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
