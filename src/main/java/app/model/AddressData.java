/*
 * Holds the zip code and two address lines, each mapped from the text of its element in the reply,
 * with nothing derived after mapping.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * The member's delivery address as the server holds it.
 */
public class AddressData extends ApiResponse {
	public static final long serialVersionUID = 1L;

	@FieldMapping(name = "zip", type = MapperType.TextAsText)
	public String zip;

	@FieldMapping(name = "address1", type = MapperType.TextAsText)
	public String address1;

	@FieldMapping(name = "address2", type = MapperType.TextAsText)
	public String address2;
}
