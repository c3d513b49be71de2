/*
 * Builds a fresh Retrofit on every call and reads StaticVar.domain each time, so a changed domain
 * takes effect on the next request. Gson converts the bodies, and callbacks run on the main
 * thread.
 */
package elsavia.main;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import elsavia.call.StaticVar;

public class RetrofitClient {

    /** A Retrofit on the backend that StaticVar.domain names, calling back on the main thread. */
    public static Retrofit getInstance() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(StaticVar.domain + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        // Posting to the main looper lets onResponse and onFailure touch views.
                        // Under Robolectric these callbacks run only when the main looper is
                        // idled.
                        mainHandler.post(runnable);
                    }
                })
                .build();
    }
}
