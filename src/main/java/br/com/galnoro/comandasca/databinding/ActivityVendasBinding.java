/*
 * Binds the activity_vendas layout and exposes fifteen descendants as typed final fields. They
 * include a CardView, a Material FloatingActionButton, two ConstraintLayout Guidelines, an
 * ImageView, a ProgressBar, a RecyclerView and eight TextViews. inflate creates the tree and calls
 * bind. bind resolves the ids one by one in declaration order and builds the object only if none
 * is absent. The first id that is not found stops the sequence, and its resource name goes into a
 * NullPointerException. Every field is final and @NonNull, so a binding either has all its views
 * or does not exist.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A view binding class for the layout resource R.layout.activity_vendas.
 *
 * <p>It holds direct references to the views with IDs (R.id) in the layout resource file.</p>
 */
public final class ActivityVendasBinding implements ViewBinding {
  /**
   * The view given to bind; getRoot hands back this same instance on every call.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final FloatingActionButton fabAdicionarProdutoVendas;

  /**
   * Guidelines are views too, so they are found and checked exactly like the widgets; deleting
   * either one from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ProgressBar pBarVendas;

  @NonNull
  public final RecyclerView rvProdutosVendidos;

  @NonNull
  public final TextView textDescricaoComandaVendas;

  @NonNull
  public final TextView textValorTotalVendas;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView16;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  /**
   * Takes the root plus fifteen views. Several parameters share the TextView type, so a caller
   * that swapped two of them would still compile but bind the wrong views; only bind calls this.
   */
  private ActivityVendasBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull FloatingActionButton fabAdicionarProdutoVendas, @NonNull Guideline guideline3,
      @NonNull Guideline guideline4, @NonNull ImageView imageView8, @NonNull ProgressBar pBarVendas,
      @NonNull RecyclerView rvProdutosVendidos, @NonNull TextView textDescricaoComandaVendas,
      @NonNull TextView textValorTotalVendas, @NonNull TextView textView15,
      @NonNull TextView textView16, @NonNull TextView textView17, @NonNull TextView textView2,
      @NonNull TextView textView7, @NonNull TextView textView8) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.fabAdicionarProdutoVendas = fabAdicionarProdutoVendas;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.imageView8 = imageView8;
    this.pBarVendas = pBarVendas;
    this.rvProdutosVendidos = rvProdutosVendidos;
    this.textDescricaoComandaVendas = textDescricaoComandaVendas;
    this.textValorTotalVendas = textValorTotalVendas;
    this.textView15 = textView15;
    this.textView16 = textView16;
    this.textView17 = textView17;
    this.textView2 = textView2;
    this.textView7 = textView7;
    this.textView8 = textView8;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVendasBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVendasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument makes inflate return the layout root itself. Attaching afterwards through
    // addView keeps the parent's layout params, and it requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_vendas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVendasBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labelled block gives each lookup a single exit point, with id recording which lookup
    // failed.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.fabAdicionarProdutoVendas;
      // A view found with this id but of a class other than FloatingActionButton fails with
      // ClassCastException at this assignment.
      FloatingActionButton fabAdicionarProdutoVendas = ViewBindings.findChildViewById(rootView, id);
      if (fabAdicionarProdutoVendas == null) {
        break missingId;
      }

      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.imageView8;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = R.id.pBarVendas;
      ProgressBar pBarVendas = ViewBindings.findChildViewById(rootView, id);
      if (pBarVendas == null) {
        break missingId;
      }

      id = R.id.rvProdutosVendidos;
      RecyclerView rvProdutosVendidos = ViewBindings.findChildViewById(rootView, id);
      if (rvProdutosVendidos == null) {
        break missingId;
      }

      id = R.id.textDescricaoComandaVendas;
      TextView textDescricaoComandaVendas = ViewBindings.findChildViewById(rootView, id);
      if (textDescricaoComandaVendas == null) {
        break missingId;
      }

      id = R.id.textValorTotalVendas;
      TextView textValorTotalVendas = ViewBindings.findChildViewById(rootView, id);
      if (textValorTotalVendas == null) {
        break missingId;
      }

      // The TextView checks run 15, 16, 17, 2, 7, 8. If textView2 and textView8 are both absent,
      // textView2 is reported because it is checked first.
      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      id = R.id.textView17;
      TextView textView17 = ViewBindings.findChildViewById(rootView, id);
      if (textView17 == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.textView8;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      // Runs only after all fifteen lookups return views. The root is cast to ConstraintLayout
      // here, so a different root type throws ClassCastException at this point.
      return new ActivityVendasBinding((ConstraintLayout) rootView, cardView,
          fabAdicionarProdutoVendas, guideline3, guideline4, imageView8, pBarVendas,
          rvProdutosVendidos, textDescricaoComandaVendas, textValorTotalVendas, textView15,
          textView16, textView17, textView2, textView7, textView8);
    }
    // Converts the numeric id into its package:type/entry name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
