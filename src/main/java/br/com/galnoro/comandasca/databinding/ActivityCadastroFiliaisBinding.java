/*
 * Gives typed access to the eighteen views of the branch registration form, built from
 * R.layout.activity_cadastro_filiais. The inflate overloads create that layout and delegate to
 * bind, which finds each required child by id, stops at the first one that is absent, and
 * otherwise builds an immutable holder around the root. The form's two buttons, its five text
 * inputs, the server spinner with its search icon and progress bar, and the two cards are all
 * reached through this one object rather than separate lookups.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

/**
 * Only the private constructor sets the final fields, and bind is the only caller of that
 * constructor, so every instance has passed the full set of lookups.
 */
@SuppressWarnings("unchecked")
public final class ActivityCadastroFiliaisBinding implements ViewBinding {
  /**
   * Root of the form; getRoot hands out this ConstraintLayout, which is the view that bind
   * received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCadastroFilial;

  @NonNull
  public final Button btnCancelaCadastroFilial;

  /**
   * The field type matches the type requested in bind, so this search control is held as an
   * ImageView and exposes only ImageView methods, not Button ones.
   */
  @NonNull
  public final ImageView btnPesquisaServidor;

  @NonNull
  public final CardView cardCadastroFilial;

  @NonNull
  public final CardView cardSpinnerServidor;

  @NonNull
  public final EditText editCaminhoCadastroFilial;

  @NonNull
  public final EditText editCodigoCadastroFilial;

  @NonNull
  public final EditText editNomeCadastroFilial;

  @NonNull
  public final EditText editServidorCadastroFilial;

  @NonNull
  public final EditText editTimeoutCadastroFilial;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ProgressBar progressPesquisaServidor;

  @NonNull
  public final Spinner spinnerServidores;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textView6;

