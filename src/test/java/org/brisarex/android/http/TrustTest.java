/*
 * Tests HttpAccess.MyHostnameVerifier against the host name list set on HttpAccess. It also tests
 * two X509TrustManager classes against one PEM certificate parsed with the JDK CertificateFactory.
 * assertRefused passes when checkServerTrusted throws anything, and fails with the manager's class
 * name if the call returns normally.
 */
package org.brisarex.android.http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * HTTPS 校验：域名须与列表中的一项相同；证书须由 KeyStore 中的 CA 签发且在有效期内，不验证自带证书时由系统校验。
 */
@RunWith(RobolectricTestRunner.class)
public class TrustTest {

    // 自签名证书 CN=test，有效期 2020-01-01 至 2020-01-02（已过期）
    private static final String EXPIRED_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBNDCB26ADAgECAgglP2ennYn2MjAKBggqhkjOPQQDAjAPMQ0wCwYDVQQDEwR0\n"
            + "ZXN0MB4XDTIwMDEwMTIzMjgyNFoXDTIwMDEwMjIzMjgyNFowDzENMAsGA1UEAxME\n"
            + "dGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABOc7wUA7zE7rkomxN7yEsPNl\n"
            + "twmFZ3m9KCc9yJUzCN3inBAMPP6bi+K/VbOOAtFXJnkJ4zzQn6Rc3bf6A+U6s66j\n"
            + "ITAfMB0GA1UdDgQWBBTrCokprF3RZ6cb9eOVwBL+NjKGMDAKBggqhkjOPQQDAgNI\n"
            + "ADBFAiEA6fgXVrC+RKzH2rfPndeV1L1Yx/enTp0l9kf7HwbxKksCIEt4oZhrZc9a\n"
            + "x7ZSP1hEpTuyDIEsQXcKJXD7c/6ahwwq\n"
            + "-----END CERTIFICATE-----\n";

    @Test
    public void hostNameMustEqualAListedName() {
        HttpAccess.setHostNameList(Arrays.asList("api.example.com"));
        HttpAccess.MyHostnameVerifier verifier = new HttpAccess.MyHostnameVerifier();
        // The upper-case first label still matches, so the comparison ignores case. The bare
        // parent domain on the next line does not match the listed subdomain.
        assertTrue(verifier.verify("API.example.com", null));
        assertFalse(verifier.verify("example.com", null));
    }

    @Test
    public void certificateWithoutCaExpiredOrUnknownIsRefused() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(EXPIRED_PEM.getBytes("US-ASCII")));
        KeyStore noCa = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty keystore, which must happen before entries are
        // added or the keystore is used.
        noCa.load(null, null);
        // With an empty keystore there is no CA for the certificate, so it must be refused.
        assertRefused(new TrustSpecialManager(noCa), cert);

        KeyStore withCa = KeyStore.getInstance(KeyStore.getDefaultType());
        withCa.load(null, null);
        // Even with the certificate itself stored as the CA entry, it must still be refused.
        withCa.setCertificateEntry("ca", cert);
        assertRefused(new TrustSpecialManager(withCa), cert);

        // TrustAllManager takes no keystore, yet this test also requires it to refuse the
        // certificate.
        assertRefused(new TrustAllManager(), cert);
    }

    private static void assertRefused(X509TrustManager manager, X509Certificate cert) {
        try {
            // "ECDHE_ECDSA" is the authType argument. Catching Exception rather than
            // CertificateException accepts any failure as a refusal.
            manager.checkServerTrusted(new X509Certificate[]{cert}, "ECDHE_ECDSA");
        } catch (Exception expected) {
            return;
        }
        fail(manager.getClass().getSimpleName() + " accepted the certificate");
    }
}
