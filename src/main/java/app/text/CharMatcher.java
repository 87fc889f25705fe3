package app.text;

/**
 * Determines a true or false value for any Java {@code char} value.
 * Subclasses implement {@link #matches}.
 */
public abstract class CharMatcher {

  /** Returns a char matcher that matches only one specified BMP character. */
  public static CharMatcher is(final char match) {
    // The returned matcher compares one char exactly, so it never matches any half of a surrogate
    // pair it was not given.
    return new SingleCharMatcher(match);
  }

  /** Determines a true or false value for the given character. */
  public abstract boolean matches(char c);

}
