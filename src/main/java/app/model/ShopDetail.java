package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * What a store shows a member who comes near it: a title, a message and a link button.
 */
public class ShopDetail extends ApiResponse {
	public static final long serialVersionUID = 1L;

	/**
	 * Each field takes the text of the tag with the same name; one can be set while another is
	 * absent.
	 */
	@FieldMapping(name = "title", type = MapperType.TextAsText)
	public String title;

	@FieldMapping(name = "message", type = MapperType.TextAsText)
	public String message;

	@FieldMapping(name = "button_text", type = MapperType.TextAsText)
	public String buttonText;

	@FieldMapping(name = "link", type = MapperType.TextAsText)
	public String link;
}
