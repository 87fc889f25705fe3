package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * Reply to a confirmation code: 0 accepted, 1 wrong code, 2 expired; with the account it opened.
 */
public class AuthResponse extends ApiResponse {
	public static final long serialVersionUID = 1L;

	/**
	 * The int default 0 is also the accepted code, so a reply that leaves this unset reads as
	 * accepted.
	 */
	@FieldMapping(name = "status", type = MapperType.TextAsInt)
	public int resultCode;

	@FieldMapping(name = "accountid", type = MapperType.TextAsText)
	public String userId;

	/** The incorporate id the next login sends. */
	@FieldMapping(name = "incorporateid", type = MapperType.TextAsText)
	public String authToken;
}
