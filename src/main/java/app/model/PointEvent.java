/*
 * Mapped point event whose fields come from child element text rather than attributes, as in
 * Coupon. The fields include names, a title, text, html, an image URL, a barcode and three integer
 * counts. After mapping, convertFields fills startDate and endDate from the raw date text and then
 * swaps that text for its display form.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class PointEvent extends ApiResponse {
	public static final long serialVersionUID = 1L;
	@FieldMapping(name = "head_name", type = MapperType.TextAsText)
	public String headName;
	@FieldMapping(name = "store_name", type = MapperType.TextAsText)
	public String storeName;
	@FieldMapping(name = "start_date", type = MapperType.TextAsText)
	public String startDateText;
	@FieldMapping(name = "end_date", type = MapperType.TextAsText)
	public String endDateText;
	@FieldMapping(name = "title", type = MapperType.TextAsText)
	public String title;
	@FieldMapping(name = "text", type = MapperType.TextAsText)
	public String text;
	@FieldMapping(name = "html", type = MapperType.TextAsText)
	public String html;
	@FieldMapping(name = "image_url", type = MapperType.TextAsText)
	public String imageUrl;
	@FieldMapping(name = "couponbarcode", type = MapperType.TextAsText)
	public String couponBarcode;
	@FieldMapping(name = "count", type = MapperType.TextAsInt)
	public int count;
	@FieldMapping(name = "getpoint", type = MapperType.TextAsInt)
	public int getPoint;
	@FieldMapping(name = "acquiredpoint", type = MapperType.TextAsInt)
	public int acquiredPoint;

	/**
	 * Replaces the raw date text with the formatted text after parsing, so repeating convertFields()
	 * would parse already formatted values.
	 */
	@Override
	public void convertFields() {
		// parseDate returns null for null or unparseable text, leaving the matching Date null.
		startDate = parseDate(startDateText);
		endDate = parseDate(endDateText);
		// A date that failed to parse is formatted from null here, and the raw text is not kept
		// anywhere.
		startDateText = formatDate(startDate);
		endDateText = formatDate(endDate);
	}
}
