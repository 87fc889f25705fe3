/*
 * Builds a REGISTRATION request from a filled-in RegistrationForm; its reply is parsed as a
 * PresenceInfo. The headcode and appHeadCode values come from the application flags, and the rest
 * are taken from the form.
 */
package app.request;

import app.model.PresenceInfo;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;

public class RegistrationRequest extends ApiRequest {
    public RegistrationRequest(RegistrationForm form) {
        super(ApiCode.REGISTRATION);
        responseClass = PresenceInfo.class;
        addCommonParams();
        // With the general flag set, the head code is the string preference stored under
        // headCodeKey; otherwise it is the company code.
        final String headCode = CLApplication.instance.isGeneralFlagSet() ?
            CLApplication.instance.getAppState().getStringPref(CLSmartManager.headCodeKey)
            : CLApplication.instance.getCompanyCode();
        // appHeadCode is the FC company code when the FC flag is set, and an empty string
        // otherwise, so the parameter is always present.
        final String appHeadCode = CLApplication.instance.isFcFlagSet() ? CLApplication.instance.getFcCompanyCode() : "";
        addParam("headcode", headCode);
        // The form fields are passed along as they are, with no checks here; the form must not be
        // null.
        addParam("name", form.name);
        addParam("furigana", form.furigana);
        addParam("phone", form.phone);
        addParam("sex", form.sex);
        addParam("zip", form.zip);
        addParam("address1", form.address1);
        addParam("address2", form.address2);
        addParam("birthday", form.birthday);
        addParam("emailaddress", form.emailAddress);
        // Sent under the key "password", whereas the login and setup requests use "pass".
        addParam("password", form.password);
        addParam("appHeadCode", appHeadCode);
    }

    /**
     * A plain holder whose fields the caller fills in before passing it to the constructor.
     */
    public static class RegistrationForm {
        public String name;
        public String furigana;
        public String phone;
        public String sex;
        public String zip;
        public String address1;
        public String address2;
        public String birthday;
        public String emailAddress;
        public String password;

        /** The password typed again; only compared with password, never sent. */
        public String rePassword;
    }
}
