// Stand-in for the crash-reporting service's starter: it only notes in the log which kits it was given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    /**
     * Returns nothing and only logs; the real Fabric.with initializes each kit it is given and
     * returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
        Log.d("Fabric", "crash reporting stand-in started with " + kits.length + " kit(s); nothing is sent");
    }
}
