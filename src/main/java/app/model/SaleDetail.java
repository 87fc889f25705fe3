/*
 * Models one sale line of a receipt, mapped attribute by attribute through FieldMapping, with the
 * nested DialogInfo, ImageUrl and DiscountInfo types for its child elements. afterMap turns the
 * raw date and time strings into display text: it overwrites returnDate, finishDate and cancelDate
 * in place, builds finishTimestamp and lockerDateText, and collects the non-blank add-function and
 * discount names into lists. The status helpers hand the status code to static methods on Slip.
 * setEnabled and setPending change two state flags that start as true and false.
 */
package app.model;

import java.util.ArrayList;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/** 商品情報 */
public class SaleDetail extends ApiResponse
{
	public static final long serialVersionUID = 1L;

	/** 商品種別 1 */
	public static final int ITEM_TYPE_A = 0x01;
	/** 商品種別 2 */
	public static final int ITEM_TYPE_B = 0x02;
	/** 商品種別 3 */
	public static final int ITEM_TYPE_C = 0x03;

	/** 行番号 */
	@FieldMapping(name = "lineno", type = MapperType.AttrAsInt)
	public int lineNo;

	/** ISBNダミー欄｜未使用 */
	@FieldMapping(name = "tagno", type = MapperType.AttrAsText)
	public String tagNo;

	/** 処理区分 */
	@FieldMapping(name = "status", type = MapperType.AttrAsInt)
	public int status;

	/** 商品種別フラグ */
	@FieldMapping(name = "itemtypeflag", type = MapperType.AttrAsInt)
	public int itemTypeFlag;

	/** 返却フラグ */
	@FieldMapping(name = "returngoodsflag", type = MapperType.AttrAsBool)
	public boolean returnGoodsFlag;

	/** マルチ文字名 */
	@FieldMapping(name = "multicharname", type = MapperType.AttrAsText)
	public String multiCharName;

	/** 取り置き表示フラグ */
	@FieldMapping(name = "outorderflag", type = MapperType.AttrAsBool)
	public boolean outOrderFlag;

	/** 取り置き用の金額 */
	@FieldMapping(name = "outordersum", type = MapperType.AttrAsInt)
	public int outOrderSum;

	/** 取り置き固定フラグ */
	@FieldMapping(name = "outorderfix", type = MapperType.AttrAsBool)
	public boolean outOrderFix;

	/** 返品済フラグ */
	@FieldMapping(name = "returnflag", type = MapperType.AttrAsBool)
	public boolean returnFlag;

	/** 元価格 */
	@FieldMapping(name = "originalprice", type = MapperType.AttrAsInt)
	public int originalPrice;

	/** 価格文字列 */
	@FieldMapping(name = "pricestring", type = MapperType.AttrAsText)
	public String priceString;

	/** 返品日付 */
	@FieldMapping(name = "returndate", type = MapperType.AttrAsText)
	public String returnDate;

	/** 処理日付 */
	@FieldMapping(name = "finishdate", type = MapperType.AttrAsText)
	public String finishDate;

	/** 処理時刻 */
	@FieldMapping(name = "finishtime", type = MapperType.AttrAsText)
	public String finishTime;

	/** 点数 */
	@FieldMapping(name = "itemtagcount", type = MapperType.AttrAsInt)
	public int itemTagCount;

	/** 値引 */
	@FieldMapping(clazz = DiscountInfo.class, name = "discount", type = MapperType.TagAsClass)
	public DiscountInfo discount;

	/** 取消日付 */
	@FieldMapping(name = "canceldate", type = MapperType.AttrAsText)
	public String cancelDate;

	/** 取り置き連携フラグ */
	@FieldMapping(name = "reserveflag", type = MapperType.AttrAsBool)
	public boolean reserveFlag;

	/** デリバリーフラグ */
	@FieldMapping(name = "deliveryflag", type = MapperType.AttrAsBool)
	public boolean deliveryFlag;

	/** ロッカー連携フラグ */
	@FieldMapping(name = "lockerflag", type = MapperType.AttrAsInt)
	public int lockerFlag;

