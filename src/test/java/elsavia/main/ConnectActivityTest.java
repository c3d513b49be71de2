/*
 * Opens ConnectActivity against BackendServer and checks each part of a call. It covers the
 * request and id, both roles, copy and share, audio, mic and speaker toggles, scaling, capture
 * format and logging. It also checks signaling with a second OkHttp client acting as the peer.
 * Every test waits for the fragment, because it appears only after the backend's answer has run on
 * the main looper.
 */
package elsavia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import elsavia.Harness;
import elsavia.app.com.R;
import elsavia.call.StaticVar;

public class ConnectActivityTest extends Harness {
    private ConnectActivity activity;

    /**
     * JUnit runs Harness.startBackend first, so these values replace the empty ones it sets.
     */
    @Before
    public void setUp() throws Exception {
        StaticVar.deviceid = "device-1";
        StaticVar.version = "0";
    }

    /** Opens the call screen and waits until the call fragment shows the call's id. */
    private void openCall() throws Exception {
        activity = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        // contact_name_call belongs to the fragment, which exists only after the backend has
        // answered and the transaction has committed.
        waitFor(() -> view(R.id.contact_name_call) != null);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private AudioManager audio() {
        return (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    private int icon(int id) {
        // Compares the drawable's source resource id, since drawables can't be compared directly.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void sharingSideRegistersTheCallAndShowsTheNewId() throws Exception {
        openCall();
        // takeRequest returns the first recorded request, which is call_start, since Splash never
        // runs here. Its query carries the empty iid and device-1.
        assertEquals("/call_start.php?go=retro&lan=en&vc=2&iid=&myid=device-1&phoneno=&version=0",
                backend.server.takeRequest().getPath());
        assertTrue(StaticVar.initiatorcheck);
        // 100001 is the first new id BackendServer hands out.
        assertEquals("100001", text(R.id.contact_name_call));
        assertEquals("100001", StaticVar.iid);
        // With no linked id, this side asked for screen-capture permission.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName()
                .endsWith("MediaProjectionPermissionActivity"));
    }

    @Test
    public void viewingSideJoinsTheLinkedCallWithoutCopyOrShare() throws Exception {
        // A linked id set before opening makes this the viewing side.
        StaticVar.iid = "XYZ";
        openCall();
        assertFalse(StaticVar.initiatorcheck);
        assertEquals("XYZ", text(R.id.contact_name_call));
        assertEquals(View.GONE, view(R.id.copy).getVisibility());
        assertEquals(View.GONE, view(R.id.share).getVisibility());
        assertEquals("", text(R.id.note));
        assertEquals("", text(R.id.acce));
        assertEquals(View.INVISIBLE, view(R.id.button_call_switch_camera).getVisibility());
        assertEquals(View.GONE, view(R.id.capture_format_slider_call).getVisibility());
    }

    @Test
    public void copyPutsTheIdOnTheClipboard() throws Exception {
        openCall();
        view(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareSendsTheLinkThroughAChooser() throws Exception {
        openCall();
        // Removes the pending permission request from the started intents, so the next started
        // activity is the chooser.
        shadowOf(activity).getNextStartedActivityForResult();
        view(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the backend's share path with the new id, for example domain +
        // "/share.php?id=100001".
        assertEquals(StaticVar.domain + "/share.php?id=100001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void disconnectHangsUpAndRestoresTheAudio() throws Exception {
        openCall();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());
        view(R.id.button_call_disconnect).performClick();
        assertEquals("Disconnected", text(R.id.status));
        // MODE_NORMAL is the mode Robolectric reported before start, so stop has put back the
        // saved mode.
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void micToggleMutesAndUnmutesWithTheIcon() throws Exception {
        openCall();
        view(R.id.button_call_toggle_mic).performClick();
        assertTrue(audio().isMicrophoneMute());
        assertEquals(R.drawable.mic_no, icon(R.id.button_call_toggle_mic));
        view(R.id.button_call_toggle_mic).performClick();
        assertFalse(audio().isMicrophoneMute());
        assertEquals(R.drawable.mic, icon(R.id.button_call_toggle_mic));
    }

    @Test
    public void speakerToggleTurnsTheSpeakerphoneOffAndOn() throws Exception {
        openCall();
        // start turned the speakerphone on. Note the icons: spk shows while it is off, and spk_no
        // while it is on.
        assertTrue(audio().isSpeakerphoneOn());
        view(R.id.button_call_toggle_spk).performClick();
        assertFalse(audio().isSpeakerphoneOn());
        assertEquals(R.drawable.spk, icon(R.id.button_call_toggle_spk));
        view(R.id.button_call_toggle_spk).performClick();
        assertTrue(audio().isSpeakerphoneOn());
        assertEquals(R.drawable.spk_no, icon(R.id.button_call_toggle_spk));
    }

    @Test
    public void scalingSwitchesTheRemoteViewBetweenFillAndFit() throws Exception {
        openCall();
        View remote = view(R.id.remote_video_view);
        ((org.webrtc.SurfaceViewRenderer) remote).onFrameResolutionChanged(400, 200, 0);
        int atMost = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST);
        view(R.id.button_call_scaling_mode).performClick();
        remote.measure(atMost, atMost);
        // In a 100x100 at-most box, one mode fills the whole box (height 100). The other keeps the
        // 2:1 aspect, giving 100x50, which the second click checks.
        assertEquals(100, remote.getMeasuredHeight());
        assertEquals(R.drawable.ic_action_return_from_full_screen, icon(R.id.button_call_scaling_mode));
        view(R.id.button_call_scaling_mode).performClick();
        remote.measure(atMost, atMost);
        assertEquals(50, remote.getMeasuredHeight());
        assertEquals(R.drawable.ic_action_full_screen, icon(R.id.button_call_scaling_mode));
    }

    @Test
    public void captureQualityShowsAndSetsTheCapturerFormat() throws Exception {
        openCall();
        // Granting the permission makes onActivityResult build videoCapturer; without it
        // onCaptureFormatChange would skip the call.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent());
        ((SeekBar) view(R.id.capture_format_slider_call)).setProgress(2);
        assertEquals("640x360 @ 30fps", text(R.id.capture_format_text_call));
        // The capturer's private width field is read by reflection to see that changeCaptureFormat
        // reached it.
        Field width = org.webrtc.ScreenCapturerAndroid.class.getDeclaredField("width");
        width.setAccessible(true);
        assertEquals(640, width.getInt(activity.videoCapturer));
    }

    @Test
    public void cameraSwitchOnlyNotesThatTheScreenHasNoCamera() throws Exception {
        openCall();
        view(R.id.button_call_switch_camera).performClick();
        // ShadowLog keeps Log.d messages, so the first entry under the activity's tag is the one
        // onCameraSwitch wrote.
        assertEquals("The screen capturer has no camera to switch.",
                ShadowLog.getLogsForTag("ConnectActivity").get(0).msg);
    }

    /** The other side of the call, as a plain client of the signaling server. */
    private WebSocket joinAsPeer(String roomid, BlockingQueue<String> messages) {
        // Messages arrive on OkHttp's thread and are queued so the test thread can wait for them
        // with poll.
        WebSocket peer = new OkHttpClient().newWebSocket(new Request.Builder().url(StaticVar.wsUrl).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                messages.add(text);
            }
        });
        // The room id is pasted in unescaped, which is enough for the plain ids these tests use.
        peer.send("{\"cmd\":\"register\",\"roomid\":\"" + roomid + "\",\"clientid\":\"peer\"}");
        return peer;
    }

    @Test
    public void bothSidesConnectAndTheSharingSideGoesHome() throws Exception {
        openCall();
        BlockingQueue<String> peerMessages = new LinkedBlockingQueue<>();
        // A second registration in room 100001 makes BackendServer send "joined" to both sockets.
        joinAsPeer("100001", peerMessages);
        waitFor(() -> view(R.id.conLayout).getVisibility() == View.GONE);
        assertEquals("Connected", text(R.id.status));
        assertEquals("Screen Share Started", ShadowToast.getTextOfLatestToast());
        // Takes the permission request out first, so the next started intent is the one expected
        // to go home.
        shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // poll waits up to five seconds and returns null if nothing came.
        assertEquals("{\"msg\": \"joined\"}", peerMessages.poll(5, TimeUnit.SECONDS));
        view(R.id.button_call_disconnect).performClick();
        // Hanging up closes the activity's socket, and the server tells the remaining peer "bye".
        assertEquals("{\"msg\": \"bye\"}", peerMessages.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void otherSideLeavingDisconnectsAndClosesTheScreen() throws Exception {
        StaticVar.iid = "XYZ";
        openCall();
        WebSocket peer = joinAsPeer("XYZ", new LinkedBlockingQueue<>());
        waitFor(() -> view(R.id.conLayout).getVisibility() == View.GONE);
        // The peer closing makes the server send "bye" to the activity, which is expected to show
        // Disconnected and finish.
        peer.close(1000, null);
        waitFor(activity::isFinishing);
        assertEquals("Disconnected", text(R.id.status));
    }

    @Test
    public void unreachableSignalingDisconnects() throws Exception {
        // Nothing listens on port 1, so the socket fails and onFailure reports Disconnected.
        StaticVar.wsUrl = "ws://localhost:1/ws";
        openCall();
        waitFor(activity::isFinishing);
        assertEquals("Disconnected", text(R.id.status));
    }
}
