package app.text;

/**
 * A matcher whose {@code toString} returns a fixed description.
 */
public abstract class NamedMatcher extends FastMatcher {

  public final String description;

  /**
   * The description is fixed at construction, and toString returns it as given, including null.
   */
  public NamedMatcher(String description) {
    this.description = description;
  }

  @Override
  public final String toString() {
    return description;
  }
}