	/** ベンダーロッカー連携フラグ */
	@FieldMapping(name = "lockercheck", type = MapperType.AttrAsBool)
	public boolean lockerCheck;

	/** ロッカー予約日時 */
	@FieldMapping(name = "lockerdate", type = MapperType.AttrAsText)
	public String lockerDate;

	/** ロッカー予約日付（表示用） */
	public String lockerDateText;

	/** 明細ダイアログを表示ための情報 */
	@FieldMapping(clazz = DialogInfo.class, name = "bodyinfo", type = MapperType.TagAsClass)
	public DialogInfo bodyInfo;

	/**
	 * The nine addFunctionName fields are read one by one, and afterMap gathers them, blanks
	 * dropped, into addFunctionNames.
	 */
	@FieldMapping(name = "addfunctionname1", type = MapperType.AttrAsText)
	public String addFunctionName1;

	@FieldMapping(name = "addfunctionname2", type = MapperType.AttrAsText)
	public String addFunctionName2;

	@FieldMapping(name = "addfunctionname3", type = MapperType.AttrAsText)
	public String addFunctionName3;

	@FieldMapping(name = "addfunctionname4", type = MapperType.AttrAsText)
	public String addFunctionName4;

	@FieldMapping(name = "addfunctionname5", type = MapperType.AttrAsText)
	public String addFunctionName5;

	@FieldMapping(name = "addfunctionname6", type = MapperType.AttrAsText)
	public String addFunctionName6;

	@FieldMapping(name = "addfunctionname7", type = MapperType.AttrAsText)
	public String addFunctionName7;

	@FieldMapping(name = "addfunctionname8", type = MapperType.AttrAsText)
	public String addFunctionName8;

	@FieldMapping(name = "addfunctionname9", type = MapperType.AttrAsText)
	public String addFunctionName9;

	/**
	 * Built in afterMap from addFunctionName1 to addFunctionName9 in number order, keeping only
	 * non-blank names. For example, if only names 2 and 5 are set, it holds those two with name 2
	 * first.
	 */
	public ArrayList<String> addFunctionNames;

	/**
	 * Built in afterMap from the DiscountInfo names in the order bargain, discount, reduction. It
	 * is empty when discount is null.
	 */
	public ArrayList<String> discountNames;

	/**
	 * finishDate and finishTime combined and formatted, or the date alone when the time is 000000
	 * or formatting the pair gives null.
	 */
	public String finishTimestamp;

	/**
	 * Changed only through setPending and setEnabled in this file. A line starts as not pending
	 * and enabled.
	 */
	public boolean pending;
	public boolean enabled = true;

	@Override
	public void afterMap()
	{
		// 時刻が無い（000000）場合は日付のみで表示する
		finishTimestamp = formatDateTime(parseDateTime(finishDate, finishTime));
		// finishTime is read only when a timestamp was built, because the null test
		// short-circuits. finishDate must still hold its raw value here, since the steps below
		// overwrite it with formatted text.
		if (finishTimestamp == null || finishTime.equals("000000"))
			finishTimestamp = formatDate(parseDate(finishDate));

		// These three fields are replaced by their formatted form, so after afterMap they hold
		// display text instead of the mapped value.
		returnDate = formatDate(parseDate(returnDate));
		finishDate = formatDate(parseDate(finishDate));
		cancelDate = formatDate(parseDate(cancelDate));

		// lockerDate keeps its mapped value; only the display copy is formatted.
		lockerDateText = formatDate(parseDate(lockerDate));

		// A new list is made on each call, so names from an earlier call are not carried over.
		addFunctionNames = new ArrayList<String>();
		if (!isBlank(addFunctionName1))
			addFunctionNames.add(addFunctionName1);
		if (!isBlank(addFunctionName2))
			addFunctionNames.add(addFunctionName2);
		if (!isBlank(addFunctionName3))
			addFunctionNames.add(addFunctionName3);
		if (!isBlank(addFunctionName4))
			addFunctionNames.add(addFunctionName4);
		if (!isBlank(addFunctionName5))
			addFunctionNames.add(addFunctionName5);
		if (!isBlank(addFunctionName6))
			addFunctionNames.add(addFunctionName6);
		if (!isBlank(addFunctionName7))
			addFunctionNames.add(addFunctionName7);
		if (!isBlank(addFunctionName8))
			addFunctionNames.add(addFunctionName8);
		if (!isBlank(addFunctionName9))
			addFunctionNames.add(addFunctionName9);

		// Created before the null check below, so discountNames is a list, not null, even when
		// there is no discount element.
		discountNames = new ArrayList<String>();
		// A line with no discount element has no discount names.
		if (discount == null)
			return;
		// The null test guards the isBlank call. The order of the three checks sets the list
		// order, with the bargain name first.
		if (discount.bargainName != null)
			if (!isBlank(discount.bargainName))
				discountNames.add(discount.bargainName);

		if (discount.discountName != null)
			if (!isBlank(discount.discountName))
				discountNames.add(discount.discountName);

		if (discount.reductionName != null)
			if (!isBlank(discount.reductionName))
				discountNames.add(discount.reductionName);
	}

