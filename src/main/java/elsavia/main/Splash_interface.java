/*
 * Declares the settings request: a GET to menu_splash_ret.php carrying the device id, returning
 * Splash_model rows.
 */
package elsavia.main;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Splash_interface {
    @GET("menu_splash_ret.php?vc=2")
    Call<List<Splash_model>> getPost(@Query("deviceid") String deviceid);
}
