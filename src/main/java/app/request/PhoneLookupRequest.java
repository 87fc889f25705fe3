/*
 * Builds a PHONE_LOOKUP request for a single phone number; its reply is parsed as a
 * StatusResponse.
 */
package app.request;

import app.model.StatusResponse;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;

public class PhoneLookupRequest extends ApiRequest {
    public PhoneLookupRequest(String phone) {
        super(ApiCode.PHONE_LOOKUP);
        responseClass = StatusResponse.class;
        addCommonParams();
        // Picks headcode the same way as the phone-confirm and email requests, stored preference
        // or company code.
        addParam("headcode", CLApplication.instance.isGeneralFlagSet() ?
                CLApplication.instance.getAppState().getStringPref(CLSmartManager.headCodeKey) : CLApplication.instance.getCompanyCode());
        addParam("phone", phone);
    }
}