	/** イメージURL */
	public static class ImageUrl extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		@FieldMapping(name = "url", type = MapperType.AttrAsText)
		public String url;

		@Override
		public void afterMap()
		{
		}
	}

	/** ダイアログ情報モデル */
	public static class DialogInfo extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** ダイアログに表示するテキスト */
		@FieldMapping(name = "message", type = MapperType.TextAsText)
		public String message;

		/** ボタン種類 */
		@FieldMapping(name = "info_button_type", type = MapperType.AttrAsInt)
		public int infoButtonType;

		/** 価格情報 */
		@FieldMapping(name = "info_price", type = MapperType.AttrAsText)
		public String infoPrice;

		/** ダイアログの詳細ボタンのラベル */
		@FieldMapping(name = "info_button_name", type = MapperType.AttrAsText)
		public String infoButtonName;

		/** ダイアログのOKボタンのラベル */
		@FieldMapping(name = "ok_button_name", type = MapperType.AttrAsText)
		public String okButtonName;

		/** ダイアログのキャンセルボタンのラベル */
		@FieldMapping(name = "cancel_button_name", type = MapperType.AttrAsText)
		public String cancelButtonName;

		/** イメージURLリスト */
		@FieldMapping(clazz = ImageUrl.class, name = "bodyimage", type = MapperType.TagAsList)
		public ArrayList<ImageUrl> bodyImages;

		/**
		 * message comes from element text, while the button labels, price and button type come
		 * from attributes. bodyImages is null unless it is assigned.
		 */
		@Override
		public void afterMap()
		{
		}
	}

	/** 商品情報における値引情報モデル */
	public static class DiscountInfo extends ApiResponse
	{
		public static final long serialVersionUID = 1L;

		/** 商品値引の発動時に表示する内容 */
		@FieldMapping(name = "discountname", type = MapperType.AttrAsText)
		public String discountName;

		/** バーゲン発動時に表示する名称 */
		@FieldMapping(name = "bargainname", type = MapperType.AttrAsText)
		public String bargainName;

		/** 割引券発動時に表示する名称 */
		@FieldMapping(name = "reductionname", type = MapperType.AttrAsText)
		public String reductionName;

		/**
		 * The names stay as mapped. SaleDetail.afterMap skips null and blank ones when it builds
		 * discountNames.
		 */
		@Override
		public void afterMap()
		{
		}
	}

	public int getStatusCount()
	{
		// Hands the status code to Slip.statusIcon unchanged. What each status value means is
		// decided there and in the two helpers below.
		return Slip.statusIcon(status);
	}

	public int getStatusTotal()
	{
		return Slip.statusLabel(status);
	}

	public boolean isStatusFlagged()
	{
		return Slip.isDone(status);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void setPending(boolean pending)
	{
		this.pending = pending;
	}
}
