/*
 * Holds point and rank figures, identifying text, two date strings and a list of stores. Static
 * helpers classify head codes by exact match against fixed code lists and turn rank or point
 * numbers into display labels. Stores are grouped into TradeGroup objects by head name, in the
 * order each name is first seen. joinTradeNames reads tradeGroups, which stays null until
 * convertFields has run, so calling it earlier throws NullPointerException.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * Server response for member rank data; convertFields() runs after field mapping to derive parsed
 * dates and trade groups.
 */
public final class MemberRank extends ApiResponse {
	public static final long serialVersionUID = 1L;
	/**
	 * joinTradeNames appends this after every group name and then trims the last one.
	 */
	public static final String PATH_SEPARATOR="/";
	public static final String LIST_SEPARATOR=" , ";
	/**
	 * tierName compares points to these values for exact equality, not as lower bounds.
	 */
	public static final int PLATINUM_THRESHOLD=40;
	public static final int GOLD_THRESHOLD=30;
	public static final int SILVER_THRESHOLD=20;
	public static final int BRONZE_THRESHOLD=10;
	/**
	 * rankName recognises levels one to four; LEVEL_ZERO and every other value fall through to an
	 * empty label.
	 */
	public static final int LEVEL_FOUR=4;
	public static final int LEVEL_THREE=3;
	public static final int LEVEL_TWO=2;
	public static final int LEVEL_ONE=1;
	public static final int LEVEL_ZERO=0;
	/**
	 * rankName uses labels 5, 1, 2 and 6, while tierName uses labels 1 to 4.
	 */
	public static final String RANK_LABEL_1 = "プラチナ";
	public static final String RANK_LABEL_2 = "ゴールド";
	public static final String RANK_LABEL_3 = "シルバー";
	public static final String RANK_LABEL_4 = "ブロンズ";
	public static final String RANK_LABEL_5 = "プレミアム";
	public static final String RANK_LABEL_6 = "レギュラー";

	/**
	 * Codes are listed both with and without a leading zero, so a lookup matches whichever
	 * form the server sends.
	 */
	public static final String[] PARTNER_CODES = new String[] {
			"3807","3808","0617","617"
	};
	/**
	 * Only the zero-padded form is listed, so a bare 34 does not match.
	 */
	public static final String[] GENERAL_CODES = new String[] {
			"0034"
	};
	public static final String[] AFFILIATE_CODES = new String[] {
			"0257","257"
	};
	public static final String[] OFFLINE_POINT_CODES = new String[] {
			"0163","163"
	};

