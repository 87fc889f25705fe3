/*
 * Maps a store information response from element text into the head, store, presence and account
 * fields. afterMap adds nothing, so the values stay as they were received.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/** 店舗情報 */
public class StoreInfo extends ApiResponse
{
	public static final long serialVersionUID = 1L;

	/** 本部ｺｰﾄﾞ */
	@FieldMapping(name = "headcode", type = MapperType.TextAsText)
	public String headCode;
	
	/** 本部名 */ 
	@FieldMapping(name = "head_name", type = MapperType.TextAsText)
	public String headName;
	
	/** 店舗名 */ 
	@FieldMapping(name = "store_name", type = MapperType.TextAsText)
	public String storeName;

	/**
	 * Mapped from the text of the presence element as a boolean.
	 */
	@FieldMapping(name = "presence", type = MapperType.TextAsBool)
	public boolean presence;

	/** アカウントID */
	@FieldMapping(name = "accountid", type = MapperType.TextAsText)
	public String accountId;

	@Override
	public void afterMap()
	{
	}
}
