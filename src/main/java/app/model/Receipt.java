/*
 * Models a receipt response as a tree of mapped objects: the Receipt carries icon flags, slip
 * identifiers, points and the sale_body line list, and each nested element maps into one of the
 * static nested classes declared here. Every class extends ApiResponse and names its source data
 * with FieldMapping, where the MapperType tells whether a value comes from element text, an
 * attribute, a child element or a list of repeated children. Most afterMap overrides do nothing,
 * but RequestCount and ReserveDate use theirs to turn a mapped date string into a Date.
 */
package app.model;

import java.util.ArrayList;
import java.util.Date;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * 領収書.
 */
public class Receipt extends ApiResponse
{
	public static final long serialVersionUID = 1L;

	/** 請求ｱｲｺﾝﾌﾗｸﾞ */
	@FieldMapping(name = "receivableiconflag", type = MapperType.TextAsBool)
	public boolean receivableIconFlag;

	/** 取り置きｱｲｺﾝﾌﾗｸﾞ */
	@FieldMapping(name = "outordericonflag", type = MapperType.TextAsBool)
	public boolean outOrderIconFlag;

	/** 掛けｱｲｺﾝﾌﾗｸﾞ */
	@FieldMapping(name = "onaccounticonflag", type = MapperType.TextAsBool)
	public boolean onAccountIconFlag;

	/**
	 * Mapped from the text of the paymenticonflag element as a boolean, in the same way as the
	 * three icon flags above.
	 */
	@FieldMapping(name = "paymenticonflag", type = MapperType.TextAsBool)
	public boolean paymentIconFlag;

	/** 伝票番号 */
	@FieldMapping(name = "invoice", type = MapperType.AttrAsText)
	public String invoice;

	/** 店舗の電話番号 */
	@FieldMapping(name = "store_phone", type = MapperType.AttrAsText)
	public String storePhone;

	/** バーコード */
	@FieldMapping(name = "barcode", type = MapperType.AttrAsText)
	public String barcode;

	/** 集計情報 */
	@FieldMapping(clazz = TotalInfo.class, name = "total", type = MapperType.TagAsClass)
	public TotalInfo total;

	/** 請求情報 */
	@FieldMapping(clazz = ReceivableInfo.class, name = "receivable", type = MapperType.TagAsClass)
	public ReceivableInfo receivable;

	/** 取り置き情報 */
	@FieldMapping(clazz = ReserveInfo.class, name = "reserve", type = MapperType.TagAsClass)
	public ReserveInfo reserve;

	/** 税情報 */
	@FieldMapping(clazz = TaxInfo.class, name = "taxinfo", type = MapperType.TagAsClass)
	public TaxInfo taxInfo;

	/** 決済情報 */
	@FieldMapping(clazz = PaymentInfo.class, name = "payment", type = MapperType.TagAsClass)
	public PaymentInfo payment;

	/** スマートロッカー情報 */
	@FieldMapping(clazz = LockerInfo.class, name = "locker", type = MapperType.TagAsClass)
	public LockerInfo locker;

	/** 獲得ポイント */
	@FieldMapping(name = "getpoint", type = MapperType.TextAsInt)
	public int getPoint;

	/** 利用ポイント */
	@FieldMapping(name = "acquiredpoint", type = MapperType.TextAsInt)
	public int acquiredPoint;

	/** 商品情報 */
	@FieldMapping(clazz = SaleDetail.class, name = "sale_body", type = MapperType.TagAsList)
	public ArrayList<SaleDetail> saleBody = new ArrayList<SaleDetail>();

	/**
	 * Returns an empty receipt: saleBody is an empty list, every nested info object is null, every
	 * flag is false and both point counts are zero.
	 */
	public static Receipt create()
	{
		return new Receipt();
	}

	/**
	 * Leaves every field as mapped. Date conversion is done only in the afterMap of the nested
	 * classes.
	 */
	@Override
	public void afterMap()
	{
	}

