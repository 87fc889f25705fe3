/*
 * Mapped response reporting presence as an int, a validation flag and a list of id/message
 * entries. When each PresenceEntry runs convertFields, it URL-decodes its message as UTF-8 and
 * stores it in the static decodedMessages map under its id. Messages from every parsed response
 * collect in one map, and a repeated id overwrites the older message. This map is separate from
 * the one in ContactCheck.
 */
package app.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class PresenceInfo extends ApiResponse {
	public static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances and never cleared in this class.
	 */
	public static HashMap<String,String> decodedMessages = new HashMap<String, String>();
	public static String FIELD_NAME="NAME";
	public static String FIELD_FURIGANA="FURIGANA";
	public static String FIELD_PHONE="PHONE";
	public static String FIELD_SEX="SEX";
	public static String FIELD_ZIP="ZIP";
	public static String FIELD_ADDRESS1="ADDRESS1";
	public static String FIELD_ADDRESS2="ADDRESS2";
	public static String FIELD_BIRTHDAY="BIRTHDAY";
	public static String FIELD_EMAIL="EMAIL";
	public static String FIELD_PASSWORD="PASSWORD";
	public static String FIELD_REPASSWORD="REPASSWORD";
	@FieldMapping(name = "presence", type = MapperType.TextAsInt)
	public int presence;
	@FieldMapping(name = "validation_flag", type = MapperType.TextAsBool)
	public boolean validationFlag;
	@FieldMapping(clazz = PresenceEntry.class, name = "info", type = MapperType.TagAsList)
	public ArrayList<PresenceEntry> infos;
	public static class PresenceEntry extends ApiResponse {
		public static final long serialVersionUID = 1L;
		@FieldMapping(name = "id", type = MapperType.AttrAsText)
		public String id;
		@FieldMapping(name = "message", type = MapperType.AttrAsText)
		public String message;
		@Override
		public void convertFields() {
			try {
				// A plus sign becomes a space and each percent escape is read as UTF-8, so both
				// a%20b and a+b decode to "a b".
				message = URLDecoder.decode(message,"utf-8");
			}
			catch (final UnsupportedEncodingException e) {
				// ignore e
			}
			// A malformed percent escape throws IllegalArgumentException, which is not caught, so
			// this put is then skipped.
			decodedMessages.put(id, message);
		}
	}
	/**
	 * No top-level conversion; presence and the flag are used as mapped.
	 */
	@Override
	public void convertFields() {
	}
}
