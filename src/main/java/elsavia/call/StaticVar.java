/*
 * Plain public static fields that the screens and tests read and write with no synchronization, so
 * a value lives for the whole process until something overwrites it.
 */
package elsavia.call;

/**
 * Values shared between the screens. domain is the backend's base URL; Splash fills the rest from
 * the strings and the backend's settings.
 */
public class StaticVar {
    public static String domain = "http://localhost:8080";
    public static String admob_app_id;
    public static String banner_home_footer;
    public static String interstitial_full_screen;
    public static String rewarded_video;
    public static String intad;
    public static String user;
    public static String pass;
    public static String wsUrl;
    public static String turn;
    public static int update;
    /**
     * Starts empty, not null, so it can be sent as a query value before anything sets it.
     */
    public static String deviceid = "";
    public static String version = "";
    /**
     * Empty means no call id came from a link; ConnectActivity then overwrites it with the id the
     * backend returns.
     */
    public static String iid = "";
    /**
     * Set by ConnectActivity to true when iid was empty at start, which makes this side the one
     * that shares its screen.
     */
    public static boolean initiatorcheck;
}
