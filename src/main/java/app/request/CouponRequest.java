/*
 * Builds a COUPON request for a single coupon; its reply is parsed as a PointEvent.
 */
package app.request;

import app.model.Coupon;
import app.model.PointEvent;

public class CouponRequest extends ApiRequest {
    /**
     * The coupon must not be null, because its head code and coupon id are read directly.
     */
    public CouponRequest(String incorporateId, Coupon coupon) {
        super(ApiCode.COUPON);
        responseClass = PointEvent.class;

        addCommonParams();
        addParam("incorporateid", incorporateId);
        addParam("headcode", coupon.headCode);
        addParam("couponid", coupon.couponId);
    }
}
