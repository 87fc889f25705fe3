/*
 * Builds a PHONE_CONFIRM request that sends a phone number with its confirm id; its reply is
 * parsed as an AuthResponse.
 */
package app.request;

import app.model.AuthResponse;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;

public class PhoneConfirmRequest extends ApiRequest {
    public PhoneConfirmRequest(String phone, String confirmId) {
        super(ApiCode.PHONE_CONFIRM);
        responseClass = AuthResponse.class;
        addCommonParams();
        // With the general flag set, headcode is the string preference stored under headCodeKey;
        // otherwise it is the company code.
        addParam("headcode", CLApplication.instance.isGeneralFlagSet() ?
                CLApplication.instance.getAppState().getStringPref(CLSmartManager.headCodeKey) : CLApplication.instance.getCompanyCode());
        addParam("phone", phone);
        addParam("confirmid", confirmId);
    }
}
