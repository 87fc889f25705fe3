/*
 * Serializable key of an int type, a code and a name; matches ignores type.
 */
package app.model;

import java.io.Serializable;

public class CodeKey implements Serializable {
	public static final long serialVersionUID = 1L;
	public int type=-1;
	public String code=null;
	public String name=null;
	public CodeKey() {
	}
	public boolean matches(final String aCode, final String aName) {
		// Both code and name must be non-null here, or the call throws NullPointerException.
		return (this.code.equals(aCode) && this.name.equals(aName));
	}
	public CodeKey(int aType, String aCode, String aName) {
		type = aType;
		code = aCode;
		name = aName;
	}
}