	/**
	 * Exact string match only; a null code yields false because equals is called on the array
	 * entries.
	 */
	public static boolean isGeneralCode(final String code) {
		for(final String each: GENERAL_CODES) {
			if (each.equals(code)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Same exact-match rule as isGeneralCode: 257 and 0257 match, while 00257 or 257 with spaces
	 * do not.
	 */
	public static boolean isAffiliateCode(final String code) {
		for(final String each: AFFILIATE_CODES) {
			if (each.equals(code)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Four entries, two of them being the padded and unpadded forms of 617.
	 */
	public static boolean isPartnerCode(final String code) {
		for(final String each: PARTNER_CODES) {
			if (each.equals(code)) {
				return true;
			}
		}
		return false;
	}
	public static boolean isOfflinePointCode(final String code) {
		for(final String each: OFFLINE_POINT_CODES) {
			if (each.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Level 4 gives label 5, level 3 gives label 1, level 2 gives label 2 and level 1 gives label
	 * 6. Any other value, including LEVEL_ZERO, gives an empty string.
	 */
	public static String rankName(final int rank) {
		if (rank == LEVEL_FOUR) {
			return RANK_LABEL_5;
		} else if (rank == LEVEL_THREE) {
			return RANK_LABEL_1;
		} else if (rank == LEVEL_TWO) {
			return RANK_LABEL_2;
		} else if (rank == LEVEL_ONE) {
			return RANK_LABEL_6;
		}
		return "";
	}
	/**
	 * Exact match only: 40, 30, 20 and 10 give labels 1 to 4, while 35 or 41 give an empty string.
	 */
	public static String tierName(final int points) {
		if (points == PLATINUM_THRESHOLD) {
			return RANK_LABEL_1;
		} else if (points == GOLD_THRESHOLD) {
			return RANK_LABEL_2;
		} else if (points == SILVER_THRESHOLD) {
			return RANK_LABEL_3;
		} else if (points == BRONZE_THRESHOLD) {
			return RANK_LABEL_4;
		}
		return "";
	}
	@FieldMapping(name = "point", type = MapperType.AttrAsInt)
	public int point;
	@FieldMapping(name = "nc_amount", type = MapperType.AttrAsInt)
	public int ncAmount;
	@FieldMapping(name = "point_disappear_flag", type = MapperType.AttrAsBool)
	public boolean pointDisappearFlag;
	@FieldMapping(name = "use_point", type = MapperType.AttrAsInt)
	public int usePoint;
	@FieldMapping(name = "next_rank", type = MapperType.AttrAsInt)
	public int nextRank;
	@FieldMapping(name = "nc_next_rank", type = MapperType.AttrAsInt)
	public int ncNextRank;
	@FieldMapping(name = "next_point", type = MapperType.AttrAsInt)
	public int nextPoint;
	@FieldMapping(name = "nc_next_amount", type = MapperType.AttrAsInt)
	public int ncNextAmount;
	@FieldMapping(name = "headcode", type = MapperType.AttrAsText)
	public String headCode;
	@FieldMapping(name = "smart_name_caption", type = MapperType.AttrAsText)
	public String smartNameCaption;
	@FieldMapping(name = "incorporateid", type = MapperType.AttrAsText)
	public String incorporateId;
	@FieldMapping(name = "phone_last_four_digits", type = MapperType.AttrAsText)
	public String phoneLastFourDigits;
	@FieldMapping(name = "takeover", type = MapperType.AttrAsText)
	public String takeover;
	@FieldMapping(name = "takeover_url", type = MapperType.AttrAsText)
	public String takeoverUrl;
	@FieldMapping(name = "notice", type = MapperType.AttrAsBool)
	public boolean notice;
	@FieldMapping(name = "updatedate", type = MapperType.AttrAsText)
	public String updateDate;
	@FieldMapping(name = "nc_checknextdate", type = MapperType.AttrAsText)
	public String ncCheckNextDate;
	/**
	 * Filled by convertFields from updateDate and ncCheckNextDate, not mapped from the response.
	 */
	public Date updateDateParsed;
	public Date checkNextDateParsed;
	/**
	 * Null until convertFields runs.
	 */
	public ArrayList<TradeGroup> tradeGroups;
	@FieldMapping(name = "rank", type = MapperType.AttrAsInt)
	public int rank;
	@FieldMapping(name = "nc_rank", type = MapperType.AttrAsInt)
	public int ncRank;
	/**
	 * Starts empty, so the grouping loop can iterate it even if no stores element is mapped.
	 */
	@FieldMapping(clazz = StoreDetail.class, name = "stores", type = MapperType.TagAsList)
	public ArrayList<StoreDetail> stores=new ArrayList<StoreDetail>();

	@Override
	public void convertFields() {
		updateDateParsed=parseDate(updateDate);
		checkNextDateParsed=parseDate(ncCheckNextDate);
		// Rebuilt on every call, so calling convertFields() twice does not duplicate groups.
		tradeGroups=new ArrayList<MemberRank.TradeGroup>();
		// Each store scans all existing groups, making the work quadratic in the store count. Head
		// names must be non-null, or equals throws NullPointerException. For example, stores with
		// head names A, B, A give group A with two members and then group B with one member.
		for(final StoreDetail each:stores) {
			// Stays true only when no existing group already carries this head name.
			boolean added=true;
			for(final TradeGroup oneGroup:tradeGroups) {
				if (oneGroup.tradeName.equals(each.headName)) {
					added=false;
					oneGroup.addMember(each);
				}
			}
			if (added) {
				// The constructor already adds this store as the group's first member.
				final TradeGroup newGroup=new TradeGroup(each);
				tradeGroups.add(newGroup);
			}
		}
	}
	/**
	 * For groups A and B the buffer holds A/B/ and the result is A/B. With no groups the buffer is
	 * empty, lastIndexOf returns -1, and an empty string comes back.
	 */
	public String joinTradeNames() {
		final StringBuffer buffer=new StringBuffer();
		for(final TradeGroup oneGroup:tradeGroups) {
			buffer.append(oneGroup.tradeName);
			buffer.append(PATH_SEPARATOR);
		}
		final String result = buffer.toString();
		final int end = result.lastIndexOf(PATH_SEPARATOR);
		if (end < 0) {
			return result;
		}
		return result.substring(0, end);
	}
	public String ncNextRankName() {
		return rankName(ncNextRank);
	}
	/**
	 * nextRank goes through tierName, so it only gets a label when it equals one of the point
	 * thresholds; ncNextRank goes through rankName instead.
	 */
	public String nextRankName() {
		return tierName(nextRank);
	}
	/**
	 * Stores that share one head name; tradeName is fixed from the first store and never changes
	 * afterwards.
	 */
	public static class TradeGroup implements Serializable {
		public static final long serialVersionUID=1L;
		public String tradeName;
		public ArrayList<StoreDetail> members;
		public TradeGroup(StoreDetail store) {
			this.tradeName = store.headName;
			this.members=new ArrayList<StoreDetail>();
			this.addMember(store);
		}
		public void addMember(StoreDetail store) {
			// Keeps every member's headName equal to tradeName. convertFields calls this only
			// after such a match, so there the exception cannot be thrown.
			if (!tradeName.equals(store.headName)) {
				throw new RuntimeException("Invalid TradeName");
			}
			members.add(store);
		}
	}
}
