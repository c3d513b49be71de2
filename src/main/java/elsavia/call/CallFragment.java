/*
 * Drives the on-screen controls of a call or screen-share session and forwards the user's choices
 * to the host activity through the OnCallEvents callbacks. onAttach stores the host as the
 * callback target, onCreateView inflates the layout and wires every button, and onStart fills in
 * the session id and hides controls the launch arguments do not enable. The host pushes connection
 * text in through updateStatus, which starts or ends the session on the exact strings "Connected"
 * and "Disconnected". Hang-up, whether from the button or a "Disconnected" status, goes through
 * end, which tells the host to close the call.
 */
package elsavia.call;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.webrtc.RendererCommon;

import elsavia.app.com.R;

public class CallFragment extends Fragment {
    private TextView acce;
    /**
     * Set only in onAttach, so every click handler that uses it relies on the fragment being
     * attached to an activity that implements OnCallEvents.
     */
    private OnCallEvents callEvents;
    private ImageButton cameraSwitchButton;
    private SeekBar captureFormatSlider;
    private TextView captureFormatText;
    ConstraintLayout con;
    private TextView contactView;
    private View controlView;
    private Button copy;
    private ImageButton disconnectButton;
    InterstitialAd mInterstitialAd;
    private TextView note;
    /**
     * Starts as null, so the first tap on the scaling button takes the else branch and switches to
     * SCALE_ASPECT_FILL.
     */
    private RendererCommon.ScalingType scalingType;
    private Button share;
    private TextView status;
    private ImageButton toggleMuteButton;
    private ImageButton toggleSpkButton;
    private ImageButton videoScalingButton;
    private boolean videoCallEnabled = true;
    /**
     * Assumes the speakerphone is on at start, so the first tap on the speaker button turns it
     * off.
     */
    private boolean Spkflag = true;
    private boolean wait = false;
    private long startTime = 0;
    private long startTimestart = 0;
    long timeInMilliseconds = 0;
    long timeInMillisecondstart = 0;
    long timeSwapBuff = 0;
    long timeSwapBuffstart = 0;
    long updatedTime = 0;
    long updatedTimestart = 0;
    private int cut = 0;

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.controlView = layoutInflater.inflate(R.layout.fragment_call, viewGroup, false);
        this.contactView = this.controlView.findViewById(R.id.contact_name_call);
        this.disconnectButton = this.controlView.findViewById(R.id.button_call_disconnect);
        this.cameraSwitchButton = this.controlView.findViewById(R.id.button_call_switch_camera);
        this.videoScalingButton = this.controlView.findViewById(R.id.button_call_scaling_mode);
        this.toggleMuteButton = this.controlView.findViewById(R.id.button_call_toggle_mic);
        this.toggleSpkButton = this.controlView.findViewById(R.id.button_call_toggle_spk);
        this.captureFormatText = this.controlView.findViewById(R.id.capture_format_text_call);
        this.note = this.controlView.findViewById(R.id.note);
        this.acce = this.controlView.findViewById(R.id.acce);
        this.captureFormatSlider = this.controlView.findViewById(R.id.capture_format_slider_call);
        this.status = this.controlView.findViewById(R.id.status);
        this.status.setText("Waiting for connection...");
        this.copy = this.controlView.findViewById(R.id.copy);
        this.share = this.controlView.findViewById(R.id.share);
        this.con = this.controlView.findViewById(R.id.conLayout);
        // The ad is requested as soon as the view is built, giving it time to load before the user
        // presses disconnect.
        this.mInterstitialAd = new InterstitialAd(getActivity());
        this.mInterstitialAd.setAdUnitId(StaticVar.interstitial_full_screen);
        this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        this.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            // android.view.View.OnClickListener
            public void onClick(View view) {
                ((ClipboardManager) CallFragment.this.getActivity().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("text label", CallFragment.this.contactView.getText()));
                Toast.makeText(CallFragment.this.getActivity(), "Text copied to clipboard", Toast.LENGTH_LONG).show();
            }
        });
        this.share.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                // The shown id is appended as a query value, so an id of abc gives
                // StaticVar.domain followed by /share.php?id=abc.
                String str = StaticVar.domain + "/share.php?id=" + CallFragment.this.contactView.getText();
                intent.putExtra("android.intent.extra.SUBJECT", "");
                intent.putExtra("android.intent.extra.TEXT", str);
                // The chooser lets the user pick any app that accepts plain-text SEND intents.
                CallFragment.this.startActivity(Intent.createChooser(intent, "Share using"));
            }
        });
        // Only the initiating side gets the share and copy controls.
        if (!StaticVar.initiatorcheck) {
            // The non-initiating side also has its note and acce labels blanked so no sharing
            // instructions appear.
            this.share.setVisibility(View.GONE);
            this.copy.setVisibility(View.GONE);
            this.note.setText("");
            this.acce.setText("");
        }
        this.disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Tries to show the ad first, but the hang-up runs either way because
                // showInterstitial does nothing when no ad has loaded.
                CallFragment.this.showInterstitial();
                CallFragment.this.end();
            }
        });
        this.cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                CallFragment.this.callEvents.onCameraSwitch();
            }
        });
        this.videoScalingButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Flips between FIT and FILL, and the icon always shows the mode a further tap
                // would switch to.
                if (CallFragment.this.scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FILL) {
                    CallFragment.this.videoScalingButton.setBackgroundResource(R.drawable.ic_action_full_screen);
                    CallFragment.this.scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                } else {
                    CallFragment.this.videoScalingButton.setBackgroundResource(R.drawable.ic_action_return_from_full_screen);
                    CallFragment.this.scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                }
                CallFragment.this.callEvents.onVideoScalingSwitch(CallFragment.this.scalingType);
            }
        });
        this.toggleMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // The host performs the toggle and returns a flag: true selects the mic icon and
                // false selects the crossed-out icon.
                boolean onToggleMic = CallFragment.this.callEvents.onToggleMic();
                if (onToggleMic) {
                    CallFragment.this.toggleMuteButton.setBackgroundResource(R.drawable.mic);
                } else {
                    CallFragment.this.toggleMuteButton.setBackgroundResource(R.drawable.mic_no);
                }
            }
        });
        this.toggleSpkButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Spkflag and the speakerphone change together, so the flag must stay the only
                // record of the speaker state.
                if (CallFragment.this.Spkflag) {
                    AppRTCAudioManager.setSpeakerphoneOn(false);
                    CallFragment.this.Spkflag = false;
                    CallFragment.this.toggleSpkButton.setBackgroundResource(R.drawable.spk);
                    return;
                }
                AppRTCAudioManager.setSpeakerphoneOn(true);
                CallFragment.this.Spkflag = true;
                CallFragment.this.toggleSpkButton.setBackgroundResource(R.drawable.spk_no);
            }
        });
        return this.controlView;
    }

    @Override // android.app.Fragment
    public void onStart() {
        super.onStart();
        // Defaults to false, so if no arguments are passed the quality slider and its label are
        // hidden, while videoCallEnabled keeps its default of true.
        boolean captureSliderEnabled = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The shown id comes from StaticVar.iid, not from the arguments bundle, and is set
            // only when arguments exist.
            this.contactView.setText(StaticVar.iid);
            this.videoCallEnabled = arguments.getBoolean("org.appspot.apprtc.VIDEO_CALL", true);
            // The slider can only be enabled for video calls; for an audio-only call the slider
            // flag is ignored.
            captureSliderEnabled = this.videoCallEnabled && arguments.getBoolean("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER", false);
        }
        if (!this.videoCallEnabled) {
            this.cameraSwitchButton.setVisibility(View.INVISIBLE);
        }
        if (captureSliderEnabled) {
            // CaptureQualityController receives the label and the host callbacks, and the early
            // return leaves the slider visible.
            this.captureFormatSlider.setOnSeekBarChangeListener(new CaptureQualityController(this.captureFormatText, this.callEvents));
            return;
        }
        this.captureFormatText.setVisibility(View.GONE);
        this.captureFormatSlider.setVisibility(View.GONE);
    }

    @Override // android.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement OnCallEvents.
        this.callEvents = (OnCallEvents) activity;
    }

    /**
     * Any text is shown as status, but only exact, case-sensitive matches of "Connected" and
     * "Disconnected" trigger start or end.
     */
    public void updateStatus(final String str) {
        this.status.setText(str);
        if (str.equals("Connected")) {
            start();
        }
        if (str.equals("Disconnected")) {
            end();
        }
    }

    public void start() {
        // Both sides hide conLayout once connected; only the initiator is then sent to the home
        // screen so the screen share can run in the background.
        this.con.setVisibility(View.GONE);
        if (StaticVar.initiatorcheck) {
            Toast.makeText(getActivity(), "Screen Share Started", Toast.LENGTH_LONG).show();
            this.status.setText("Connected");
            minimizeApp();
        }
    }

    public void end() {
        // Reached from the disconnect button and from a "Disconnected" status; the host's
        // onCallHangUp handles the actual teardown.
        this.status.setText("Disconnected");
        this.callEvents.onCallHangUp();
    }

    public void minimizeApp() {
        // Launching the home screen moves this app into the background without finishing the
        // activity.
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK makes the home activity open in its own task rather than on top
        // of this one.
        startActivity(intent);
    }

    private void showInterstitial() {
        // Showing an interstitial that has not finished loading is skipped, so an ad that is slow
        // or fails to load never blocks hang-up.
        if (this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }

    /**
     * Must be implemented by the host activity. This class calls each method except
     * onCaptureFormatChange directly, and it passes the whole callback object to
     * CaptureQualityController.
     */
    public interface OnCallEvents {
        void onCallHangUp();

        void onCameraSwitch();

        void onCaptureFormatChange(int width, int height, int framerate);

        /**
         * The returned flag is read only to choose the mic button's icon.
         */
        boolean onToggleMic();

        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);
    }
}
