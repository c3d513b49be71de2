/*
 * Gson target for one settings row: login credentials, WebSocket and TURN addresses, ad unit ids
 * and the update threshold. Splash reads these fields back by JSON key after re-serialising them,
 * so each field name must match the server's key exactly.
 */
package elsavia.main;

public class Splash_model {
    public String username;
    public String password;
    public String wsUrl;
    public String turn;
    public int intcount;
    public int callcount;
    public String hash;
    public String admob_app_id;
    public String banner_home_footer;
    public String banner_home_footer2;
    public String banner_home_footer3;
    public String interstitial_full_screen;
    public String rewarded_video;
    public int update;

    /**
     * All-fields constructor; Gson does not call it when parsing.
     */
    public Splash_model(String username, String password, String wsUrl, String turn, int intcount, int callcount, String hash, String admob_app_id, String banner_home_footer, String banner_home_footer2, String banner_home_footer3, String interstitial_full_screen, String rewarded_video, String code, int update) {
        this.username = username;
        this.password = password;
        this.wsUrl = wsUrl;
        this.turn = turn;
        this.intcount = intcount;
        this.callcount = callcount;
        this.hash = hash;
        this.admob_app_id = admob_app_id;
        this.banner_home_footer = banner_home_footer;
        this.banner_home_footer2 = banner_home_footer2;
        this.banner_home_footer3 = banner_home_footer3;
        this.interstitial_full_screen = interstitial_full_screen;
        this.rewarded_video = rewarded_video;
        this.update = update;
    }

    /**
     * Gson builds rows through this no-argument constructor, so any key missing from the response
     * leaves its field null, or 0 for the int fields.
     */
    public Splash_model() {
    }
}
