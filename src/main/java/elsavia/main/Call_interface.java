/*
 * Declares a Retrofit GET to call_start.php that adds four caller-supplied query values to its
 * fixed ones and returns a list of Call_model rows.
 */
package elsavia.main;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Call_interface {
    @GET("call_start.php?go=retro&lan=en&vc=2")
    Call<List<Call_model>> getPost(@Query("iid") String iid, @Query("myid") String myid,
                                             @Query("phoneno") String phoneno, @Query("version") String version);
}
