/*
 * Empty final class that carries only two Play services annotations.
 */
package app.signing;

@com.google.android.gms.common.internal.ShowFirstParty
@com.google.android.gms.common.annotation.KeepForSdk
public final class SafeMarker {}
