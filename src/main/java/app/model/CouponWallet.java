/*
 * Holds the coupons from a mapped reply and sorts the unexpired ones into four lists by ticket
 * type, 1 to 4. Any other type is left out of the lists but stays in tickets. classify appends to
 * the current lists, while regroup first replaces them with empty ones, so regroup is the one to
 * call after addTicket or on a second pass. countUnchecked reads only the sorted lists.
 */
package app.model;

import java.util.ArrayList;
import java.util.Calendar;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class CouponWallet extends ApiResponse {
	public static final long serialVersionUID = 1L;
	
	public static final int TYPE_ONE = 1;
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	
	public boolean ready;
	
	/**
	 * Marks the wallet as ready; the plain constructor leaves ready false.
	 */
	public static CouponWallet create() {
		CouponWallet wallet = new CouponWallet();
		wallet.ready = true;
		return wallet;
	}
	
	
	@Override
	public void classify() {
		for(Coupon2 t :tickets) {
			
			// The current time is read for each ticket, and a ticket whose expiration time equals
			// now is still kept.
			long now = Calendar.getInstance().getTimeInMillis();
			if(t.getExpirationTime() < now) {
				continue;
			}
			ArrayList<Coupon2> target = null;
			if(t.ticketType == TYPE_ONE) {
				target = typeOneTickets;
			}else if(t.ticketType == TYPE_TWO) {
				target = typeTwoTickets;
			}else if(t.ticketType == TYPE_THREE) {
				target = typeThreeTickets;
			}else if(t.ticketType == TYPE_FOUR) {
				target = typeFourTickets;
			}else {
				continue;
			}
			target.add(t);
		}
	}
	
	/**
	 * The parsed ticket is only appended to tickets and reaches the typed lists on the next
	 * regroup. A malformed record gets type 0 and is skipped there.
	 */
	public void addTicket(String record) {
		Coupon2 t = new Coupon2(record);
		tickets.add(t);
	}
	
	/**
	 * For example, three unexpired type-two tickets with one checked give 2. A type outside 1 to 4
	 * throws instead of returning 0.
	 */
	public int countUnchecked(int QRType) {
		ArrayList<Coupon2> target = null;
		
		if(QRType == TYPE_ONE) {
			target = typeOneTickets;
		}else if(QRType == TYPE_TWO) {
			target = typeTwoTickets;
		}else if(QRType == TYPE_THREE) {
			target = typeThreeTickets;
		}else if(QRType == TYPE_FOUR) {
			target = typeFourTickets;
		}else {
			throw new RuntimeException("Invalid type");
		}
		int i = 0;
		for(Coupon2 t :target) {
			if(!t.isChecked()) {
				i += 1;
			}
		}
		return i;
	}
	
	public void regroup() {
		//currently same as classify()
		typeOneTickets = new ArrayList<Coupon2>();
		typeTwoTickets = new ArrayList<Coupon2>();
		typeThreeTickets = new ArrayList<Coupon2>();
		typeFourTickets = new ArrayList<Coupon2>();
		for(Coupon2 t :tickets) {
			
			long now = Calendar.getInstance().getTimeInMillis();
			if(t.getExpirationTime() < now) {
				continue;
			}
			ArrayList<Coupon2> target = null;
			if(t.ticketType == TYPE_ONE) {
				target = typeOneTickets;
			}else if(t.ticketType == TYPE_TWO) {
				target = typeTwoTickets;
			}else if(t.ticketType == TYPE_THREE) {
				target = typeThreeTickets;
			}else if(t.ticketType == TYPE_FOUR) {
				target = typeFourTickets;
			}else {
				continue;
			}
			target.add(t);
		}
	}
		
	@FieldMapping(clazz=Coupon2.class,name="push",type=MapperType.TagAsList)
	public ArrayList<Coupon2> tickets = new ArrayList<Coupon2>();
	@FieldMapping(name="validterm",type=MapperType.TextAsInt)
	public int validTerm;
	
	public ArrayList<Coupon2> typeOneTickets = new ArrayList<Coupon2>();
	public ArrayList<Coupon2> typeTwoTickets = new ArrayList<Coupon2>();
	
	public ArrayList<Coupon2> typeThreeTickets = new ArrayList<Coupon2>();
	public ArrayList<Coupon2> typeFourTickets = new ArrayList<Coupon2>();
}
