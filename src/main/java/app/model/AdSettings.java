/*
 * Holds the banner and popup AdSlot pair of an ad settings response. Both create() and afterMap()
 * put the result of AdSlot.create() into any slot that is empty, so after either one both slots
 * have been assigned.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * 広告設定.
 */
public class AdSettings extends ApiResponse
{
	public static final long serialVersionUID = 1L;

	@FieldMapping(clazz = AdSlot.class, name = "banner", type = MapperType.TagAsClass)
	public AdSlot banner;

	@FieldMapping(clazz = AdSlot.class, name = "popup", type = MapperType.TagAsClass)
	public AdSlot popup;

	public static AdSettings create()
	{
		AdSettings ret = new AdSettings();
		ret.banner = AdSlot.create();
		ret.popup = AdSlot.create();

		return ret;
	}

	@Override
	public void afterMap()
	{
		banner = (banner != null) ? banner : AdSlot.create();
		popup = (popup != null) ? popup : AdSlot.create();
	}
}
