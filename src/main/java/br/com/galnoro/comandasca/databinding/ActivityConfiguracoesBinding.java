/*
 * Binds the settings screen from R.layout.activity_configuracoes, giving typed access to two
 * buttons and an image. inflate creates the layout and calls bind, which requires each of the
 * three ids to exist under the ConstraintLayout root and throws, naming the first absent id,
 * before any binding is built.
 */
package br.com.galnoro.comandasca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

/**
 * Fields are final and set only through bind via the private constructor, so every instance is
 * complete.
 */
@SuppressWarnings("unchecked")
public final class ActivityConfiguracoesBinding implements ViewBinding {
  /**
   * Root returned by getRoot; it is the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCadastrarFilialConfiguracoes;

  @NonNull
  public final Button btnEditarFilialConfiguracoes;

  @NonNull
  public final ImageView imageView5;

  private ActivityConfiguracoesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCadastrarFilialConfiguracoes,
      @NonNull Button btnEditarFilialConfiguracoes, @NonNull ImageView imageView5) {
    this.rootView = rootView;
    this.btnCadastrarFilialConfiguracoes = btnCadastrarFilialConfiguracoes;
    this.btnEditarFilialConfiguracoes = btnEditarFilialConfiguracoes;
    this.imageView5 = imageView5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfiguracoesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfiguracoesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the layout's own root is returned; when attachToParent is true the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_configuracoes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfiguracoesBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out to the error path; all three must succeed to reach the return.
    missingId: {
      id = R.id.btnCadastrarFilialConfiguracoes;
      Button btnCadastrarFilialConfiguracoes = ViewBindings.findChildViewById(rootView, id);
      if (btnCadastrarFilialConfiguracoes == null) {
        break missingId;
      }

      id = R.id.btnEditarFilialConfiguracoes;
      Button btnEditarFilialConfiguracoes = ViewBindings.findChildViewById(rootView, id);
      if (btnEditarFilialConfiguracoes == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even with all three
      // children present.
      return new ActivityConfiguracoesBinding((ConstraintLayout) rootView,
          btnCadastrarFilialConfiguracoes, btnEditarFilialConfiguracoes, imageView5);
    }
    // If btnEditarFilialConfiguracoes and imageView5 were both absent, only
    // btnEditarFilialConfiguracoes would be named, as package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
