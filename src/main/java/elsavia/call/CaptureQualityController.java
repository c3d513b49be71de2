/*
 * Turns a seek bar position into a capture size and frame rate, shows it as text and hands it to
 * the call's event handler.
 */
package elsavia.call;

import android.widget.SeekBar;
import android.widget.TextView;

/** Slider position 0..3 picks a capture format, from the highest to the lowest. */
public class CaptureQualityController implements SeekBar.OnSeekBarChangeListener {
    private static final int[][] FORMATS = {{1280, 720, 30}, {960, 540, 30}, {640, 360, 30}, {320, 180, 15}};
    private final TextView captureFormatText;
    private final CallFragment.OnCallEvents callEvents;

    public CaptureQualityController(TextView captureFormatText, CallFragment.OnCallEvents callEvents) {
        this.captureFormatText = captureFormatText;
        this.callEvents = callEvents;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // progress indexes FORMATS directly, so the bar's maximum must be 3. For example, progress
        // 2 picks {640, 360, 30}, shows "640x360 @ 30fps" and calls onCaptureFormatChange(640,
        // 360, 30); a value above 3 throws ArrayIndexOutOfBoundsException.
        int[] format = FORMATS[progress];
        captureFormatText.setText(format[0] + "x" + format[1] + " @ " + format[2] + "fps");
        callEvents.onCaptureFormatChange(format[0], format[1], format[2]);
    }

    /**
     * Touch start and stop are ignored. Every progress change applies at once, whether the user
     * made it or code set it, since fromUser is never checked.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
