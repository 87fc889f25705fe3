/*
 * Builds an EMAIL request that sends a phone number and an email address; its reply is parsed as a
 * ContactCheck.
 */
package app.request;

import app.model.ContactCheck;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;

public class EmailRequest extends ApiRequest {
    public EmailRequest(String phone, String emailAddress) {
        super(ApiCode.EMAIL);
        responseClass = ContactCheck.class;
        addCommonParams();
        // With the general flag set, headcode is the string preference stored under headCodeKey;
        // otherwise it is the company code.
        addParam("headcode", CLApplication.instance.isGeneralFlagSet() ?
                CLApplication.instance.getAppState().getStringPref(CLSmartManager.headCodeKey) : CLApplication.instance.getCompanyCode());
        addParam("phone", phone);
        addParam("emailaddress", emailAddress);
    }
}
