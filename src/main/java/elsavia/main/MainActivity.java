/*
 * Handles a launch by URI: it stores the text after the URI's last '=' in StaticVar.iid as the
 * host id, then opens ConnectActivity.
 */
package elsavia.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import elsavia.app.com.R;
import elsavia.call.StaticVar;

public class MainActivity extends Activity {
    public static String deviceid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent=getIntent();
        String dataURI=intent.getData().toString();

        // The host id is the value after the last '=' in the launch URI
        String hostid[] = dataURI.split("=");
        // split drops trailing empty strings, so a URI ending in '=' gives the segment before that
        // '=', and a URI without '=' is taken whole.
        String hostidc = hostid[hostid.length - 1];
        Log.d("dataURI", hostidc);

        StaticVar.iid = hostidc;

        Intent intent1 = new Intent(MainActivity.this, ConnectActivity.class);
        startActivity(intent1);
    }
}
