/*
 * Binds the views of the adapter_produtos_vendidos layout to typed final fields: a card, two
 * guidelines and four text views under a ConstraintLayout root. inflate builds the view tree from
 * the layout resource, adds it to a parent only on request, and passes the root to bind. bind
 * finds each child by id and builds the only instance through the private constructor. If a layout
 * edit removes or renames one of these ids, bind throws NullPointerException naming the first
 * absent id. The root view doubles as constraintProdutosVendidos, so the layout root must be a
 * ConstraintLayout.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

public final class AdapterProdutosVendidosBinding implements ViewBinding {
  /**
   * The layout's root view, kept private and exposed only through getRoot; it is the same object
   * as constraintProdutosVendidos.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView2;

  @NonNull
  public final ConstraintLayout constraintProdutosVendidos;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final TextView textDescricaoProdutoVendidoAdapter;

  @NonNull
  public final TextView textQuantidadeProdutoVendidoAdapter;

  @NonNull
  public final TextView textValorTotalProdutoVendidoAdapter;

  @NonNull
  public final TextView textValorUnitarioProdutoVendidoAdapter;

  private AdapterProdutosVendidosBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView2, @NonNull ConstraintLayout constraintProdutosVendidos,
      @NonNull Guideline guideline2, @NonNull Guideline guideline5,
      @NonNull TextView textDescricaoProdutoVendidoAdapter,
      @NonNull TextView textQuantidadeProdutoVendidoAdapter,
      @NonNull TextView textValorTotalProdutoVendidoAdapter,
      @NonNull TextView textValorUnitarioProdutoVendidoAdapter) {
    this.rootView = rootView;
    this.cardView2 = cardView2;
    this.constraintProdutosVendidos = constraintProdutosVendidos;
    this.guideline2 = guideline2;
    this.guideline5 = guideline5;
    this.textDescricaoProdutoVendidoAdapter = textDescricaoProdutoVendidoAdapter;
    this.textQuantidadeProdutoVendidoAdapter = textQuantidadeProdutoVendidoAdapter;
    this.textValorTotalProdutoVendidoAdapter = textValorTotalProdutoVendidoAdapter;
    this.textValorUnitarioProdutoVendidoAdapter = textValorUnitarioProdutoVendidoAdapter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterProdutosVendidosBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent, so the inflated root gets no layout params from a container and is
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterProdutosVendidosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false lets the inflater build layout params from the
    // parent without adding the view. Adding it by hand below means bind always receives the
    // inflated root rather than the parent.
    View root = inflater.inflate(R.layout.adapter_produtos_vendidos, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterProdutosVendidosBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that was
    // not found; only a full set of views reaches the return inside it.
    missingId: {
      id = R.id.cardView2;
      CardView cardView2 = ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      // No lookup is needed here because the root itself is this field; the cast throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout constraintProdutosVendidos = (ConstraintLayout) rootView;

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.textDescricaoProdutoVendidoAdapter;
      TextView textDescricaoProdutoVendidoAdapter = ViewBindings.findChildViewById(rootView, id);
      if (textDescricaoProdutoVendidoAdapter == null) {
        break missingId;
      }

      id = R.id.textQuantidadeProdutoVendidoAdapter;
      TextView textQuantidadeProdutoVendidoAdapter = ViewBindings.findChildViewById(rootView, id);
      if (textQuantidadeProdutoVendidoAdapter == null) {
        break missingId;
      }

      id = R.id.textValorTotalProdutoVendidoAdapter;
      TextView textValorTotalProdutoVendidoAdapter = ViewBindings.findChildViewById(rootView, id);
      if (textValorTotalProdutoVendidoAdapter == null) {
        break missingId;
      }

      id = R.id.textValorUnitarioProdutoVendidoAdapter;
      TextView textValorUnitarioProdutoVendidoAdapter = ViewBindings.findChildViewById(rootView, id);
      if (textValorUnitarioProdutoVendidoAdapter == null) {
        break missingId;
      }

      return new AdapterProdutosVendidosBinding((ConstraintLayout) rootView, cardView2,
          constraintProdutosVendidos, guideline2, guideline5, textDescricaoProdutoVendidoAdapter,
          textQuantidadeProdutoVendidoAdapter, textValorTotalProdutoVendidoAdapter,
          textValorUnitarioProdutoVendidoAdapter);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable name of
    // the form package:id/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
