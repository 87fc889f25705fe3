/*
 * Checks which missing or bad settings make CertificateRequestBuilder.build throw
 * IllegalStateException, and what the built CertificateConfig keeps.
 */
package app.signing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.List;

public class CertificateRequestBuilderTest {
    @Test
    public void buildNeedsAPackageAVersionSetToZeroOrMoreAndACert() {
        // Each failing case but the first sets everything except one need: a version of -1, a
        // version never set, then no certificates at all.
        assertThrows(IllegalStateException.class, () -> new CertificateRequestBuilder().build());
        assertThrows(IllegalStateException.class, () -> new CertificateRequestBuilder().setPackageName("p")
                .setMinimumStampedVersion(-1).setOrderedProdCerts(List.of(new byte[] {1})).build());
        assertThrows(IllegalStateException.class, () -> new CertificateRequestBuilder().setPackageName("p")
                .setOrderedProdCerts(List.of(new byte[] {1})).build());
        assertThrows(IllegalStateException.class, () -> new CertificateRequestBuilder().setPackageName("p")
                .setMinimumStampedVersion(0).build());
        // Test certificates alone meet the certificate need, and 0 passes as a version.
        CertificateConfig config = new CertificateRequestBuilder().setPackageName("p").setMinimumStampedVersion(0)
                .setOrderedTestCerts(List.of(new byte[] {1})).build();
        assertEquals("p", config.packageName);
        assertEquals(1, config.testCerts.size());
    }
}
