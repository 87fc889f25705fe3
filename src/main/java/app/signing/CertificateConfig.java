package app.signing;

/**
 * Holds the package name plus the ordered test and prod certificates.
 */
public final class CertificateConfig {

    public final String packageName;
    public final java.util.List<byte[]> testCerts;
    public final java.util.List<byte[]> prodCerts;

    /**
     * Constructor involves assignment and no manipulation of the passed-in certs.
     */
    public CertificateConfig(
        String packageName,
        long minimumStampedVersion,
        java.util.List<byte[]> orderedTestCerts,
        java.util.List<byte[]> orderedProdCerts,
        com.google.android.gms.common.zzaa prodResourceIndex) {

        this.packageName = packageName;
        this.testCerts = orderedTestCerts;
        this.prodCerts = orderedProdCerts;
    }
}
