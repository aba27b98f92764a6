/*
 * Signs the user in through the VK SDK. A sign-in click starts VKSdk.login with the friends and
 * audio scopes, and the SDK's answer comes back through onActivityResult. On success the auth
 * flag, user id and token are written to Pref, MainDrawerActivity is started and this activity
 * finishes. On error a short toast is shown. The privacy policy text opens a web page in a Custom
 * Tab, and ButterKnife wires both clickable views to onViewClicked.
 */
package com.gartario.musicplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

public class NewLoginActivity extends AppCompatActivity {

    @BindView(R.id.login_progress)
    ProgressBar loginProgress;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // VKSdk.onActivityResult returns false for results that are not its login answer, and
            // only those are passed on to the superclass.
            if (!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken res) {

                    Pref
                            .with(NewLoginActivity.this)
                            .setVKAuth(true)
                            .setUserId(Integer.valueOf(res.userId))
                            .setToken(res.accessToken);

                    Intent i = new Intent(NewLoginActivity.this, MainDrawerActivity.class);
                    startActivity(i);

                    // Finishing removes the login screen from the back stack, so pressing back in
                    // the main screen does not return here.
                    finish();

                }

                @Override
                public void onError(VKError error) {
                    Toast toast = Toast.makeText(NewLoginActivity.this, "auth error", Toast.LENGTH_SHORT);
                    toast.show();
                }

            })) super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        // Binding must come after setContentView, because ButterKnife looks the views up in the
        // inflated layout.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.email_sign_in_button, R.id.textPrivacyPolicy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.email_sign_in_button:
                VKSdk.login(NewLoginActivity.this, "friends", "audio");
                break;
            case R.id.textPrivacyPolicy:
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(NewLoginActivity.this, Uri.parse("https://player.example/privacypolicy.htm"));
                break;
        }
    }

    // A click on a view of the login dialog: the dialog closes and the click is handled as above
    void handleLoginDialogClick(AlertDialog dialog, View view) {
        // The dialog is dismissed before the click is dispatched, so it is already closed when
        // onViewClicked starts the login or opens the policy page.
        dialog.dismiss();
        onViewClicked(view);
    }
}
