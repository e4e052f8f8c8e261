/*
 * Holds the shared string constants: the server root, the request codes placed in each request's
 * code field, the SharedPreferences file name and its keys, and other key names. BaseActivity
 * reads BASE_URL, USER_INFO_CODE, G_TARIFF_PLANS and the USER_STORAGE keys.
 */
package ua.belnovik.androidapp;

public class Constants {

    /**
     * BaseActivity passes this root to ServiceFacade.getRestAdapter before each request, so it is
     * the base for every RestApi call shown.
     */
    public static final String BASE_URL = "https://selfcare.example";

    /**
     * Request codes are strings, not numbers, because they go through Resp.setCode and are sent
     * inside the request text. Each value must match what the server expects, so changing one
     * changes which request the server sees.
     */
    public static final String USER_SERVICES_REQUESTS_CODE = "42";
    public static final String USER_BALANCE_INFO_CODE = "11";
    public static final String USER_REQUESTS_ARCHIVE_CODE = "45";
    public static final String USER_LAST_MONTH_REQUESTS_INFO_CODE = "43";
    public static final String USER_ADDITIONAL_SERVICES = "41";

    /**
     * This group runs from 12255 to 12265 without a gap, one value per constant. A new code needs
     * a value not already used here.
     */
    public static final String SLIDER_REQUESTS_CODE = "12255";
    public static final String ADDITIONAL_SERVICES_REQUESTS_CODE = "12256";
    public static final String TV_SERVICES_REQUESTS_CODE = "12257";
    public static final String CONTENT_SERVICES_REQUESTS_CODE = "12258";
    public static final String SERVICES_FULL_INFO_REQUESTS_CODE = "12259";
    public static final String PAYMENT_SYSTEM = "12260";
    public static final String USAGE = "12261";
    public static final String GET_CALL_BACK = "12262";
    public static final String RATE_APP = "12263";
    public static final String G_GET_TOTAL_DESCRIPTION = "12264";
    public static final String G_SERVICES = "12265";

    /**
     * Numeric and word codes are both plain code strings. BaseActivity sends USER_INFO_CODE to
     * load the profile and G_TARIFF_PLANS to load the tariff list.
     */
    public static final String LOGIN_CODE = "1";
    public static final String USAGE_BLOC = "2";
    public static final String USER_INFO_CODE = "7";
    public static final String G_TARIFF_PLANS = "46";
    public static final String G_SET_TARIFF_PLAN = "47";
    public static final String ASSA_LOGIN = "assa-login";
    public static final String ASSA_LOGOUT = "assa-logout";
    public static final String CHANGE_USER_PASSWORD = "22";
    public static final String SEND_TO_USER_BALANCE = "37";
    public static final String MAKE_GIFT = "make-gift";
    public static final String USER_MELODIES = "user-melodies";
    public static final String MELODY_INFO = "melody-info";
    public static final String GROUPS_LIST = "GROUPS-LIST";
    public static final String GROUP_MELODY_ASSIGN = "GROUP-MELODY-ASSIGN";
    public static final String CONFIRM_MELODY = "CONFIRM-MELODY";
    public static final String MOBAPP_RINGS_LIST = "mobapp-rings-list";
    public static final String MOBAPP_RINGS_POSITION = "mobapp-rings-position";
    public static final String CATEGORIES_LIST = "categories-list";
    public static final String MOBILE_HIT = "http://203.0.113.35/crbt";

    /**
     * Keys are matched by exact text, so renaming one must be done wherever it is written and
     * read.
     */
    public static final String TARIFF_TITLE = "tariff_title";
    public static final String TARIFF_PLAN_ID = "tariff_plan_id";
    public static final String MAIN_FRAGMENT_KEY = "main_slider_fragment_key";

    /**
     * USER_STORAGE names the private SharedPreferences file, and the four constants below are keys
     * inside it. Log out in BaseActivity writes null to the phone and password keys and false to
     * the auto-login key.
     */
    public static final String USER_STORAGE = "UserStorage";
    public static final String USER_STORAGE_PHONE = "UserStoragePhone";
    public static final String USER_STORAGE_PASSWORD = "UserStoragePassword";
    public static final String USER_STORAGE_LOCALE = "UserStorageLocale";
    public static final String USER_AUTO_LOGIN = "UserAutoLogin";

    public static final String ADDITIONAL_SERVICE = "additional_service";
    public static final String ACTION_ID = "action_id";
    public static final String ACTION_SLIDE = "action_slide";
    public static final String ACTION_CAN_ORDER = "action_can_order";
}
