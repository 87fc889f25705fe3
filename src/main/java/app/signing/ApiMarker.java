package app.signing;

/**
 * Annotated marker type with no members.
 */
@a5.w_2
@v4.a_2
public class ApiMarker {}
