/*
 * Represents one coupon that the field mapper can fill, or that can be rebuilt from a comma-joined
 * record; toRecord turns it back into such a record. The key helpers build lookup strings from the
 * type, head, store and ticket codes. normalize puts the nullMark in blank optional fields so
 * records stay parseable. Setting checked or used also passes the coupon to the application's
 * update helper, so callers should use the setters rather than write those fields.
 */
package app.model;

import java.util.StringTokenizer;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class Coupon2 extends ApiResponse {
	public static final long serialVersionUID = 1L;
	
	public boolean isChecked() {
		return checked;
	}

	public boolean isUsed() {
		return used;
	}
	
	/**
	 * The short key uses the nullMark for the store part: for example, (2, "H1", "T9") gives
	 * "2,H1,*,T9".
	 */
	public static String formatShortKey(int ticketType, String headCode, String ticketId) {
		return formatKey(ticketType, headCode, null, ticketId);
	}
	
	public static String formatKey(int ticketType, String headCode, String storeCode, String ticketId) {
		StringBuffer key = new StringBuffer();
		if(storeCode==null) {
			storeCode = Coupon2.nullMark;
		}
		key.append(ticketType).append(Coupon2.delimiter).
		append(headCode).append(Coupon2.delimiter).
		append(storeCode).append(Coupon2.delimiter).
		append(ticketId);
		return key.toString();
	}
	
	/**
	 * Always writes 1 as the leading part, whatever the coupon's ticketType, then six more parts.
	 * A null storeCode becomes the nullMark, while other nulls are appended as the text "null".
	 */
	public static String formatFullKey(String headCode, String storeCode, String ticketId, String busiDate, String seqNo, String slipSeqNo) {
		StringBuffer key = new StringBuffer();
		if(storeCode==null) {
			storeCode = Coupon2.nullMark;
		}
		key.append(1).append(Coupon2.delimiter).
		append(headCode).append(Coupon2.delimiter).
		append(storeCode).append(Coupon2.delimiter).
		append(ticketId).append(Coupon2.delimiter).
		append(busiDate).append(Coupon2.delimiter).
		append(seqNo).append(Coupon2.delimiter).
		append(slipSeqNo);
		return key.toString();
	}
	
	/**
	 * The slip's slipNo fills the ticket-id position, so a slip and a coupon with matching codes
	 * produce equal full keys.
	 */
	public static String keyOf(Slip s) {
		return formatFullKey(s.headCode, s.storeCode, s.slipNo, s.busiDate, s.seqNo, s.slipSeqNo);
	}
	
	/**
	 * StringTokenizer never returns empty tokens, so an empty field in toRecord output would shift
	 * every later value. Filling blanks with the nullMark keeps the ten-token layout, but only for
	 * these four fields.
	 */
	@Override
	public void normalize() {
		if(storeCode==null || storeCode.equals("")) {
			storeCode = Coupon2.nullMark;
		}
		if(businessDate==null || businessDate.equals("")) {
			businessDate = Coupon2.nullMark;
		}
		if(seqNo==null || seqNo.equals("")) {
			seqNo = Coupon2.nullMark;
		}
		if(slipSeqNo==null || slipSeqNo.equals("")) {
			slipSeqNo = Coupon2.nullMark;
		}
	}
	
	public long getExpirationTime() {
		return parseExpirationDate(expiration).getTime();
	}
	
	public String getKey() {
		return Coupon2.formatKey(ticketType, headCode, storeCode, ticketId);
	}
	
	public String getFullKey() {
		return Coupon2.formatFullKey(headCode, storeCode, ticketId, businessDate, seqNo, slipSeqNo);
	}
	
	/**
	 * The order of these ten fields must match the order the record constructor reads them in, so
	 * changing one side alone breaks parsing of stored records.
	 */
	public String toRecord() {
		StringBuffer record = new StringBuffer();
		
		record.append(ticketType).append(Coupon2.delimiter).
			append(headCode).append(Coupon2.delimiter).
			append(storeCode).append(Coupon2.delimiter).
			append(ticketId).append(Coupon2.delimiter).
			append(expiration).append(Coupon2.delimiter).
			append(businessDate).append(Coupon2.delimiter).
			append(seqNo).append(Coupon2.delimiter).
			append(slipSeqNo).append(Coupon2.delimiter).
			append(checked).append(Coupon2.delimiter).
			append(used);
		return record.toString();
	}
	
	// parses a record in the layout written by toRecord(); a malformed record leaves type 0
	public Coupon2(String record) {
		// Any exception, such as too few tokens or a non-numeric type, lands in the catch. Fields
		// read before the failure keep their parsed values.
		try {
			StringTokenizer tk = new StringTokenizer(record,Coupon2.delimiter);
			ticketType = Integer.parseInt(tk.nextToken());
			headCode = tk.nextToken();
			storeCode = tk.nextToken();
			ticketId = tk.nextToken();
			expiration = tk.nextToken();
			businessDate = tk.nextToken();
			seqNo = tk.nextToken();
			slipSeqNo = tk.nextToken();
			checked = Boolean.parseBoolean(tk.nextToken()); 
			used = Boolean.parseBoolean(tk.nextToken()); 
		}catch(Exception e) {
			ticketType = 0;
		}
	}
	
	public Coupon2() {
		
	}
	
	/**
	 * Key building, toRecord and parsing all use this value, so a field containing it would split
	 * into extra tokens.
	 */
	public static String delimiter = ",";
	
	public static String nullMark = "*";
	
	@Override
	public String toString() {
		return "Type: "+ticketType+" ID:"+ticketId+" expiration:"+expiration;
	}
	
	
	/**
	 * enableEntry is called for both true and false, after the field is updated; setUsed likewise
	 * always calls disableEntry.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		CLApplication.instance.getUpdateHelper().enableEntry(this);
	}
	
	public void setUsed(boolean used) {
		this.used = used;
		CLApplication.instance.getUpdateHelper().disableEntry(this);	
	}


	@FieldMapping(name="type",type=MapperType.AttrAsInt)
	public int ticketType;
	@FieldMapping(name="headcode",type=MapperType.AttrAsText)
	public String headCode;
	@FieldMapping(name="storecode",type=MapperType.AttrAsText)
	public String storeCode;
	@FieldMapping(name="id",type=MapperType.AttrAsText)
	public String ticketId;
	@FieldMapping(name="expiration",type=MapperType.AttrAsText)
	public String expiration;
	@FieldMapping(name="busidate",type=MapperType.AttrAsText)
	public String businessDate;
	@FieldMapping(name="seqno",type=MapperType.AttrAsText)
	public String seqNo;
	@FieldMapping(name="slipseqno",type=MapperType.AttrAsText)
	public String slipSeqNo;
	
	/**
	 * checked and used carry no mapping, so they survive only through toRecord records or the
	 * setters.
	 */
	public boolean checked;
	public boolean used;
}
