/*
 * Collects every server endpoint as a constant string. Each one is baseUrl followed by a script
 * name, so changing the one base resource moves all of them together.
 */
package app.request;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.R;

/**
 * The server's URLs, all under baseUrl, which the string resource api_base_url sets. Read when
 * first used, so only after CLApplication.onCreate.
 */
public final class ApiCode {
    /**
     * This is resolved during class initialization through CLApplication.instance. If that is
     * still null at first use, the initializer throws and the class cannot be used. Names are
     * appended with no separator, so the resource value must end with a slash.
     */
    public static final String baseUrl = CLApplication.instance.getString(R.string.api_base_url);

    /**
     * These are not compile-time constants because baseUrl comes from a method call. Callers
     * therefore read them through this class, and that read triggers the initialization above.
     */
    public static final String ACCOUNT_INFO = baseUrl + "smt_account_info.php";
    public static final String ADDRESS = baseUrl + "smt_address.php";
    public static final String CANCEL_SLIP = baseUrl + "smt_cancel_slip.php";
    public static final String COMPANY = baseUrl + "smt_company.php";
    public static final String CONFIRM = baseUrl + "smt_confirm.php";
    public static final String CONTACT = baseUrl + "smt_contact.php";
    public static final String COUPON = baseUrl + "smt_coupon.php";
    public static final String COUPON_LIST = baseUrl + "smt_coupon_list.php";
    public static final String COUPON_WALLET = baseUrl + "smt_coupon_wallet.php";
    /** Both the locker booking (with a slip) and the delivery form of a store (without). */
    public static final String DELIVERY = baseUrl + "smt_delivery.php";
    public static final String EMAIL = baseUrl + "smt_email.php";
    public static final String FLAG = baseUrl + "smt_flag.php";
    public static final String HEAD_KEY = baseUrl + "smt_head_key.php";
    public static final String INCORPORATE = baseUrl + "smt_incorporate.php";
    public static final String INFO = baseUrl + "smt_info.php";
    public static final String LOGIN = baseUrl + "smt_login.php";
    /** Both the notice list and, with heads[i][…], the per-company notice switches. */
    public static final String NOTICE_LIST = baseUrl + "smt_notice_list.php";
    public static final String PASSWORD_LOGIN = baseUrl + "smt_password_login.php";
    public static final String PHONE_CONFIRM = baseUrl + "smt_phone_confirm.php";
    public static final String PHONE_LOOKUP = baseUrl + "smt_phone_lookup.php";
    public static final String PRICE = baseUrl + "smt_price.php";
    public static final String QUESTIONNAIRE_LIST = baseUrl + "smt_questionnaire_list.php";
    public static final String REGISTRATION = baseUrl + "smt_registration.php";
    public static final String RESERVE = baseUrl + "smt_reserve.php";
    public static final String SALES_JOURNAL = baseUrl + "smt_sales_journal.php";
    public static final String SETUP = baseUrl + "smt_setup.php";
    public static final String SHOP_INFO = baseUrl + "smt_shop_info.php";
    public static final String SLIP = baseUrl + "smt_slip.php";
    public static final String SLIP_ITEMS = baseUrl + "smt_slip_items.php";
    public static final String STATUS = baseUrl + "smt_status.php";
    public static final String STORE = baseUrl + "smt_store.php";
    public static final String STORE_INFO = baseUrl + "smt_store_info.php";
    public static final String STORE_STATUS = baseUrl + "smt_store_status.php";
    /**
     * UseAgreementChecker sends the push token registration here, through TokenRequest.
     */
    public static final String TOKEN = baseUrl + "smt_token.php";
    public static final String VERSION = baseUrl + "smt_version.php";

    /** Web pages: the questionnaire (POSTed in a WebView), the store map, the payment page. */
    public static final String QUESTION_URL = baseUrl + "smt_web_question.php";
    public static final String storeMapUrl = baseUrl + "smt_web_storemap.php";
    public static final String PAYMENT_URL = baseUrl + "smt_web_payment.php";

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private ApiCode() {
    }
}
