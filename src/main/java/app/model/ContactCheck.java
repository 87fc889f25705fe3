/*
 * Mapped response holding a validation flag and a list of id/message entries. As each ContactEntry
 * runs convertFields, it URL-decodes its message as UTF-8 and records it in the static
 * decodedMessages map under its id. Messages from every parsed response therefore pile up in one
 * shared map, and a later entry with the same id replaces the earlier message.
 */
package app.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class ContactCheck extends ApiResponse {
	public static final long serialVersionUID = 1L;
	/**
	 * Static and never cleared in this class, so every ContactCheck instance shares it.
	 */
	public static HashMap<String,String> decodedMessages = new HashMap<String, String>();
	public static String PHONE_KEY = "PHONE";
	public static String EMAIL_KEY = "EMAIL";
	@FieldMapping(name = "validation_flag", type = MapperType.TextAsBool)
	public boolean validationFlag;
	@FieldMapping(clazz = ContactEntry.class, name = "info", type = MapperType.TagAsList)
	public ArrayList<ContactEntry> infos;
	public static class ContactEntry extends ApiResponse {
		public static final long serialVersionUID = 1L;
		@FieldMapping(name = "id", type = MapperType.AttrAsText)
		public String id;
		@FieldMapping(name = "message", type = MapperType.AttrAsText)
		public String message;
		@Override
		public void convertFields() {
			try {
				// Java requires UTF-8 support, so the catch below is not expected to run.
				message = URLDecoder.decode(message,"utf-8");
			}
			catch (final UnsupportedEncodingException e) {
				// ignore e
			}
			// A null id is accepted as a HashMap key.
			decodedMessages.put(id, message);
		}
	}
	@Override
	public void convertFields() {
	}
}
