/*
 * Empty class that carries only two Play services annotations and no members.
 */
package app.signing;

@com.google.android.gms.common.internal.ShowFirstParty
@com.google.android.gms.common.annotation.KeepForSdk
public class ApiMarker {}
