package app.signing;

@v4.a_2
public final class ProguardCanary {

    @v4.a_2
    public static final String PROGUARD_CANARY = "gms_proguard_canary";
}
