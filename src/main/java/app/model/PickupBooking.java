package app.model;

import java.util.ArrayList;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * Pick-up booking at a store: the days and times on offer, or the one already booked.
 */
public class PickupBooking extends ApiResponse {
	public static final long serialVersionUID = 1L;

	@FieldMapping(name = "requestflag", type = MapperType.TextAsBool)
	public boolean booked;

	/**
	 * One PickupDay per <date> tag, each with its own time slots.
	 */
	@FieldMapping(clazz = PickupDay.class, name = "date", type = MapperType.TagAsList)
	public ArrayList<PickupDay> days = new ArrayList<PickupDay>();

	/** "yyyyMMdd" as "yyyy/MM/dd". */
	public String formatDate(String date) {
		// Null or malformed text gives "" rather than null, because parseDate's null goes on to
		// formatDate(Date).
		return formatDate(parseDate(date));
	}

	public static class PickupDay extends ApiResponse {
		public static final long serialVersionUID = 1L;

		/**
		 * Read from an attribute of the <date> tag itself, not from a child.
		 */
		@FieldMapping(name = "requestdate", type = MapperType.AttrAsText)
		public String date;

		// Not "code": the mapper reads a self-closed <timezone> child's attributes again at its end
		// tag, so a shared name takes the last time slot's value.
		@FieldMapping(name = "date_code", type = MapperType.AttrAsText)
		public String dateCode;

		@FieldMapping(clazz = PickupTime.class, name = "timezone", type = MapperType.TagAsList)
		public ArrayList<PickupTime> times = new ArrayList<PickupTime>();
	}

	public static class PickupTime extends ApiResponse {
		public static final long serialVersionUID = 1L;

		@FieldMapping(name = "name", type = MapperType.AttrAsText)
		public String label;

		@FieldMapping(name = "code", type = MapperType.AttrAsText)
		public String timeCode;
	}
}
