package app.signing;

/**
 * Holds the package name plus the ordered test and prod certificates.
 */
public final class CertificateConfig {

    public final String packageName;
    public final s5.h_2<byte[]> testCerts;
    public final s5.h_2<byte[]> prodCerts;

    /**
     * Constructor involves assignment and no manipulation of the passed-in certs.
     */
    public CertificateConfig(
        String packageName,
        long minimumStampedVersion,
        s5.h_2 orderedTestCerts,
        s5.h_2 orderedProdCerts,
        u4.x0_2 prodResourceIndex) {

        this.packageName = packageName;
        this.testCerts = orderedTestCerts;
        this.prodCerts = orderedProdCerts;
    }
}
