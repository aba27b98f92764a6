package com.gartario.musicplayer;

import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Passes each click to NewLoginActivity.handleLoginDialogClick with the stored AlertDialog. Either
 * field of another type makes the casts throw.
 */
final class LoginDialogClickListener implements View.OnClickListener {
  private final Object activity;

  private final Object dialog;

  public LoginDialogClickListener(Object activity, Object dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  private final void delegate(View v) {
    ((NewLoginActivity) activity).handleLoginDialogClick((AlertDialog) dialog, v);
  }

  @Override
  public final void onClick(View v) {
    delegate(v);
  }
}
