/*
 * Accumulates a paged list of slips. Page one is set with setPageNumber(1), which groups its
 * headers through DateGrouper.groupByMonth and records their keys in seenKeys. Each later page is
 * added with merge, which drops slips whose key is already recorded and adds the rest to headers
 * and to the matching date groups. groupDates and headerGroups are parallel lists: index i of one
 * names the group at index i of the other. findHeader, containsEntry and hasPendingEntry look
 * coupons up by key in those groups, and session can limit hasPendingEntry to one head code and
 * store code.
 */
package app.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import app.mapping.DateGrouper;
import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/** 伝票一覧 */
public class SalesJournal extends ApiResponse
{
	public static final long serialVersionUID = 1L;

	/** 処理済みへ移動するかどうか */
	@FieldMapping(name = "eod", type = MapperType.TextAsBool)
	public boolean endOfDay = true;

	/** はじめのページかどうか */
	public boolean firstPage;

	/** 現在の伝票件数 */
	public int recordCount;

	/** ページの位置を取得するための数値 */
	public int pageNumber;

	public transient WeakHashMap<Slip, Coupon2> cache = new WeakHashMap<Slip, Coupon2>();

	/** 売上データ */
	@FieldMapping(clazz = Slip.class, name = "sale_header", type = MapperType.TagAsList)
	public ArrayList<Slip> headers = new ArrayList<Slip>();

	/** 伝票をグループで格納 */
	public ArrayList<ArrayList<Slip>> headerGroups = new ArrayList<ArrayList<Slip>>();

	public ArrayList<Date> groupDates = new ArrayList<Date>();

	public HashSet<String> seenKeys = new HashSet<String>();

	public HashMap<Slip, Coupon2> entryMap;

	public boolean fresh;

	public CodeKey session;

	public static SalesJournal createJournal()
	{
		SalesJournal ret = new SalesJournal();
		ret.fresh = true;

		return ret;
	}

	@Override
	public void afterMap()
	{
	}

	/** 次のページを取得した時の処理 */
	public void merge(SalesJournal be)
	{
		// 空のページは一覧の終端として扱う
		if (be.headers.size() == 0)
		{
			endOfDay = true;
			return;
		}

		endOfDay = be.endOfDay;
		firstPage = false;

		// 既に取得済みの伝票は取り除く
		ArrayList<Slip> incoming = be.headers;
		int incomingSize = incoming.size();
		// Walks backwards so that remove(i) does not shift entries still to be checked. This
		// changes be.headers itself.
		for (int i = incomingSize - 1; i >= 0; i--)
		{
			Slip header = incoming.get(i);
			if (seenKeys.contains(header.getStatusText()))
				incoming.remove(i);
		}

		// Adds the number of dropped duplicates to the page's count. With 5 incoming slips of
		// which 2 were already seen, recordCount becomes be.recordCount + 2.
		recordCount = be.recordCount + (incomingSize - incoming.size());
		headers.addAll(incoming);
		// Groups only the slips that survived from the new page, giving be its own groupDates and
		// headerGroups to fold in below.
		be.regroupByDate();

		// 既存のグループに続く日付は既存のグループへ追加する
		int i = 0;
		for (; i < be.groupDates.size(); i++)
		{
			Date groupKey = be.groupDates.get(i);
			int pos = groupDates.indexOf(groupKey);
			if (pos >= 0)
				headerGroups.get(pos).addAll(be.headerGroups.get(i));
			else
				break;
		}

		// The remaining groups, from the first unmatched date on, are appended as new groups in
		// their original order; one whose date is already held still joins that group.
		for (; i < be.groupDates.size(); i++)
		{
			int pos = groupDates.indexOf(be.groupDates.get(i));
			if (pos >= 0)
				headerGroups.get(pos).addAll(be.headerGroups.get(i));
			else
			{
				groupDates.add(be.groupDates.get(i));
				headerGroups.add(be.headerGroups.get(i));
			}
		}
	}

	/**
	 * merge compares each slip's getStatusText against these keys, so slips are deduplicated only
	 * against journals passed here.
	 */
	public final void recordKeys(SalesJournal journal)
	{
		for (Slip header : journal.headers)
			seenKeys.add(header.getStatusText());
	}

	public final boolean containsEntry(Coupon2 entry)
	{
		return findHeader(entry) != null;
	}

	public boolean hasPendingEntry()
	{
		// Returns true at the first newest-list ticket that is not already in this journal and,
		// when a session is set, matches its head and store codes. With no session, any missing
		// ticket counts.
		for (Coupon2 entry : CLApplication.instance.getNewestList().typeOneTickets)
		{
			if (containsEntry(entry))
				continue;

			if (session != null)
				if (!session.matches(entry.headCode, entry.storeCode))
					continue;

			return true;
		}

		return false;
	}

	public Slip findHeader(Coupon2 entry)
	{
		String key = entry.getFullKey();

		// Searches headerGroups rather than headers, so a slip is found only after regroupByDate
		// or merge has placed it in a group. The first matching key wins.
		for (ArrayList<Slip> group : headerGroups)
			for (Slip slip : group)
				if (Coupon2.keyOf(slip).equals(key))
					return slip;

		return null;
	}

	public int getRecordCount()
	{
		return recordCount;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public boolean isOpenDay()
	{
		return !endOfDay;
	}

	public boolean isFirstPage()
	{
		return firstPage;
	}

	public boolean hasSession()
	{
		return (session != null);
	}

	public int countFlaggedHeaders()
	{
		int flagged = 0;

		for (ArrayList<Slip> group : headerGroups)
			for (Slip header : group)
				if (header.finishCheck)
					flagged++;

		return flagged;
	}

	/**
	 * 伝票一覧をグループ化する
	 */
	public final void regroupByDate()
	{
		// The TreeMap iterates in ascending date order, so the groups come out in that order.
		TreeMap<Date, ArrayList<Object>> groups = DateGrouper.groupByMonth(headers, Slip.class, "datetime", 0);

		// Both lists are replaced, not cleared, so a list that a caller still holds keeps the old
		// grouping.
		groupDates = new ArrayList<Date>();
		headerGroups = new ArrayList<ArrayList<Slip>>();

		for (Map.Entry<Date, ArrayList<Object>> group : groups.entrySet())
		{
			groupDates.add(group.getKey());
			headerGroups.add((ArrayList)group.getValue());
		}
	}

	/** セッションタイプ、セッション番号、セッション店舗を格納 */
	public void startSession(int statusFilter, String headCode, String storeCode)
	{
		// Leaves any previous session in place when the head or store code is null.
		if (headCode == null || storeCode == null)
			return;

		this.session = new CodeKey(statusFilter, headCode, storeCode);
	}

	public void setPageNumber(int pageNo)
	{
		this.pageNumber = pageNo;
		// For example, 20 headers on page 1 give a recordCount of 21.
		this.recordCount = headers.size() + pageNo;

		if (pageNo == 1)
		{
			firstPage = true;

			// Page one builds the groups and records its keys. merge depends on both for every
			// page after it.
			regroupByDate();
			recordKeys(this);
		}
		else
		{
			firstPage = false;
		}
	}
}
