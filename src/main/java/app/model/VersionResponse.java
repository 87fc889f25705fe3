package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * The newest version of the app and where to get it.
 */
public class VersionResponse extends ApiResponse {
	public static final long serialVersionUID = 1L;

	/**
	 * A single <version> tag mapped into one object; its attributes, not its text, carry the
	 * values.
	 */
	@FieldMapping(clazz = VersionInfo.class, name = "version", type = MapperType.TagAsClass)
	public VersionInfo versionInfo;

	public static class VersionInfo extends ApiResponse {
		public static final long serialVersionUID = 1L;

		/**
		 * Same name as the tag, but read as its attribute.
		 */
		@FieldMapping(name = "version", type = MapperType.AttrAsText)
		public String version;

		/** The store's package id of the app. */
		@FieldMapping(name = "url", type = MapperType.AttrAsText)
		public String url;
	}
}
