/*
 * Mapped slip record carrying store and slip numbers, take and finish date and time text, a status
 * code and several flags. Static helpers turn a status code into a drawable icon, a
 * string-resource label and a done check, and the instance getters apply them to this slip's
 * status. convertFields parses the take and finish date/time pairs into datetime and
 * takeDateParsed and formats both for display. It then sets statusText from Coupon2.keyOf.
 */
package app.model;

import java.util.Date;

import app.annotation.Stamp;
import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class Slip extends ApiResponse {
	public static final long serialVersionUID = 1L;
	public static final int STATUS_NONE = 0;
	public static final int STATUS_RECEIVED = 1;
	@Deprecated
	public static final int STATUS_HOLD = 2;
	public static final int STATUS_GOT = 3;
	@Deprecated
	public static final int STATUS_OLD_FOUR = 4;
	@Deprecated
	public static final int STATUS_OLD_FIVE = 5;
	public static final int STATUS_CANCELED = 6;
	public static final String DATETIME_KEY = "datetime";

	/**
	 * Returns 0 for STATUS_NONE, for the deprecated codes 2, 4 and 5 and for unknown values.
	 * Because 0 is not a valid Android resource id, these statuses have no icon.
	 */
	public static int statusIcon(final int status) {
		if (status == STATUS_NONE) {
			return 0;
		} else if (status == STATUS_RECEIVED) {
			return R.drawable.ic_status_received;
		} else if (status == STATUS_GOT) {
			return R.drawable.ic_status_got;
		} else if (status == STATUS_CANCELED) {
			return R.drawable.ic_status_canceled;
		}
		return 0;
	}
	/**
	 * Unlike statusIcon, this still returns labels for the deprecated codes 2, 4 and 5.
	 * STATUS_NONE and any value outside 0 to 6 get the unknown label.
	 */
	public static int statusLabel(final int status) {
		if (status == STATUS_NONE) {
			return R.string.history_status_unknown;
		}
		else if (status == STATUS_RECEIVED) {
			return R.string.history_status_1;
		}
		else if (status == STATUS_RECEIVED) {
			return R.string.history_status_1;
		}
		else if (status == STATUS_HOLD) {
			return R.string.history_status_2;
		}
		else if (status == STATUS_GOT) {
			return R.string.history_status_3;
		}
		else if (status == STATUS_OLD_FOUR) {
			return R.string.history_status_4;
		}
		else if (status == STATUS_OLD_FIVE) {
			return R.string.history_status_5;
		}
		else if (status == STATUS_CANCELED) {
			return R.string.history_status_6;
		}
		return R.string.history_status_unknown;
	}
	/**
	 * Only 3 (got) and 6 (canceled) count as finished; 1 (received) and the deprecated codes do
	 * not.
	 */
	public static boolean isDone(final int status) {
		return (status == STATUS_GOT || status == STATUS_CANCELED);
	}

	@FieldMapping(name = "head_name", type = MapperType.AttrAsText)
	public String headName;
	@FieldMapping(name = "store_name", type = MapperType.AttrAsText)
	public String storeName;
	@FieldMapping(name = "slipno", type = MapperType.AttrAsText)
	public String slipNo;
	@FieldMapping(name = "takedate", type = MapperType.AttrAsText)
	public String takeDate;
	/**
	 * This default stays if the mapper never sets taketime, so parseDateTime still receives a time
	 * string.
	 */
	@FieldMapping(name = "taketime", type = MapperType.AttrAsText)
	public String takeTime="000000";
	@FieldMapping(name = "finishdate", type = MapperType.AttrAsText)
	public String finishDate;
	@FieldMapping(name = "finishtime", type = MapperType.AttrAsText)
	public String finishTime="000000";
	@FieldMapping(name = "status", type = MapperType.AttrAsInt)
	public int status;
	@FieldMapping(name = "busidate", type = MapperType.AttrAsText)
	public String busiDate;
	@FieldMapping(name = "seqno", type = MapperType.AttrAsText)
	public String seqNo;
	@FieldMapping(name = "slipseqno", type = MapperType.AttrAsText)
	public String slipSeqNo;
	@FieldMapping(name = "ref", type = MapperType.AttrAsBool)
	public boolean refFlag;
	@FieldMapping(name = "reserveflag", type = MapperType.AttrAsBool)
	public boolean reserveFlag;
	@FieldMapping(name = "paymentflag", type = MapperType.AttrAsBool)
	public boolean paymentFlag;
	@FieldMapping(name = "deliveryflag", type = MapperType.AttrAsBool)
	public boolean deliveryFlag;
	@FieldMapping(name = "lockerflag", type = MapperType.AttrAsInt)
	public int lockerFlag;
	@FieldMapping(name = "lockercheck", type = MapperType.AttrAsBool)
	public boolean lockerCheck;
	/**
	 * Display strings derived by convertFields rather than mapped.
	 */
	public String takeDateText;
	/**
	 * convertFields stores the parsed finish date and time here, while the parsed take date and
	 * time goes to datetime.
	 */
	public Date takeDateParsed;
	public String finishDateText;
	public boolean finishCheck;
	public String statusText;
	@FieldMapping(name = "headcode", type = MapperType.AttrAsText)
	public String headCode;
	@FieldMapping(name = "storecode", type = MapperType.AttrAsText)
	public String storeCode;
	/**
	 * Holds the parsed take date and time, assigned inside the formatDateTime call in
	 * convertFields.
	 */
	@Stamp
	public Date datetime;

	@Override
	public void convertFields() {
		// The assignment inside the argument stores the parsed Date and formats it in one
		// expression.
		takeDateText = formatDateTime(datetime = parseDateTime(takeDate, takeTime));
		finishDateText = formatDateTime(takeDateParsed = parseDateTime(finishDate, finishTime));
		// Runs last, so Coupon2.keyOf receives this slip with its dates already derived.
		statusText = computeStatusText();
	}

	/**
	 * Declared final, so subclasses cannot change how the status text is derived.
	 */
	public final String computeStatusText() {
		return Coupon2.keyOf(this);
	}
	/**
	 * Returns the value cached by convertFields, which is null before conversion runs.
	 */
	public String getStatusText() {
		return statusText;
	}
	/**
	 * These instance methods delegate to the static helpers using this slip's status code.
	 */
	public int getStatusIcon() {
		return statusIcon(this.status);
	}
	public int getStatusLabel() {
		return statusLabel(this.status);
	}
	public boolean isDoneStatus() {
		return isDone(this.status);
	}
}
