/*
 * Holds a mapped point message with names, phone, title, text, html and two point counts;
 * normalize does nothing, so the values stay as mapped.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class PointMessage extends ApiResponse {
	public static final long serialVersionUID = 1L;
	
	
	public PointMessage() {
		
	}
	@FieldMapping(name="head_name",type=MapperType.TextAsText)
	public String headName;
	@FieldMapping(name="store_name",type=MapperType.TextAsText)
	public String storeName;
	/**
	 * storePhone uses the attribute mapper type, while the other text fields in this class use the
	 * text mapper type.
	 */
	@FieldMapping(name="store_phone",type=MapperType.AttrAsText)
	public String storePhone;
	@FieldMapping(name="title",type=MapperType.TextAsText)
	public String title;
	@FieldMapping(name="text",type=MapperType.TextAsText)
	public String text;
	@FieldMapping(name="html",type=MapperType.TextAsText)
	public String html;
	
	@FieldMapping(name="getpoint",type=MapperType.TextAsInt)
	public int pointsGet;
	@FieldMapping(name="acquiredpoint",type=MapperType.TextAsInt)
	public int pointsAcquired;
	@Override
	public void normalize() {
		
	}
}
