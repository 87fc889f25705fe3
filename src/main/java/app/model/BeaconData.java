package app.model;

/**
 * The beacon state the app saves; it holds nothing of its own yet.
 */
public class BeaconData extends ApiResponse {
	/**
	 * Fixed so saved beacon state still reads back after compatible edits.
	 */
	public static final long serialVersionUID = 1L;
}
