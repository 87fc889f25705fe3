package app.text;

/**
 * Common base of the concrete {@code CharMatcher} implementations.
 */
public abstract class FastMatcher extends CharMatcher {}
