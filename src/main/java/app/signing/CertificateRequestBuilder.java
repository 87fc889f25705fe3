/*
 * Collects a package name, a minimum stamped version and ordered test and prod certificate lists,
 * then checks them in build and creates a CertificateConfig. Each setter changes one field and
 * returns the same builder, so calls can chain in any order, with build last. The certificate
 * setters reject a null list before storing the result of a library conversion of it. The config
 * is created with a null resource index.
 */
package app.signing;

import java.util.List;

import androidx.annotation.Nullable;

/**
 * Builder for configuring validation of Google app signatures.
 */
public final class CertificateRequestBuilder {

    @Nullable
    public String packageName = null;
    /**
     * -1 marks the version as unset; build rejects any negative value, so it must be set to 0 or
     * more first.
     */
    public long minimumStampedVersion = -1L;

    public java.util.List<byte[]> orderedTestCerts = com.google.android.gms.internal.common.zzag.zzl();
    public java.util.List<byte[]> orderedProdCerts = com.google.android.gms.internal.common.zzag.zzl();

    /**
     * Sets the package name.
     */
    public final CertificateRequestBuilder setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /**
     * Sets the minimum stamped version number.
     */
    public final CertificateRequestBuilder setMinimumStampedVersion(long minimumStampedVersion) {
        this.minimumStampedVersion = minimumStampedVersion;
        return this;
    }

    /**
     * Sets the ordered test certificates.
     */
    public final CertificateRequestBuilder setOrderedTestCerts(List<byte[]> testCerts) {
        // Throws on null before anything is stored, so the previous list stays in place.
        com.google.android.gms.common.internal.Preconditions.checkNotNull(testCerts);
        this.orderedTestCerts = com.google.android.gms.internal.common.zzag.zzk(testCerts);
        return this;
    }

    /**
     * Sets the ordered prod certificates.
     */
    public final CertificateRequestBuilder setOrderedProdCerts(List<byte[]> prodCerts) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(prodCerts);
        this.orderedProdCerts = com.google.android.gms.internal.common.zzag.zzk(prodCerts);
        return this;
    }

    /**
     * Builds a {@link CertificateConfig}; throws if a required value is missing.
     */
    public final CertificateConfig build() {
        if (this.packageName == null) {
            throw new IllegalStateException("packageName must be defined");
        }
        if (this.minimumStampedVersion < 0) {
            throw new IllegalStateException("minimumStampedVersionNumber must be greater than or equal to 0");
        }
        // One non-empty list is enough, e.g. two test certs and no prod certs pass this check.
        if (this.orderedTestCerts.isEmpty() && this.orderedProdCerts.isEmpty()) {
            throw new IllegalStateException("Either orderedTestCerts or orderedProdCerts must have at least one cert");
        }
        return new CertificateConfig(
            this.packageName,
            this.minimumStampedVersion,
            this.orderedTestCerts,
            this.orderedProdCerts,
            /*prodResourceIndex=*/ null);
    }
}
