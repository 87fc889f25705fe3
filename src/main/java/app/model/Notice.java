/*
 * Describes one mapped notice with head and store names, a title, an icon kind and date texts.
 * normalize parses the start and end texts into the inherited date fields, then rewrites the texts
 * from those dates so both hold the same values in the parent's format. read is set only by
 * callers.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class Notice extends ApiResponse{
	public static final long serialVersionUID = 1L;
	
	public static final int KIND_SALE = 1;
	public static final int KIND_NEWS = 2;
	public static final int KIND_ALERT = 3;
	
	public Notice() {
		
	}
	@FieldMapping(name="start_date",type=MapperType.AttrAsText)
	public String startDateText;
	@FieldMapping(name="end_date",type=MapperType.AttrAsText)
	public String endDateText;
	@FieldMapping(name="head_name",type=MapperType.AttrAsText)
	public String headName;
	@FieldMapping(name="store_name",type=MapperType.AttrAsText)
	public String storeName;
	@FieldMapping(name="store_phone",type=MapperType.AttrAsText)
	public String storePhone;
	@FieldMapping(name="title",type=MapperType.AttrAsText)
	public String title;
	@FieldMapping(name="ref",type=MapperType.AttrAsBool)
	public boolean reference;
	@FieldMapping(name="icon",type=MapperType.AttrAsInt)
	public int iconType;
	
	
	public boolean read; //not mapped 
	
	
	@FieldMapping(name="headcode",type=MapperType.AttrAsText)
	public String headCode;
	@FieldMapping(name="infoid",type=MapperType.AttrAsText)
	public String infoId;
	
	/**
	 * Kinds 1, 2 and 3 each pick their own drawable, and any other value, including 0, falls back
	 * to the default drawable.
	 */
	public static int iconForKind(int kind) {
		switch(kind) {
			case KIND_SALE:
				return R.drawable.info_sale;
			case KIND_NEWS:
				return R.drawable.info_news;
			case KIND_ALERT:
				return R.drawable.info_alert;
			default:
				return R.drawable.info_def;
		}
	}
	
	public int getIconResource() {
		return iconForKind(iconType);
	}
	
	@Override
	public void normalize() {
		// The dates are parsed first because formatDate below works from them, and the texts are
		// then overwritten.
		startDate = parseDate(startDateText);
		endDate = parseDate(endDateText);
		
		
		startDateText = formatDate(startDate);
		endDateText = formatDate(endDate);
		
	}

}
