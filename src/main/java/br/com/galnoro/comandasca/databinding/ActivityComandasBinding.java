/*
 * Binds the orders list screen from R.layout.activity_comandas, whose root is a
 * SwipeRefreshLayout. inflate creates the layout and calls bind. bind casts that root for the
 * swipe refresh field and looks up the remaining five children by id, throwing at the first one
 * that is absent. The result is an immutable holder giving typed access to the list, tabs, status
 * text, progress bar and image.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.galnoro.comandasca.R;

import com.google.android.material.tabs.TabLayout;

public final class ActivityComandasBinding implements ViewBinding {
  /**
   * Root of the screen and also the object stored in swipeRefresh, since bind fills both from the
   * same view.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ProgressBar progressComandas;

  @NonNull
  public final RecyclerView rvComandas;

  /**
   * Refers to the very same object as rootView and getRoot.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView textStatusComandas;

  private ActivityComandasBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull ImageView imageView7, @NonNull ProgressBar progressComandas,
      @NonNull RecyclerView rvComandas, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TabLayout tabLayout, @NonNull TextView textStatusComandas) {
    this.rootView = rootView;
    this.imageView7 = imageView7;
    this.progressComandas = progressComandas;
    this.rvComandas = rvComandas;
    this.swipeRefresh = swipeRefresh;
    this.tabLayout = tabLayout;
    this.textStatusComandas = textStatusComandas;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityComandasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityComandasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the layout's own root comes back; the parent, if any, only supplies
    // layout params, and addView below needs it non-null when attaching.
    View root = inflater.inflate(R.layout.activity_comandas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityComandasBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // A null from any lookup breaks to the error path; reaching the return means every required
    // child exists.
    missingId: {
      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.progressComandas;
      ProgressBar progressComandas = ViewBindings.findChildViewById(rootView, id);
      if (progressComandas == null) {
        break missingId;
      }

      id = R.id.rvComandas;
      RecyclerView rvComandas = ViewBindings.findChildViewById(rootView, id);
      if (rvComandas == null) {
        break missingId;
      }

      // The swipe refresh layout is the root itself, so it is taken by cast instead of a lookup,
      // which searches only views under rootView; id is not updated, so a wrong root type surfaces
      // as ClassCastException, not as the missing-view message.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textStatusComandas;
      TextView textStatusComandas = ViewBindings.findChildViewById(rootView, id);
      if (textStatusComandas == null) {
        break missingId;
      }

      // rootView and swipeRefresh are the same object, passed twice.
      return new ActivityComandasBinding((SwipeRefreshLayout) rootView, imageView7,
          progressComandas, rvComandas, swipeRefresh, tabLayout, textStatusComandas);
    }
    // Names the first missing id in lookup order, for example tabLayout before textStatusComandas
    // when both are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
