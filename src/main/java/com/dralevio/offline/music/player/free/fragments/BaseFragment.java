/*
 * Inflates one shared layout for the list tabs and keeps references to its RecyclerView, loading
 * overlay and float button. These exist before a subclass's onViewCreated runs. Each subclass
 * starts its own load in loadData and stores the subscription in disposable. onDestroyView cancels
 * that subscription.
 */
package com.dralevio.offline.music.player.free.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralevio.offline.music.player.free.R;

import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment {
  protected Disposable disposable = null;

  protected View rootView;
  protected RecyclerView recyclerView;
  protected FrameLayout loadingLayout;
  protected ImageView floatButton;

  /**
   * Implemented by each tab. The implementation stores its subscription in disposable so that
   * onDestroyView can cancel it.
   */
  abstract void loadData();

  @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_common, container, false);
    recyclerView = rootView.findViewById(R.id.recyclerView);
    loadingLayout = rootView.findViewById(R.id.loadingLayout);
    floatButton = rootView.findViewById(R.id.floatBtn);

    return rootView;
  }

  @Override public void onDestroyView() {
    disposeRequest();
    super.onDestroyView();
  }

  /**
   * Does nothing before onCreateView has found the overlay. Otherwise true shows the overlay and
   * false hides it entirely.
   */
  protected void setLoading(boolean isVisible) {
    if (loadingLayout == null) {
      return;
    }

    loadingLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  /**
   * The field is cleared only when this method disposes the subscription itself. An already
   * disposed subscription is left in the field.
   */
  protected void disposeRequest() {
    if (disposable == null) {
      return;
    }
    if (disposable.isDisposed()) {
      return;
    }

    disposable.dispose();
    disposable = null;
  }

  protected void showToast(@StringRes int resId) {
    Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
  }
}