	/** 
	 * 店舗の電話番号が未取得かどうか
	 * 
	 * @return 電話番号が null または空の場合true、そうでない場合false
	 */
	public boolean isStorePhoneEmpty()
	{
		// The null test comes first, so equals is never called on a null string. A string of
		// spaces counts as not empty.
		return (storePhone == null || storePhone.equals(""));
	}

	/**
	 * One stored-count entry under a locker. The date arrives as text, and count is kept as the
	 * raw attribute string, not as a number.
	 */
	public static class RequestCount extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** 保管日時 */
		@FieldMapping(name = "requestdate", type = MapperType.AttrAsText)
		public String requestDateText;
		/**
		 * Not mapped: afterMap fills it from requestDateText, so it stays null until afterMap
		 * runs.
		 */
		public Date requestDate;

		/** 保管数 */
		@FieldMapping(name = "count", type = MapperType.AttrAsText)
		public String count;

		@Override
		public void afterMap()
		{
			// Converts the mapped text with the inherited parseDate. The text field is kept as it
			// was received.
			requestDate = parseDate(requestDateText);
		}
	}

	/**
	 * Locker details on the receipt. dates holds one RequestCount for each date child and has no
	 * initializer, so it is null unless assigned. maxItemQty is kept as text.
	 */
	public static class LockerInfo extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** メッセージ */
		@FieldMapping(name = "message", type = MapperType.AttrAsText)
		public String message;

		/** 保管データの日時 */
		@FieldMapping(name = "endtime", type = MapperType.AttrAsText)
		public String endTime;

		/** 保管データ数 */
		@FieldMapping(clazz = RequestCount.class, name = "date", type = MapperType.TagAsList)
		public ArrayList<RequestCount> dates;

		/** ロッカーの表示フラグ */
		@FieldMapping(name = "visibleflag", type = MapperType.AttrAsBool)
		public boolean visible;

		/** MAX保存数 */
		@FieldMapping(name = "maxitemqty", type = MapperType.AttrAsText)
		public String maxItemQty;

		@Override
		public void afterMap()
		{
		}
	}

	/**
	 * A generic name and value attribute pair, used as the element type of PaymentInfo.params.
	 */
	public static class NameValue extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** 項目名 */
		@FieldMapping(name = "name", type = MapperType.AttrAsText)
		public String name;

		/** 内容 */
		@FieldMapping(name = "value", type = MapperType.AttrAsText)
		public String value;

		@Override
		public void afterMap()
		{
		}
	}

	/** クレジット決済のような外部からの決済にかかるパラメータ欄モデル */
	public static class PaymentInfo extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** クレジット種類 */
		@FieldMapping(name = "creditkind", type = MapperType.AttrAsText)
		public String creditKind;

		/** ポイント利用すべきか */
		@FieldMapping(name = "pointpaymentflag", type = MapperType.AttrAsBool)
		public boolean pointPayment;

		/** ポイントのデフォルトを利用するか */
		@FieldMapping(name = "pointdefaultflag", type = MapperType.AttrAsBool)
		public boolean pointDefault;

		/** 決済パラメータ */
		@FieldMapping(clazz = NameValue.class, name = "params", type = MapperType.TagAsList)
		public ArrayList<NameValue> params;

		/**
		 * Leaves the mapped values as they are. params has no initializer, so it is null unless
		 * the mapper assigns it.
		 */
		@Override
		public void afterMap()
		{
		}
	}

	/**
	 * One tax-rate bucket: taxDivi identifies the bucket, and taxSum and saleSum are the
	 * whole-number tax and pre-tax amounts for that bucket.
	 */
	public static class TaxItem extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** 税率区分 */
		@FieldMapping(name = "taxdivi", type = MapperType.AttrAsInt)
		public int taxDivi;

		/** 税率 */
		@FieldMapping(name = "taxrate", type = MapperType.AttrAsInt)
		public int taxRate;

		/** 税率区分ごとの税額 */
		@FieldMapping(name = "taxsum", type = MapperType.AttrAsInt)
		public int taxSum;

		/** 税抜き金額 */
		@FieldMapping(name = "salesum", type = MapperType.AttrAsInt)
		public int saleSum;

		@Override
		public void afterMap()
		{
		}
	}

	public static class TaxInfo extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** 消費税総額（表示専用） */
		@FieldMapping(name = "message", type = MapperType.AttrAsText)
		public String message;

		/** 税率区分情報 */
		@FieldMapping(clazz = TaxItem.class, name = "taxitem", type = MapperType.TagAsList)
		public ArrayList<TaxItem> taxItems;

		/**
		 * Nothing is derived here. taxItems has no initializer, so code reading it has to allow
		 * for null.
		 */
		@Override
		public void afterMap()
		{
		}
	}

	/** 取り置き時間モデル */
	public static class ReserveTime extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** 取り置き項目文字列 */
		@FieldMapping(name = "value", type = MapperType.AttrAsText)
		public String value;

		@Override
		public void afterMap()
		{
		}
	}

	/** 取り置き日付モデル */
	public static class ReserveDate extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** 引取終了日時 */
		@FieldMapping(name = "endtime", type = MapperType.AttrAsText)
		public String endTime;

		/** 引取時間リスト */
		@FieldMapping(clazz = ReserveTime.class, name = "reserve_time", type = MapperType.TagAsList)
		public ArrayList<ReserveTime> reserveTimes;

		/** 引取開始日時 */
		@FieldMapping(name = "starttime", type = MapperType.AttrAsText)
		public String startTime;

		/** 引取日付 */
		@FieldMapping(name = "requestdate", type = MapperType.AttrAsText)
		public String requestDateText;
		/**
		 * Not mapped: set from requestDateText in afterMap.
		 */
		public Date requestDate;

		/** デフォルトで選択しておく日時のインデックス */
		public int slotIndex;

		/** ツマミの移動量 */
		public int slotCount;

		/** 引取開始日時 */
		public int slotStart;

		/** 引取終了日時 */
		public int slotEnd;

		@Override
		public void afterMap()
		{
			// Only requestDate is derived here. The four slot fields are left at zero for callers
			// to set.
			requestDate = parseDate(requestDateText);
		}
	}

	/** 取り置き情報モデル */
	public static class ReserveInfo extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** 取り置き連携フラグ */
		@FieldMapping(name = "reserveflag", type = MapperType.AttrAsBool)
		public boolean reserveFlag;

		/** バッファ時間 */
		@FieldMapping(name = "buffertime", type = MapperType.AttrAsInt)
		public int bufferTime;

		/** 取り置き表示フラグ */
		@FieldMapping(name = "visibleflag", type = MapperType.AttrAsBool)
		public boolean visible;

		/** 引取日リスト */
		@FieldMapping(clazz = ReserveDate.class, name = "reserve_date", type = MapperType.TagAsList)
		public ArrayList<ReserveDate> reserveDates;

		/**
		 * Leaves the values as mapped. reserveDates is null unless assigned, and each ReserveDate
		 * in it parses its own date.
		 */
		@Override
		public void afterMap()
		{
		}
	}

	/** 請求情報モデル */
	public static class ReceivableInfo extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** メッセージ */
		@FieldMapping(name = "message", type = MapperType.AttrAsText)
		public String message;

		/** ﾚｼｰﾄ請求/掛け残金額 */
		@FieldMapping(name = "receivablerest", type = MapperType.AttrAsInt)
		public int receivableRest = Integer.MAX_VALUE;

		/** 掛け残金額 */
		@FieldMapping(name = "onaccountrest", type = MapperType.AttrAsInt)
		public int onAccountRest = Integer.MAX_VALUE;

		/**
		 * Nothing is derived here. receivableRest and onAccountRest start at Integer.MAX_VALUE, so
		 * a value the mapper does not assign stays at Integer.MAX_VALUE rather than 0.
		 */
		@Override
		public void afterMap()
		{
		}
	}

	/** 証拠金情報 */
	public static class AccountSum extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** 証拠金名称 */
		@FieldMapping(name = "sumname", type = MapperType.AttrAsText)
		public String sumName;

		/** 証拠金データ */
		@FieldMapping(name = "sumvalue", type = MapperType.AttrAsInt)
		public int sumValue;

		/**
		 * Leaves the name and amount as mapped. Each AccountSum is one entry in
		 * TotalInfo.accountSums.
		 */
		@Override
		public void afterMap()
		{
		}
	}

	/** 集計情報モデル */
	public static class TotalInfo extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** メッセージ */
		@FieldMapping(name = "message", type = MapperType.AttrAsText)
		public String message;

		/** 商品点数 */
		@FieldMapping(name = "detailcounts", type = MapperType.AttrAsInt)
		public int detailCounts;

		/** 値引額 */
		@FieldMapping(name = "discsum", type = MapperType.AttrAsInt)
		public int discSum;

		/** 内税金額 */
		@FieldMapping(name = "intaxsum", type = MapperType.AttrAsInt)
		public int inTaxSum;

		/** 外税金額 */
		@FieldMapping(name = "extaxsum", type = MapperType.AttrAsInt)
		public int exTaxSum;

		/** 特売値引額 */
		@FieldMapping(name = "oddsdiscsum", type = MapperType.AttrAsInt)
		public int oddsDiscSum;

		/** 掛け残金額 */
		@FieldMapping(name = "onaccountsum1", type = MapperType.AttrAsInt)
		public int onAccountSum;

		/** 合計金額 */
		@FieldMapping(name = "totalsum", type = MapperType.AttrAsInt)
		public int totalSum;

		/** 現金券1金額(割引券1) */
		@FieldMapping(name = "cashticket1", type = MapperType.AttrAsInt)
		public int cashTicket1;

		/** 現金券2金額(割引券2) */
		@FieldMapping(name = "cashticket2", type = MapperType.AttrAsInt)
		public int cashTicket2;

		/** 現金券3金額(割引券3) */
		@FieldMapping(name = "cashticket3", type = MapperType.AttrAsInt)
		public int cashTicket3;

		/** 現金券4金額(割引券4) */
		@FieldMapping(name = "cashticket4", type = MapperType.AttrAsInt)
		public int cashTicket4;

		/** 現金券5金額(割引券5) */
		@FieldMapping(name = "cashticket5", type = MapperType.AttrAsInt)
		public int cashTicket5;

		/** 現金券名称1(割引券名称1) */
		@FieldMapping(name = "cashticketname1", type = MapperType.AttrAsText)
		public String cashTicketName1;

		/** 現金券名称2(割引券名称2) */
		@FieldMapping(name = "cashticketname2", type = MapperType.AttrAsText)
		public String cashTicketName2;

		/** 現金券名称3(割引券名称3) */
		@FieldMapping(name = "cashticketname3", type = MapperType.AttrAsText)
		public String cashTicketName3;

		/** 現金券名称4(割引券名称4) */
		@FieldMapping(name = "cashticketname4", type = MapperType.AttrAsText)
		public String cashTicketName4;

		/** 現金券名称5(割引券名称5) */
		@FieldMapping(name = "cashticketname5", type = MapperType.AttrAsText)
		public String cashTicketName5;

		/** 現金計 */
		@FieldMapping(name = "cashsum", type = MapperType.AttrAsInt)
		public int cashSum;

		/** 小計金額 */
		@FieldMapping(name = "subtotalsum", type = MapperType.AttrAsInt)
		public int subtotalSum;

		/** お釣り金額 */
		@FieldMapping(name = "change", type = MapperType.AttrAsInt)
		public int change;

		/** 証拠金情報 */
		@FieldMapping(clazz = AccountSum.class, name = "accountsum", type = MapperType.TagAsList)
		public ArrayList<AccountSum> accountSums;

		/**
		 * Leaves the totals as mapped. The five cash tickets are paired by number, cashTicketN
		 * with cashTicketNameN, and accountSums is null unless it is assigned.
		 */
		@Override
		public void afterMap()
		{
		}
	}
}
