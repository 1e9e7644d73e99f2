/*
 * Builds the endpoint URLs the networking code uses, each as one shared base address followed by a
 * fixed path.
 */
package com.fenrevel.mobileacop.volley;

public class Config_URL {

    /**
     * Read once, when the class initialises, so the system property must be set before first use;
     * later changes are ignored. The base ends in "/", so each path is appended without a
     * separator.
     */
    private static String base_URL = System.getProperty("mobileacop.base_url",
            "https://www.survey-panel.example/mobile_panels/");
    /**
     * Not final: any caller can reassign these, and reassigning base_URL does not rebuild them.
     */
    public static  String URL_LOGIN = base_URL + "api-token-auth/";
    public static String URL_REGISTER = base_URL + "android_login_api/";
    public static  String URL_SURVEYS = base_URL + "panelist_available_surveys/";
    public static  String URL_HISTORY = base_URL + "panelist_history/";
    public static String URL_CONTACT_INFO = base_URL+"panelist_contact_info/";
    public static  String URL_POINTS = base_URL+"panelist_points/";
    public static  String URL_CASHOUT = base_URL+"panelist_process_cashout/";
    public static String URL_CASHOUT_OPTIONS = base_URL+"get_cash_out_options/";
    public static  String URL_REGISTER_TOKEN = base_URL+"handle_push_token/";



}
