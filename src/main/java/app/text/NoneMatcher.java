package app.text;

/** Matcher described as {@code CharMatcher.none()}. */
public final class NoneMatcher extends NamedMatcher {
  public static final NoneMatcher NONE = new NoneMatcher();

  public NoneMatcher() {
    super("CharMatcher.none()");
  }

  /**
   * Throwing null raises a NullPointerException, so any call to this method fails rather than
   * returning false.
   */
  @Override
  public final boolean matches(char c) {
    // Not expected to be called; fails with a NullPointerException.
    throw null;
  }
}
