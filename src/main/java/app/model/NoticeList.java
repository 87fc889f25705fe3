/*
 * Keeps the mapped notices and, after normalize, a date-grouped copy of them in groups, stored as
 * two parallel lists: the dates and the notices for each date. Lookups from coupons search groups,
 * not notices, so normalize must run before findNotice, hasNoticeFor or hasUnconfirmedNotice can
 * match anything. getGroupsFor either shares groups or builds a new grouping for one head code.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import app.mapping.DateGrouper;
import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class NoticeList extends ApiResponse {
	public static final long serialVersionUID = 1L;

	/**
	 * Because the field is transient, Java serialization skips it and field initializers do not
	 * run on deserialization, so it is null afterwards.
	 */
	public transient WeakHashMap<Notice, Coupon2> noticeCache = new WeakHashMap<Notice,Coupon2>();
	
	public HashMap<Notice, Coupon2> noticeTickets;//not mapped
	
	public static NoticeList create() {
		NoticeList ns = new NoticeList();
		ns.loaded = true;
		return ns;
	}
	
	@Override
	public void normalize() {
		groupByDate(notices, groups);
	}
	
	//true when a type-two ticket of the current head code has no matching notice
	public boolean hasUnconfirmedNotice() {
		CouponWallet qris = CLApplication.instance.getNewestList();
		
		for(Coupon2 t : qris.typeTwoTickets) {
			if(!hasNoticeFor(t) && CLApplication.instance.getNoticeHeadCode().equals(t.headCode)) {
				return true;
			}
		}
		return false;
	}
	
	public final boolean hasNoticeFor(Coupon2 t) {
		return findNotice(t)!=null;
	}
	
	public Notice findNotice(Coupon2 t) {
		for(ArrayList<Notice> section : groups.noticeLists) {
			for(Notice n : section) {
				// Each notice needs a non-null headCode and infoId, and the ticket's id is
				// compared with the notice's infoId.
				if(n.headCode.equals(t.headCode) && n.infoId.equals(t.ticketId)) {
					return n;
				}
			}
		}
		return null;
	}
	
	
	
	@FieldMapping(clazz=Notice.class,name="notice",type=MapperType.TagAsList)
	public ArrayList<Notice> notices = new ArrayList<Notice>();
	
	
	//not mapped
	public class NoticeGroups implements Serializable{
		public static final long serialVersionUID = 1L;
		public ArrayList<ArrayList<Notice>> noticeLists = new ArrayList<ArrayList<Notice>>();
		public ArrayList<Date> dates = new ArrayList<Date>();
	}
	
	
	public NoticeGroups groups = new NoticeGroups();
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void groupByDate(ArrayList<Notice> src, NoticeGroups dest) {
		TreeMap<Date,ArrayList<Object>> da;
		da = DateGrouper.groupByMonthSorted(src, ApiResponse.class, "startDate", 0,0);
		// Fresh lists are assigned instead of clearing the old ones, so lists a caller got earlier
		// are left untouched.
		dest.dates = new ArrayList<Date>();
		dest.noticeLists = new ArrayList<ArrayList<Notice>>();
		// TreeMap iterates in ascending date order, so index i of dates belongs to index i of
		// noticeLists.
		for(Map.Entry<Date, ArrayList<Object>> e : da.entrySet()) {
			
			dest.dates.add(e.getKey());
			dest.noticeLists.add((ArrayList) e.getValue());
		}
	}
	
	public boolean loaded;
	
	public NoticeGroups getGroupsFor(String headCode) {
		NoticeGroups ng = new NoticeGroups() ;
		if(headCode == null)  {
			// The null case returns the same list objects as groups, not copies.
			ng.dates = groups.dates;
			ng.noticeLists = groups.noticeLists;
		}else {
			ArrayList<Notice> tmpNotices = new ArrayList<Notice>();
			for(Notice n : notices) {
				if(headCode.equals(n.headCode)) {
					tmpNotices.add(n);
				}
			}
			groupByDate(tmpNotices,ng);
			
		}
		return ng;
	}
}
