/*
 * Gives typed access to the six child views of the activity_login layout: two buttons, a text
 * field, a progress bar, a list and a label. The inflate overloads inflate that layout and pass
 * its root to bind. bind can also be used on a view inflated elsewhere from the same layout. It
 * looks the views up by id in a fixed order and throws on the first one missing, so a returned
 * binding always has every field set.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

/**
 * Binding for the activity_login layout. All six views must be present, or bind throws.
 */
@SuppressWarnings("unchecked")
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Layout root, exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field below is the child view whose id matches its name, set once by the constructor.
   */
  @NonNull
  public final Button btnCancelarLogin;

  @NonNull
  public final Button btnEntrarLogin;

  @NonNull
  public final EditText editSenhaLogin;

  @NonNull
  public final ProgressBar progressUsuariosLogin;

  @NonNull
  public final RecyclerView rvUsuariosLogin;

  @NonNull
  public final TextView textUsuarioLogin;

  /**
   * Only bind calls this, and only after all six lookups have succeeded.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancelarLogin,
      @NonNull Button btnEntrarLogin,
      @NonNull EditText editSenhaLogin,
      @NonNull ProgressBar progressUsuariosLogin,
      @NonNull RecyclerView rvUsuariosLogin,
      @NonNull TextView textUsuarioLogin) {
    this.rootView = rootView;
    this.btnCancelarLogin = btnCancelarLogin;
    this.btnEntrarLogin = btnEntrarLogin;
    this.editSenhaLogin = editSenhaLogin;
    this.progressUsuariosLogin = progressUsuariosLogin;
    this.rvUsuariosLogin = rvUsuariosLogin;
    this.textUsuarioLogin = textUsuarioLogin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the return value the layout root rather than parent; parent is used
    // only to build the root's layout params.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Holds the id of whichever lookup ran last, which is the one that failed when the block is
    // left by a break.
    int id;
    // Leaving this block early leads only to the throw; the return inside is reached only when no
    // lookup failed.
    missingId: {
      id = R.id.btnCancelarLogin;
      Button btnCancelarLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelarLogin == null) {
        break missingId;
      }

      id = R.id.btnEntrarLogin;
      Button btnEntrarLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnEntrarLogin == null) {
        break missingId;
      }

      id = R.id.editSenhaLogin;
      EditText editSenhaLogin = ViewBindings.findChildViewById(rootView, id);
      if (editSenhaLogin == null) {
        break missingId;
      }

      id = R.id.progressUsuariosLogin;
      ProgressBar progressUsuariosLogin = ViewBindings.findChildViewById(rootView, id);
      if (progressUsuariosLogin == null) {
        break missingId;
      }

      id = R.id.rvUsuariosLogin;
      RecyclerView rvUsuariosLogin = ViewBindings.findChildViewById(rootView, id);
      if (rvUsuariosLogin == null) {
        break missingId;
      }

      // Example: if the layout lacks this label but has the other five views, the exception
      // message names textUsuarioLogin's resource.
      id = R.id.textUsuarioLogin;
      TextView textUsuarioLogin = ViewBindings.findChildViewById(rootView, id);
      if (textUsuarioLogin == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; another root type throws ClassCastException.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnCancelarLogin, btnEntrarLogin, editSenhaLogin, progressUsuariosLogin, rvUsuariosLogin, textUsuarioLogin);
    }
    // getResourceName gives the package:type/entry form of the id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
