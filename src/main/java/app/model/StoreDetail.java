/*
 * Carries one store's mapped details: codes, names and phone, delivery and locker data, a set of
 * numbered button and menu slots, and several flags. Every field is filled from an attribute, and
 * normalize does nothing, so values stay exactly as mapped. isStorePhoneEmpty is the only method
 * that adds logic.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class StoreDetail extends ApiResponse {
	public static final long serialVersionUID = 1L;

	public StoreDetail() {
		
	}
	
	@FieldMapping(name="storecode",type=MapperType.AttrAsText)
	public String storeCode;
	@FieldMapping(name="customercode",type=MapperType.AttrAsText)
	public String customerCode;
	@FieldMapping(name="storename",type=MapperType.AttrAsText)
	public String storeName;
	@FieldMapping(name="store_phone",type=MapperType.AttrAsText)
	public String storePhone;
	/**
	 * prineRelFlag is filled from the cargobookingflag attribute, so search by that attribute name
	 * when tracing where its value comes from.
	 */
	@FieldMapping(name="cargobookingflag",type=MapperType.AttrAsInt)
	public int prineRelFlag;
	@FieldMapping(name="deliveryflag",type=MapperType.AttrAsInt)
	public int deliveryFlag;
	@FieldMapping(name="deliverymsg",type=MapperType.AttrAsText)
	public String deliveryMessage;
	@FieldMapping(name="lockerbarcodeflag",type=MapperType.AttrAsInt)
	public int lockerBarcodeFlag;
	@FieldMapping(name="lockerbarcode",type=MapperType.AttrAsText)
	public String lockerBarcode;
	@FieldMapping(name="lockerbarcode_text",type=MapperType.AttrAsText)
	public String lockerBarcodeText;
	/**
	 * lockerDateTime and lockerUseCount stay as text, and nothing in this class parses them into a
	 * date or a number.
	 */
	@FieldMapping(name="locker_datetime",type=MapperType.AttrAsText)
	public String lockerDateTime;
	@FieldMapping(name="locker_usecount",type=MapperType.AttrAsText)
	public String lockerUseCount;
	
	/**
	 * There are four button slots, indexes 0 to 3, each split across a link, a name and a type
	 * field. buttonCount arrives separately and this class does not tie it to the slots, so
	 * readers should bound their loops by both the count and the four slots.
	 */
	@FieldMapping(name="btncount",type=MapperType.AttrAsInt)
	public int buttonCount;
	/**
	 * Each slot's link, name and type share the same index suffix, so adding a fifth button means
	 * adding one new annotated field for each of the three parts.
	 */
	@FieldMapping(name="btnlink_0",type=MapperType.AttrAsText)
	public String buttonLink0;
	@FieldMapping(name="btnlink_1",type=MapperType.AttrAsText)
	public String buttonLink1;
	@FieldMapping(name="btnlink_2",type=MapperType.AttrAsText)
	public String buttonLink2;
	@FieldMapping(name="btnlink_3",type=MapperType.AttrAsText)
	public String buttonLink3;
	@FieldMapping(name="btnname_0",type=MapperType.AttrAsText)
	public String buttonName0;
	@FieldMapping(name="btnname_1",type=MapperType.AttrAsText)
	public String buttonName1;
	@FieldMapping(name="btnname_2",type=MapperType.AttrAsText)
	public String buttonName2;
	@FieldMapping(name="btnname_3",type=MapperType.AttrAsText)
	public String buttonName3;
	@FieldMapping(name="btntype_0",type=MapperType.AttrAsInt)
	public int buttonType0;
	@FieldMapping(name="btntype_1",type=MapperType.AttrAsInt)
	public int buttonType1;
	@FieldMapping(name="btntype_2",type=MapperType.AttrAsInt)
	public int buttonType2;
	@FieldMapping(name="btntype_3",type=MapperType.AttrAsInt)
	public int buttonType3;

	/**
	 * Eight menu slots, indexes 0 to 7, follow the same link, name and type pattern, and menuCount
	 * is likewise mapped on its own.
	 */
	@FieldMapping(name="menucount",type=MapperType.AttrAsInt)
	public int menuCount;
	@FieldMapping(name="menulink_0",type=MapperType.AttrAsText)
	public String menuLink0;
	@FieldMapping(name="menulink_1",type=MapperType.AttrAsText)
	public String menuLink1;
	@FieldMapping(name="menulink_2",type=MapperType.AttrAsText)
	public String menuLink2;
	@FieldMapping(name="menulink_3",type=MapperType.AttrAsText)
	public String menuLink3;
	@FieldMapping(name="menulink_4",type=MapperType.AttrAsText)
	public String menuLink4;
	@FieldMapping(name="menulink_5",type=MapperType.AttrAsText)
	public String menuLink5;
	@FieldMapping(name="menulink_6",type=MapperType.AttrAsText)
	public String menuLink6;
	@FieldMapping(name="menulink_7",type=MapperType.AttrAsText)
	public String menuLink7;
	@FieldMapping(name="menuname_0",type=MapperType.AttrAsText)
	public String menuName0;
	
	@FieldMapping(name="menuname_1",type=MapperType.AttrAsText)
	public String menuName1;
	@FieldMapping(name="menuname_2",type=MapperType.AttrAsText)
	public String menuName2;
	@FieldMapping(name="menuname_3",type=MapperType.AttrAsText)
	public String menuName3;
	
	@FieldMapping(name="menuname_4",type=MapperType.AttrAsText)
	public String menuName4;
	@FieldMapping(name="menuname_5",type=MapperType.AttrAsText)
	public String menuName5;
	@FieldMapping(name="menuname_6",type=MapperType.AttrAsText)
	public String menuName6;
	@FieldMapping(name="menuname_7",type=MapperType.AttrAsText)
	public String menuName7;
	
	@FieldMapping(name="menutype_0",type=MapperType.AttrAsInt)
	public int menuType0;
	@FieldMapping(name="menutype_1",type=MapperType.AttrAsInt)
	public int menuType1;
	@FieldMapping(name="menutype_2",type=MapperType.AttrAsInt)
	public int menuType2;
	@FieldMapping(name="menutype_3",type=MapperType.AttrAsInt)
	public int menuType3;
	@FieldMapping(name="menutype_4",type=MapperType.AttrAsInt)
	public int menuType4;
	@FieldMapping(name="menutype_5",type=MapperType.AttrAsInt)
	public int menuType5;
	@FieldMapping(name="menutype_6",type=MapperType.AttrAsInt)
	public int menuType6;
	@FieldMapping(name="menutype_7",type=MapperType.AttrAsInt)
	public int menuType7;

	/**
	 * flag and beaconFlag are kept as text, unlike the integer flags above, so compare them as
	 * strings.
	 */
	@FieldMapping(name="flag",type=MapperType.AttrAsText)
	public String flag;
	@FieldMapping(name="beacon_flag",type=MapperType.AttrAsText)
	public String beaconFlag;
	
	@FieldMapping(name="head_name",type=MapperType.AttrAsText)
	public String headName;
	/**
	 * uuid is kept as plain text, and its format is not checked here.
	 */
	@FieldMapping(name="uuid",type=MapperType.AttrAsText)
	public String uuid;
	
	@Override
	public void normalize() {
		
	}

	/**
	 * Only null or the empty string count as empty, so a phone made of spaces is treated as
	 * present.
	 */
	public boolean isStorePhoneEmpty() {
		return storePhone == null || storePhone.equals("");
	}
}
