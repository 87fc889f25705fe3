/*
 * Holds one string constant; the class and the field both carry the Play services keep annotation.
 */
package app.signing;

@com.google.android.gms.common.annotation.KeepForSdk
public final class ProguardCanary {

    @com.google.android.gms.common.annotation.KeepForSdk
    public static final String PROGUARD_CANARY = "gms_proguard_canary";
}
