/*
 * Binds NewLoginActivity's views the way ButterKnife's binder does. The constructor finds the
 * progress bar and the two clickable views in the given root, and keeps the clickable ones so
 * unbind can detach their listeners. Both clicks go to onViewClicked, which tells them apart by
 * view id. The one-argument constructor binds against the activity's decor view.
 */
package com.gartario.musicplayer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewLoginActivity_ViewBinding implements Unbinder {
  private NewLoginActivity target;

  private View signInButton;

  private View privacyPolicyText;

  @UiThread
  public NewLoginActivity_ViewBinding(NewLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewLoginActivity_ViewBinding(final NewLoginActivity target, View source) {
    this.target = target;

    View view;
    // The find is required: if the id is missing from the layout, the call throws, and its message
    // uses the description string.
    target.loginProgress = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'loginProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.email_sign_in_button, "method 'onViewClicked'");
    signInButton = view;
    // A debounced listener, so a quick double tap calls onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textPrivacyPolicy, "method 'onViewClicked'");
    privacyPolicyText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewLoginActivity target = this.target;
    // Unbinding works only once. The first call nulls target, so a second call reaches this check
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginProgress = null;

    signInButton.setOnClickListener(null);
    signInButton = null;
    privacyPolicyText.setOnClickListener(null);
    privacyPolicyText = null;
  }
}
