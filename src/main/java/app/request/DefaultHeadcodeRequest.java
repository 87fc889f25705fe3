/*
 * Builds a COUPON_LIST request for the stored account; its reply is parsed as a CouponList.
 */
package app.request;

import app.model.CouponList;
import jp.drabelio.android.cl_smart.CLApplication;

public class DefaultHeadcodeRequest extends ApiRequest {
    public DefaultHeadcodeRequest() {
        super(ApiCode.COUPON_LIST);
        responseClass = CouponList.class;
        addCommonParams();
        addAccountId();
        // Always sends the display code, whatever the flags are.
        addParam("headcode", CLApplication.instance.getDisplayCode());
    }
}
