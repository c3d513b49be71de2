/*
 * Shows a fullscreen splash screen and fills StaticVar with ad unit ids from resources and with
 * built-in connection defaults. It then asks the server for this device's settings, using the
 * Android ID. The asynchronous Retrofit callback copies the returned row into StaticVar, replacing
 * those defaults. It then either shows an update dialog that cannot be dismissed or moves on to
 * ConnectActivity. A network error, an empty list or a missing field goes straight to
 * ConnectActivity with whatever StaticVar holds at that moment.
 */
package elsavia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import elsavia.app.com.R;
import elsavia.call.StaticVar;

public class Splash extends Activity {
    /**
     * When dev is true, fixed banner and interstitial ids are used instead of the server's. It is
     * false here and nothing shown changes it.
     */
    boolean dev = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Android requires requestWindowFeature to run before setContentView, or it throws; that
        // is why setContentView comes last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // These resource values and the fixed credentials and endpoints below stay in effect if
        // the settings request fails before overwriting them.
        StaticVar.admob_app_id = getString(R.string.admob_app_id);
        StaticVar.banner_home_footer =  getString(R.string.ban_ad_bot);
        StaticVar.interstitial_full_screen =  getString(R.string.interstitial_full_screen);
        StaticVar.rewarded_video =  getString(R.string.rewarded_video);
        StaticVar.user =   "YOUR_TURN_USERNAME";
        StaticVar.pass = "YOUR_TURN_PASSWORD";
        StaticVar.wsUrl= "ws://203.0.113.10:8089/ws";
        StaticVar.turn = "turn:203.0.113.10:3478";

        try {
            // version is always "0" here. getAndroidId can return null, which does not throw.
            StaticVar.deviceid=getAndroidId();
            StaticVar.version=0+"";
            Log.d("hostreport_deviceid",StaticVar.banner_home_footer);
            Log.d("hostreport_version",StaticVar.wsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // splash() returns immediately; the switch to another activity happens later, in its
        // callback.
        splash();

    }

    public void splash() {
        // The relative @GET paths below are resolved against the base URL of this Retrofit
        // instance.
        Retrofit retrofit = RetrofitClient.getInstance();
        //Create a new object of our API interface
        Splash_interface jsonPlaceHolderApi = retrofit.create(Splash_interface.class);

        //Create the call for this device's id
        Call<List<Splash_model>> all = jsonPlaceHolderApi.getPost(StaticVar.deviceid);
        // enqueue runs the request off the main thread, and on Android Retrofit delivers callbacks
        // on the main thread, so they can show dialogs and start activities directly.
        all.enqueue(new Callback<List<Splash_model>>() {
            @Override
            public void onResponse(Call<List<Splash_model>> call, retrofit2.Response<List<Splash_model>> response) {
                Gson gson = new Gson();
                // The typed body is turned back into JSON so org.json can read it by key. A null
                // body becomes "null", which JSONArray rejects with a JSONException. Gson omits
                // null fields, so any setting the server left out makes its getString throw.
                String str = gson.toJson(response.body());

                try {
                    JSONArray jsonArray = new JSONArray(str);
                    // An empty list takes the same JSONException path, so the user still reaches
                    // ConnectActivity.
                    if (jsonArray.length() == 0) throw new JSONException("no settings");
                    // Rows are applied in order, so with several rows the last one wins in
                    // StaticVar, and each row runs the version check below.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // In dev mode only rewarded_video comes from the server; the banner and
                        // interstitial ids are fixed strings.
                        if (dev) {
                            StaticVar.admob_app_id = "";
                            StaticVar.banner_home_footer = "ca-app-pub-3940256099942544/6300978111";
                            StaticVar.interstitial_full_screen = "ca-app-pub-3940256099942544/1033173712";
                            StaticVar.rewarded_video = jsonObject.getString("rewarded_video");
                        } else {
                            // admob_app_id is cleared in both branches, replacing the resource
                            // value set in onCreate.
                            StaticVar.admob_app_id = "";
                            StaticVar.banner_home_footer = jsonObject.getString("banner_home_footer");
                            StaticVar.interstitial_full_screen = jsonObject.getString("interstitial_full_screen");
                            StaticVar.rewarded_video = jsonObject.getString("rewarded_video");
                        }

                        // getInt also accepts a numeric string. update is the threshold that
                        // versioncode is compared against below.
                        StaticVar.update = jsonObject.getInt("update");
                        StaticVar.user = jsonObject.getString("username");
                        StaticVar.pass = jsonObject.getString("password");
                        StaticVar.wsUrl = jsonObject.getString("wsUrl");
                        StaticVar.turn = jsonObject.getString("turn");
                        // intad always gets the server's interstitial id, even when dev has
                        // replaced interstitial_full_screen.
                        StaticVar.intad = jsonObject.getString("interstitial_full_screen");

                        // Worked case: with versioncode 2, an update value of 2 or more shows the
                        // dialog (2 <= 2), while an update value of 1 continues to
                        // ConnectActivity.
                        int versioncode = 2;
                        Log.d("mmoo", "str: " + versioncode);
                        Log.d("mmoo", "str: " + StaticVar.update);
                        if (versioncode <= StaticVar.update) {
                            //alert to update
                            AlertDialog.Builder alt_bld = new AlertDialog.Builder(Splash.this);

                            alt_bld.setTitle("Update required !");
                            // setCancelable(false) stops back presses and outside taps from
                            // closing the dialog, so a button must be chosen. The positive button,
                            // labelled "cancel", closes the app; the negative one, labelled "ok",
                            // opens the store page.
                            alt_bld.setMessage("Please update your app to continue").setCancelable(
                                    false).setPositiveButton("cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Finishing here means this path never reaches
                                            // ConnectActivity.
                                            Splash.this.finish();
                                        }
                                    }).setNegativeButton("ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Splash stays open behind the store page. A failure
                                            // to start the intent, such as no app able to open the
                                            // link, is caught and logged.
                                            try {
                                                Intent i = new Intent(Intent.ACTION_VIEW);
                                                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=elsavia.ghuntur.com"));
                                                startActivity(i);
                                            }
                                            catch (Exception e)
                                            {e.printStackTrace();}
                                        }
                                    });
                            AlertDialog alert = alt_bld.create();
                            alert.show();

                        } else {
                            Intent intent = new Intent(Splash.this, ConnectActivity.class);
                            startActivity(intent);
                            // Finishing removes the splash from the back stack, so pressing back
                            // in ConnectActivity does not return here.
                            Splash.this.finish();
                        }

                    }

                } catch (JSONException e) {
                    // Any parse failure or missing key lands here; fields already copied from the
                    // row before the exception stay set.
                    Intent intent = new Intent(Splash.this, ConnectActivity.class);
                    startActivity(intent);
                    Splash.this.finish();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<List<Splash_model>> call, Throwable t) {
                Intent intent = new Intent(Splash.this, ConnectActivity.class);
                startActivity(intent);
                Splash.this.finish();
            }
        });
    }

    public String getAndroidId() {
        String deviceUniqueIdentifier = null;
        // Settings.Secure.getString returns null if the value is absent. Retrofit leaves a null
        // @Query out of the URL.
        deviceUniqueIdentifier = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceUniqueIdentifier;
    }
}
