package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * Registration status of a phone number: 1 registered, 2 expired, 9 call the clerk.
 */
public class StatusResponse extends ApiResponse {
	public static final long serialVersionUID = 1L;

	/**
	 * Only the values 1, 2 and 9 have the meanings listed above.
	 */
	@FieldMapping(name = "status", type = MapperType.TextAsInt)
	public int statusCode;
}
