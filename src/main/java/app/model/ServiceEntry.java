/*
 * Holds one mapped service entry with an id, title, image address, remaining text, icon, head code
 * and kind; normalize does nothing.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class ServiceEntry extends ApiResponse{
	public static final long serialVersionUID = 1L;
	
	/**
	 * These values equal CouponWallet's constants of the same names, and kind is mapped from the
	 * type attribute.
	 */
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	
	public ServiceEntry() {
		
	}
	@FieldMapping(name="id",type=MapperType.AttrAsText)
	public String serviceId;
	@FieldMapping(name="title",type=MapperType.AttrAsText)
	public String title;
	@FieldMapping(name="image_url",type=MapperType.AttrAsText)
	public String imageUrl;
	
	@FieldMapping(name="remaining",type=MapperType.AttrAsText)
	public String remaining;
	@FieldMapping(name="icon",type=MapperType.AttrAsInt)
	public int icon;
	@FieldMapping(name="headcode",type=MapperType.AttrAsText)
	public String headCode;
	@FieldMapping(name="type",type=MapperType.AttrAsInt)
	public int kind;
	@Override
	public void normalize() {
		
	}
}
