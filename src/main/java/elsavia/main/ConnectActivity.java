/*
 * Runs one call. onCreate switches the audio and picks the role from StaticVar.iid, and the
 * sharing side asks for screen-capture permission. It then asks the backend for the call id. When
 * the answer comes, the id is stored, CallFragment is added and the signaling socket registers the
 * room. Socket messages become the fragment's status through showStatus, and the fragment's
 * buttons come back through the OnCallEvents methods. Hang-up closes the socket, restores the
 * audio and finishes.
 */
package elsavia.main;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import org.webrtc.RendererCommon;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceViewRenderer;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import elsavia.app.com.R;
import elsavia.call.AppRTCAudioManager;
import elsavia.call.CallFragment;
import elsavia.call.StaticVar;

/**
 * The call screen: registers the call with the backend, shows CallFragment over the remote screen
 * and carries out the fragment's events. The side that has no id from a link shares its screen.
 */
public class ConnectActivity extends Activity implements CallFragment.OnCallEvents {
    private static final String TAG = "ConnectActivity";
    /**
     * Request code that onActivityResult matches to recognise the screen-capture permission
     * result.
     */
    private static final int CAPTURE_PERMISSION_REQUEST = 1;
    private SurfaceViewRenderer remoteRenderer;
    private AudioManager audioManager;
    /**
     * Package-private and null until the permission comes back with RESULT_OK, so on the viewing
     * side it stays null.
     */
    ScreenCapturerAndroid videoCapturer;
    private WebSocket socket;
    private CallFragment callFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        remoteRenderer = findViewById(R.id.remote_video_view);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Runs before the backend is asked, so the call screen has communication mode and the
        // speakerphone from the start. onCallHangUp undoes it with AppRTCAudioManager.stop.
        AppRTCAudioManager.start(audioManager);

        // The same flag later becomes the fragment's VIDEO_CALL argument, so the sharing side gets
        // true there.
        StaticVar.initiatorcheck = StaticVar.iid.isEmpty();
        if (StaticVar.initiatorcheck) {
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST);
        }

        Call_interface callApi = RetrofitClient.getInstance().create(Call_interface.class);
        // iid goes out unchanged: an empty one asks for a new call id, and a linked one joins that
        // call. RetrofitClient delivers this callback on the main thread, so the fragment can be
        // added here.
        callApi.getPost(StaticVar.iid, StaticVar.deviceid, "", StaticVar.version).enqueue(new Callback<List<Call_model>>() {
            @Override
            public void onResponse(Call<List<Call_model>> call, Response<List<Call_model>> response) {
                // The first element's id becomes the call id for everything after. The fragment
                // shows it and connect registers the room under it; a null body or an empty list
                // makes this line throw.
                StaticVar.iid = response.body().get(0).id;
                // callFragment is assigned before the socket opens, so a status message can't
                // reach showStatus while callFragment is still null.
                showCallFragment();
                connect();
            }

            @Override
            public void onFailure(Call<List<Call_model>> call, Throwable t) {
                // Any network or conversion failure ends the screen, and no fragment or socket is
                // ever created.
                Toast.makeText(ConnectActivity.this, "The call could not be started", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void showCallFragment() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("org.appspot.apprtc.VIDEO_CALL", StaticVar.initiatorcheck);
        arguments.putBoolean("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", true);
        callFragment = new CallFragment();
        callFragment.setArguments(arguments);
        // commit is asynchronous, so the fragment's views exist only after the main looper has run
        // the transaction.
        getFragmentManager().beginTransaction().add(R.id.call_fragment_container, callFragment).commit();
    }

    /** Joins the call's room on the signaling server; its messages become the fragment's status. */
    private void connect() {
        final Gson gson = new Gson();
        // OkHttp calls this listener on its own thread, which is why every status change goes
        // through showStatus and runOnUiThread.
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(StaticVar.wsUrl).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Only the msg field is read. A missing field gives null and, like any other
                // value, leaves the status unchanged.
                Object msg = gson.fromJson(text, Map.class).get("msg");
                if ("joined".equals(msg)) {
                    showStatus("Connected");
                } else if ("bye".equals(msg)) {
                    showStatus("Disconnected");
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                showStatus("Disconnected");
            }
        });
        // gson.toJson quotes and escapes both ids. For example, iid 100001 and deviceid device-1
        // send {"cmd":"register","roomid":"100001","clientid":"device-1"}. OkHttp queues the
        // message until the socket is open.
        socket.send("{\"cmd\":\"register\",\"roomid\":" + gson.toJson(StaticVar.iid)
                + ",\"clientid\":" + gson.toJson(StaticVar.deviceid) + "}");
    }

    /** Shows the status on the UI thread, unless the call is already being hung up. */
    private void showStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After finish has run, late messages are dropped instead of updating a fragment
                // that is going away.
                if (!isFinishing()) {
                    callFragment.updateStatus(status);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a refused permission, leaves videoCapturer null, so later
        // format changes do nothing.
        if (requestCode == CAPTURE_PERMISSION_REQUEST && resultCode == RESULT_OK) {
            videoCapturer = new ScreenCapturerAndroid(data, new MediaProjection.Callback() {
            });
        }
    }

    @Override
    public void onCallHangUp() {
        // 1000 is the WebSocket code for a normal closure. The socket is closed first and the
        // audio is restored before the screen finishes.
        socket.close(1000, "hang-up");
        AppRTCAudioManager.stop();
        finish();
    }

    @Override
    public void onCameraSwitch() {
        // The capturer records the screen, so a switch request is only logged under TAG.
        Log.d(TAG, "The screen capturer has no camera to switch.");
    }

    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        if (videoCapturer != null) {
            videoCapturer.changeCaptureFormat(width, height, framerate);
        }
    }

    @Override
    public boolean onToggleMic() {
        // Flips the mute state and then reads it back, so the result is true when the microphone
        // is live. If the mic was unmuted before, it becomes muted and false is returned.
        audioManager.setMicrophoneMute(!audioManager.isMicrophoneMute());
        return !audioManager.isMicrophoneMute();
    }

    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        // The fragment picks the scaling type, and it is applied straight to the remote view.
        remoteRenderer.setScalingType(scalingType);
    }
}
