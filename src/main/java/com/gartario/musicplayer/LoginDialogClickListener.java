/*
 * Turns a view click into a call on the login activity, which first dismisses the dialog this
 * listener was built with and then sends the clicked view through the activity's own click switch.
 */
package com.gartario.musicplayer;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Passes each click to NewLoginActivity.handleLoginDialogClick with the stored AlertDialog.
 */
final class LoginDialogClickListener implements View.OnClickListener {
  private final NewLoginActivity activity;

  private final AlertDialog dialog;

  public LoginDialogClickListener(NewLoginActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  private final void delegate(View v) {
    activity.handleLoginDialogClick(dialog, v);
  }

  @Override
  public final void onClick(View v) {
    delegate(v);
  }
}