  /**
   * Plain assignment with no checks; bind guarantees that none of the eighteen views or the root
   * is null.
   */
  private ActivityCadastroFiliaisBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCadastroFilial, @NonNull Button btnCancelaCadastroFilial,
      @NonNull ImageView btnPesquisaServidor, @NonNull CardView cardCadastroFilial,
      @NonNull CardView cardSpinnerServidor, @NonNull EditText editCaminhoCadastroFilial,
      @NonNull EditText editCodigoCadastroFilial, @NonNull EditText editNomeCadastroFilial,
      @NonNull EditText editServidorCadastroFilial, @NonNull EditText editTimeoutCadastroFilial,
      @NonNull ImageView imageView, @NonNull ProgressBar progressPesquisaServidor,
      @NonNull Spinner spinnerServidores, @NonNull TextView textView, @NonNull TextView textView3,
      @NonNull TextView textView4, @NonNull TextView textView5, @NonNull TextView textView6) {
    this.rootView = rootView;
    this.btnCadastroFilial = btnCadastroFilial;
    this.btnCancelaCadastroFilial = btnCancelaCadastroFilial;
    this.btnPesquisaServidor = btnPesquisaServidor;
    this.cardCadastroFilial = cardCadastroFilial;
    this.cardSpinnerServidor = cardSpinnerServidor;
    this.editCaminhoCadastroFilial = editCaminhoCadastroFilial;
    this.editCodigoCadastroFilial = editCodigoCadastroFilial;
    this.editNomeCadastroFilial = editNomeCadastroFilial;
    this.editServidorCadastroFilial = editServidorCadastroFilial;
    this.editTimeoutCadastroFilial = editTimeoutCadastroFilial;
    this.imageView = imageView;
    this.progressPesquisaServidor = progressPesquisaServidor;
    this.spinnerServidores = spinnerServidores;
    this.textView = textView;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Always returns the same root instance stored at construction.
    return rootView;
  }

  @NonNull
  public static ActivityCadastroFiliaisBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root is not attached and receives no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCadastroFiliaisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the layout's own root as the return value; a non-null
    // parent is still used only to derive layout params.
    View root = inflater.inflate(R.layout.activity_cadastro_filiais, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers must supply a parent
    // whenever they request attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    // Validation happens immediately, so any id the layout lacks is reported at inflate time.
    return bind(root);
  }

  @NonNull
  public static ActivityCadastroFiliaisBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Every lookup that returns null breaks out of this block to the error path; only if all
    // eighteen lookups succeed does control reach the return inside.
    missingId: {
      id = R.id.btnCadastroFilial;
      // The search covers views under rootView; if a view with this id exists but is not a Button,
      // the typed assignment throws ClassCastException instead of reaching the null check.
      Button btnCadastroFilial = ViewBindings.findChildViewById(rootView, id);
      if (btnCadastroFilial == null) {
        break missingId;
      }

      id = R.id.btnCancelaCadastroFilial;
      Button btnCancelaCadastroFilial = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelaCadastroFilial == null) {
        break missingId;
      }

      id = R.id.btnPesquisaServidor;
      // Looked up as ImageView, which fixes the type of btnPesquisaServidor seen by callers.
      ImageView btnPesquisaServidor = ViewBindings.findChildViewById(rootView, id);
      if (btnPesquisaServidor == null) {
        break missingId;
      }

      id = R.id.cardCadastroFilial;
      CardView cardCadastroFilial = ViewBindings.findChildViewById(rootView, id);
      if (cardCadastroFilial == null) {
        break missingId;
      }

      id = R.id.cardSpinnerServidor;
      CardView cardSpinnerServidor = ViewBindings.findChildViewById(rootView, id);
      if (cardSpinnerServidor == null) {
        break missingId;
      }

      id = R.id.editCaminhoCadastroFilial;
      EditText editCaminhoCadastroFilial = ViewBindings.findChildViewById(rootView, id);
      if (editCaminhoCadastroFilial == null) {
        break missingId;
      }

      id = R.id.editCodigoCadastroFilial;
      EditText editCodigoCadastroFilial = ViewBindings.findChildViewById(rootView, id);
      if (editCodigoCadastroFilial == null) {
        break missingId;
      }

      id = R.id.editNomeCadastroFilial;
      EditText editNomeCadastroFilial = ViewBindings.findChildViewById(rootView, id);
      if (editNomeCadastroFilial == null) {
        break missingId;
      }

      id = R.id.editServidorCadastroFilial;
      EditText editServidorCadastroFilial = ViewBindings.findChildViewById(rootView, id);
      if (editServidorCadastroFilial == null) {
        break missingId;
      }

      id = R.id.editTimeoutCadastroFilial;
      EditText editTimeoutCadastroFilial = ViewBindings.findChildViewById(rootView, id);
      if (editTimeoutCadastroFilial == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progressPesquisaServidor;
      ProgressBar progressPesquisaServidor = ViewBindings.findChildViewById(rootView, id);
      if (progressPesquisaServidor == null) {
        break missingId;
      }

      id = R.id.spinnerServidores;
      // The spinner is required like every other view here; the layout must contain it even if it
      // is hidden.
      Spinner spinnerServidores = ViewBindings.findChildViewById(rootView, id);
      if (spinnerServidores == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed; a different root type throws
      // ClassCastException after all children were found.
      return new ActivityCadastroFiliaisBinding((ConstraintLayout) rootView, btnCadastroFilial,
          btnCancelaCadastroFilial, btnPesquisaServidor, cardCadastroFilial, cardSpinnerServidor,
          editCaminhoCadastroFilial, editCodigoCadastroFilial, editNomeCadastroFilial,
          editServidorCadastroFilial, editTimeoutCadastroFilial, imageView, progressPesquisaServidor,
          spinnerServidores, textView, textView3, textView4, textView5, textView6);
    }
    // Only the first missing id in lookup order is reported: with btnCancelaCadastroFilial and
    // textView6 both absent, the message names btnCancelaCadastroFilial, and getResourceName turns
    // its number into package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the non-null guarantee of bind; the caller receives either a complete binding
    // or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
