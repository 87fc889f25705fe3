/*
 * Mapped list of coupons that are sorted by start date after mapping. Lookups match coupons to
 * Coupon2 state objects by head code and ticket id. hasPendingCoupon reads the application's
 * newest list and current coupon head code through CLApplication.instance. It looks for type-three
 * tickets under that head code that have no matching coupon here.
 */
package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import app.mapping.DateGrouper;
import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class CouponList extends ApiResponse {
	public static final long serialVersionUID = 1L;
	public boolean locked;
	public HashMap<Coupon, Coupon2> couponStates;
	@FieldMapping(clazz = Coupon.class, name = "coupon", type = MapperType.TagAsList)
	public ArrayList<Coupon> coupons=new ArrayList<Coupon>();
	/**
	 * Marked transient, so it is left out when the list is serialized.
	 */
	public transient WeakHashMap<Coupon, Coupon2> stateCache= new WeakHashMap<Coupon, Coupon2>();

	/**
	 * Only this factory sets locked to true; the plain constructor leaves it false.
	 */
	public static CouponList create() {
		final CouponList result = new CouponList();
		result.locked = true;
		return result;
	}
	@Override
	public void convertFields() {
		// Reorders the coupons list in place by startDate through DateGrouper.
		DateGrouper.sortByDate(coupons, ApiResponse.class, "startDate", 0);
	}

	public final boolean hasState(final Coupon2 state) {
		return (findCoupon(state) != null);
	}
	public boolean hasPendingCoupon() {
		// Returns true on the first ticket that matches the current head code and has no coupon in
		// this list.
		for(final Coupon2 each: CLApplication.instance.getNewestList().typeThreeTickets) {
			if (!hasState(each) && 
				CLApplication.instance.getCouponHeadCode().equals(each.headCode)) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<Coupon> couponsByCode(final String code) {
		ArrayList<Coupon> resultList;
		// A null code returns the live coupons list itself, not a copy, so changes to the result
		// change this object.
		if (code == null) {
			resultList = this.coupons;
		}
		else {
			resultList = new ArrayList<Coupon>();
			for(final Coupon eachCoupon: this.coupons) {
				if (code.equals(eachCoupon.headCode)) {
					resultList.add(eachCoupon);
				}
			}
		}
		return resultList;
	}
	public Coupon findCoupon(final Coupon2 state) {
		Coupon withStateResult = null;
		for(final Coupon each: coupons) {
			// The first match wins; the result is null when no coupon matches. A coupon with a
			// null headCode or couponId throws NullPointerException here.
			if (each.headCode.equals(state.headCode) &&
				each.couponId.equals(state.ticketId)) {
				withStateResult = each;
				break;
			}
		}
		return withStateResult;
	}
}
