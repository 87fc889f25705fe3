/*
 * Mapped coupon whose attributes arrive as text, ints and booleans. After mapping, convertFields
 * fills startDate, endDate and startDateVal from the raw date text and then rewrites both date
 * texts in display form.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class Coupon extends ApiResponse {
	public static final long serialVersionUID = 1L;
	/**
	 * Slash-separated year, month and day pattern; convertFields relies on the formatDate helper
	 * rather than naming this constant.
	 */
	public static final String DATE_PATTERN = "yyyy/MM/dd";
	@FieldMapping(name = "start_date", type = MapperType.AttrAsText)
	public String startDateText;
	@FieldMapping(name = "end_date", type = MapperType.AttrAsText)
	public String endDateText;
	@FieldMapping(name = "head_name", type = MapperType.AttrAsText)
	public String headName;
	@FieldMapping(name = "title", type = MapperType.AttrAsText)
	public String title;
	@FieldMapping(name = "image_url", type = MapperType.AttrAsText)
	public String imageUrl;
	@FieldMapping(name = "used_flag", type = MapperType.AttrAsBool)
	public boolean usedFlag;
	@FieldMapping(name = "ref", type = MapperType.AttrAsBool)
	public boolean refFlag;
	@FieldMapping(name = "count", type = MapperType.AttrAsInt)
	public int count;
	@FieldMapping(name = "remaining", type = MapperType.AttrAsInt)
	public int remaining;
	public boolean startDateValid;
	@FieldMapping(name = "headcode", type = MapperType.AttrAsText)
	public String headCode;
	@FieldMapping(name = "couponid", type = MapperType.AttrAsText)
	public String couponId;
	/**
	 * Parses both dates, then overwrites the text fields with the formatted form, so convertFields() is
	 * not safe to run twice on the same object.
	 */
	@Override
	public void convertFields() {
		// Parsing has to come first, because the last two steps replace the raw text that the
		// parse reads.
		startDate = parseDate(startDateText);
		endDate = parseDate(endDateText);
		// Reads the raw text before it is overwritten. A value of 0, or zero-padded text such as
		// 00000000, gives 0; any other integer gives 1; null or non-numeric text throws
		// NumberFormatException.
		startDateVal = (Integer.parseInt(startDateText) == 0 ? 0 : 1);
		startDateText = formatDate(startDate);
		endDateText = formatDate(endDate);
	}
}
