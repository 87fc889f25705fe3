/*
 * Builds a VERSION request whose only extra parameter is headcode; its reply is parsed as a
 * VersionResponse.
 */
package app.request;

import app.model.VersionResponse;
import jp.drabelio.android.cl_smart.CLApplication;

public class HeadcodeOnlyRequest extends ApiRequest {
    public HeadcodeOnlyRequest() {
        super(ApiCode.VERSION);
        responseClass = VersionResponse.class;
        addCommonParams();
        // With the FC flag set, the FC company code is sent; otherwise the company code is sent.
        addParam("headcode", CLApplication.instance.isFcFlagSet() ? CLApplication.instance.getFcCompanyCode() : CLApplication.instance.getCompanyCode());
    }
}
