package app.text;

/** Implementation of {@link CharMatcher#is(char)}. */
public final class SingleCharMatcher extends FastMatcher {
  public final char character;

  public SingleCharMatcher(char c) {
    this.character = c;
  }

  @Override
  public final  boolean matches(char c) {
    return c == character;
  }
  
  @Override
  public final String toString() {
	    // Shows the character as a \\uXXXX escape
	    int value = character;
	    char[] escaped = {'\\', 'u', '\0', '\0', '\0', '\0'};
	    for (int i = 0; i < 4; i++) {
	      // Masking with 0xf keeps the index in 0..15. Since a char is at most 0xFFFF, four shifts
	      // consume every bit.
	      escaped[5 - i] = "0123456789ABCDEF".charAt(value & 0xf);
	      value >>= 4;
	    }
	    return "CharMatcher.is('" + String.copyValueOf(escaped) + "')";
	  }
}
