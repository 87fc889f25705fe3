/*
 * Builds a HEAD_KEY request that pairs the company code with the given head key; its reply is
 * parsed as a StoreInfo.
 */
package app.request;

import app.model.StoreInfo;
import jp.drabelio.android.cl_smart.CLApplication;

public class HeadKeyRequest extends ApiRequest {
    public HeadKeyRequest(String headKey) {
        super(ApiCode.HEAD_KEY);
        responseClass = StoreInfo.class;
        addCommonParams();
        addParam("headcode", CLApplication.instance.getCompanyCode());
        addParam("headkey", headKey);
    }
}
