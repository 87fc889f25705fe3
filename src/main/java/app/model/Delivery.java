/*
 * Mapped delivery response with a text field, a request flag and a nested delivery_item element
 * holding a list of item details. It also carries a list of dates, each with its own list of time
 * slots. Only the nested types derive values: DeliveryDate parses its requestdate into date.
 * DeliveryDetail builds display text from its delivery date and time, falling back to the date
 * alone.
 */
package app.model;

import java.util.ArrayList;
import java.util.Date;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class Delivery extends ApiResponse {
	public static final long serialVersionUID = 1L;
	/** <delivery_item_text/> */
	@FieldMapping(name = "delivery_item_text", type = MapperType.TextAsText)
	public String deliveryItemText;

	/** <requestflag/> */
	@FieldMapping(name = "requestflag", type = MapperType.TextAsInt)
	public int requestFlag;

	/** <delivery_item/> */
	@FieldMapping(clazz = DeliveryItems.class, name = "delivery_item", type = MapperType.TagAsClass)
	public DeliveryItems deliveryItem;

	/** <date/>が複数*/
	@FieldMapping(clazz = DeliveryDate.class, name = "date", type = MapperType.TagAsList)
	public ArrayList<DeliveryDate> dates;

	/**
	 * Nothing is derived at this level; nested items run their own convertFields().
	 */
	@Override
	public void convertFields() {
	}

	/**
	 * One selectable date with its time slots; after conversion, date holds the parsed form of
	 * requestDate.
	 */
	public static class DeliveryDate extends ApiResponse {
		public static final long serialVersionUID = 1L;
		/** @requestdate */
		@FieldMapping(name = "requestdate", type = MapperType.AttrAsText)
		public String requestDate;
		/**
		 * Not mapped; only convertFields assigns it.
		 */
		public Date date;
		/** <timezone/> が複数 */
		@FieldMapping(clazz = TimeSlot.class, name = "timezone", type = MapperType.TagAsList)
		public ArrayList<TimeSlot> timeZones;
		@Override
		public void convertFields() {
			// A null or unparseable requestDate leaves date null.
			this.date = parseDate(this.requestDate);
		}
	}

	/**
	 * Time window whose start, end, code and display name all stay as the raw attribute text.
	 */
	public static class TimeSlot extends ApiResponse {
		public static final long serialVersionUID = 1L;
		/** @starttime */
		@FieldMapping(name = "starttime", type = MapperType.AttrAsText)
		public String startTime;
		/** @endtime */
		@FieldMapping(name = "endtime", type = MapperType.AttrAsText)
		public String endTime;

		/** @code */
		@FieldMapping(name = "code", type = MapperType.AttrAsText)
		public String code;

		/** テキスト */
		@FieldMapping(name = "name", type = MapperType.AttrAsText)
		public String name;

		/**
		 * Nothing to derive; each attribute is used as mapped.
		 */
		@Override
		public void convertFields() {
		}
	}

	/** <delivery_item> */
	public static class DeliveryItems extends ApiResponse {
		public static final long serialVersionUID = 1L;
		/** <item/> */
		@FieldMapping(clazz = DeliveryDetail.class, name = "item", type = MapperType.TagAsList)
		public ArrayList<DeliveryDetail> items;

		/**
		 * The item list is used as mapped, and each DeliveryDetail converts itself.
		 */
		@Override
		public void convertFields() {
		}
	}


	/** <item> */
	public static class DeliveryDetail extends ApiResponse {
		public static final long serialVersionUID = 1L;
		/** @seqno */
		@FieldMapping(name = "seqno", type = MapperType.AttrAsText)
		public String seqNo;
		/** @slipseqno */
		@FieldMapping(name = "slipseqno", type = MapperType.AttrAsText)
		public String slipSeqNo;
		/** @tagno */
		@FieldMapping(name = "tagno", type = MapperType.AttrAsText)
		public String tagNo;
		/** @multicharname */
		@FieldMapping(name = "multicharname", type = MapperType.AttrAsText)
		public String multiCharName;
		/** @pluraltag */
		@FieldMapping(name = "pluraltag", type = MapperType.AttrAsText)
		public String pluralTag;
		/** @deliverydate */
		@FieldMapping(name = "deliverydate", type = MapperType.AttrAsText)
		public String deliveryDate;
		/** @deliverytime */
		@FieldMapping(name = "deliverytime", type = MapperType.AttrAsText)
		public String deliveryTime;
		/** @lineno */
		@FieldMapping(name = "lineno", type = MapperType.AttrAsText)
		public String lineNo;
		/**
		 * Display text built by convertFields rather than mapped from the response.
		 */
		public String deliveryText;
		/** @busidate */
		@FieldMapping(name = "busidate", type = MapperType.AttrAsText)
		public String busiDate;
		/** @slipno */
		@FieldMapping(name = "slipno", type = MapperType.AttrAsText)
		public String slipNo;
		@Override
		public void convertFields() {
			// The combined date and time is tried first. For example, a valid deliveryDate with a
			// missing or unparseable deliveryTime yields null here and falls through to the
			// date-only form.
			deliveryText = formatDateTime(parseDateTime(this.deliveryDate, this.deliveryTime));
			if (deliveryText==null) {
				// If the date alone also fails to parse, deliveryText ends up as whatever
				// formatDate returns for null.
				deliveryText=formatDate(parseDate(this.deliveryDate));
			}
		}
	}
}
