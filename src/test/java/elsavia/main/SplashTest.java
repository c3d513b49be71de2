/*
 * Runs Splash against BackendServer and checks where it leads. Cases cover normal settings, an
 * update demand with both dialog buttons, a missing key, an empty list and an unreachable backend.
 * A final test checks that a share link reaches ConnectActivity with its id. Each test edits the
 * settings string, or stops the server, before Splash starts, so the first request already sees
 * the change.
 */
package elsavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import elsavia.Harness;
import elsavia.app.com.R;
import elsavia.call.StaticVar;

public class SplashTest extends Harness {
    private Splash splash;

    /** Starts Splash and waits until it has started the next screen or shown a dialog. */
    private Splash startSplash() throws Exception {
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Waits for whichever comes first, a started screen or a dialog. peek leaves the intent in
        // place for assertGoesOnToConnect to take.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    private void assertGoesOnToConnect(Splash splash) {
        assertEquals(ConnectActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Splash is expected to finish itself after starting the call screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startStoresTheBackendSettings() throws Exception {
        // Sets the device id Splash reads, so the request's deviceid query is device-1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Splash splash = startSplash();
        // The first recorded request is Splash's settings request, with vc=2 and the device id.
        assertEquals("/menu_splash_ret.php?vc=2&deviceid=device-1", backend.server.takeRequest().getPath());
        assertEquals("turn:localhost:3478", StaticVar.turn);
        // Splash is expected to store the ws address that the settings give for this backend; it
        // matches the one Harness derived.
        assertEquals(backend.url().replace("http", "ws") + "/ws", StaticVar.wsUrl);
        assertGoesOnToConnect(splash);
    }

    private AlertDialog updateDialog() throws Exception {
        // The replace only works if the settings text holds exactly "\"update\": 0". Otherwise
        // nothing changes, and the title check below fails.
        backend.settings = backend.settings.replace("\"update\": 0", "\"update\": 2");
        startSplash();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update required !", shadowOf(dialog).getTitle());
        // The dialog can't be dismissed, so only its buttons lead on.
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void updateDialogCancelClosesTheApp() throws Exception {
        AlertDialog dialog = updateDialog();
        // By these tests, the positive button closes the app.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(splash::isFinishing);
    }

    @Test
    public void updateDialogOkOpensTheStorePage() throws Exception {
        AlertDialog dialog = updateDialog();
        // By these tests, the negative button opens the store page.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=elsavia.ghuntur.com", store.getDataString());
    }

    @Test
    public void settingsLackingAKeyStillGoOn() throws Exception {
        // Renaming the key leaves turn missing from the settings, and Splash is still expected to
        // go on.
        backend.settings = backend.settings.replace("\"turn\"", "\"turn_server\"");
        assertGoesOnToConnect(startSplash());
    }

    @Test
    public void emptySettingsStillGoOn() throws Exception {
        // An empty JSON array carries no settings at all, and Splash is still expected to go on.
        backend.settings = "[]";
        assertGoesOnToConnect(startSplash());
    }

    @Test
    public void backendDownStillGoesOnWithTheAdIdsFromStrings() throws Exception {
        // Stopping the server before Splash starts makes the settings request fail. The ad ids are
        // then expected to come from the string resources.
        backend.server.shutdown();
        Splash splash = startSplash();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ban_ad_bot), StaticVar.banner_home_footer);
        assertGoesOnToConnect(splash);
    }

    @Test
    public void shareLinkOpensTheCallWithItsId() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(StaticVar.domain + "/share.php?id=XYZ"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // The link is expected to resolve to MainActivity through the manifest's intent filter for
        // this domain.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertEquals("XYZ", StaticVar.iid);
        // MainActivity is expected to take the id from the link into StaticVar.iid and start
        // ConnectActivity, which then joins as the viewing side.
        assertEquals(ConnectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
