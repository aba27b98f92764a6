/*
 * Robolectric tests of the login screen. Each test opens the activity that the package launches,
 * then taps a view on it. For sign-in, the VK result is fed back by hand, and the test checks the
 * stored session and the move to the drawer. The other tests check the failure toast and the
 * privacy link.
 */
package com.gartario.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Resolves the launch intent from the installed package, so this fails at once if the manifest
     * names another launcher activity. setup() then takes the screen through create, start and
     * resume.
     */
    private NewLoginActivity startLauncher() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage("com.gartario.musicplayer");
        assertEquals(NewLoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(NewLoginActivity.class, launch).setup().get();
    }

    @Test
    public void signInStoresTheSessionAndOpensTheDrawer() {
        NewLoginActivity login = startLauncher();
        click(login.findViewById(R.id.email_sign_in_button));
        Intent vkLogin = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(VKServiceActivity.class.getName(), vkLogin.getComponent().getClassName());

        // The VK activity is only built, so none of its lifecycle runs. Its result comes from
        // calling onActivityResultPublic directly with the authorization code. The asserts below
        // expect tokenResult() to carry user 1 and token1.
        VKServiceActivity vk = Robolectric.buildActivity(VKServiceActivity.class, vkLogin).get();
        vk.onActivityResultPublic(VKServiceActivity.VKServiceType.Authorization.getOuterCode(),
                Activity.RESULT_OK, tokenResult());
        // Passing back the intent that was started lets the shadow match the request code that the
        // login screen used.
        shadowOf(login).receiveResult(vkLogin, shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());

        Pref pref = Pref.with(login);
        assertTrue(pref.getVKAuth());
        assertEquals(1, pref.getUserId());
        assertEquals("token1", pref.getToken());
        assertEquals(MainDrawerActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void failedSignInShowsAuthError() {
        NewLoginActivity login = startLauncher();
        click(login.findViewById(R.id.email_sign_in_button));
        Intent vkLogin = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled result with no data is the failure path: a toast appears and the login
        // screen must stay open.
        shadowOf(login).receiveResult(vkLogin, Activity.RESULT_CANCELED, null);
        assertEquals("auth error", ShadowToast.getTextOfLatestToast());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void privacyPolicyOpensInACustomTab() {
        NewLoginActivity login = startLauncher();
        click(login.findViewById(R.id.textPrivacyPolicy));
        Intent tab = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://player.example/privacypolicy.htm"), tab.getData());
    }
}
