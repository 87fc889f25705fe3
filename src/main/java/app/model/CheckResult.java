/*
 * Holds a mapped check reply, with presence parsed as an integer and result kept as text, and has
 * no normalizing step after mapping.
 */
package app.model;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

public class CheckResult extends ApiResponse {
	public static final long serialVersionUID = 1L;
	
	
	public CheckResult() {
		
	}
	@FieldMapping(name="presence",type=MapperType.TextAsInt)
	public int presence;
	@FieldMapping(name="result",type=MapperType.TextAsText)
	public String result;
	
	@Override
	public void normalize() {
		
	}
}
