/*
 * Builds a COUPON_WALLET request for the stored account; its reply is parsed as a CouponWallet.
 */
package app.request;

import app.model.CouponWallet;
import jp.drabelio.android.cl_smart.CLApplication;

public class CodeRequest extends ApiRequest {
    public CodeRequest() {
        super(ApiCode.COUPON_WALLET);
        responseClass = CouponWallet.class;
        addCommonParams();
        addAccountId();
        // With the general flag set the display code is sent; otherwise the company code is sent.
        addParam("headcode", CLApplication.instance.isGeneralFlagSet() ? CLApplication.instance.getDisplayCode() : CLApplication.instance.getCompanyCode());
    }
}
