package app.signing;

/**
 * Annotated final marker type with no members.
 */
@a5.w_2
@v4.a_2
public final class SafeMarker {}
