/*
 * Builds the status POST with the stored account ID and a head code; the reply is mapped into
 * AdSettings.
 */
package app.request;

import jp.drabelio.android.cl_smart.CLApplication;
import app.model.AdSettings;

public class StatusRequest extends ApiRequest {

    public StatusRequest() {
        super(ApiCode.STATUS);

        this.responseClass = AdSettings.class;
        this.addCommonParams();
        this.addAccountId();
        // Uses the display code when the general flag is set, otherwise the company code.
        this.addParam("headcode", CLApplication.instance.isGeneralFlagSet()?
                CLApplication.instance.getDisplayCode() : CLApplication.instance.getCompanyCode());
    }

}
