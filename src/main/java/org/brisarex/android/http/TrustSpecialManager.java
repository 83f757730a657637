/*
 * Checks server certificate chains for TLS. Without a KeyStore, the check is delegated to the
 * platform's default trust manager. With a KeyStore, every certificate presented must be within
 * its validity period and must verify against the public key of the entry under alias "ca". Any
 * failure in the server check surfaces as IllegalArgumentException.
 */
package org.brisarex.android.http;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 
 * <p>
 * Description: 信任管理区
 */
public class TrustSpecialManager implements X509TrustManager {
    /**
     * Stays null until a server check finds "ca" in mks. If the alias is missing, each later check
     * repeats the lookup.
     */
    private X509Certificate mCa = null;
    private KeyStore mks = null;

    public TrustSpecialManager() {

    }

    public TrustSpecialManager(KeyStore ks) {
	mks = ks;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
	try {
	    // 没有KeyStore时交由系统默认的信任管理器校验
	    if (null == mks) {
		defaultTrustManager().checkServerTrusted(certs, authType);
		return;
	    }
	    // 首次校验时确定CA:取KeyStore中的"ca"
	    if (null == mCa && null != certs[0]) {
		mCa = (X509Certificate) mks.getCertificate("ca");
	    }
	    if (null != mCa) {
		for (X509Certificate cert : certs) {
		    cert.checkValidity();
		    cert.verify(mCa.getPublicKey());
		}
	    } else {
		// KeyStore 中没有CA时不信任任何证书
		throw new CertificateException("No CA in KeyStore");
	    }
	} catch (Exception ex) {
	    // Every failure is rethrown as this one unchecked exception, including the "No CA" case
	    // and a bad signature.
	    throw new IllegalArgumentException("Untrusted Certificate!");
	}
    }

    /**
     * Returns the first X509TrustManager from the default-algorithm factory, and throws if there
     * is none.
     */
    private static X509TrustManager defaultTrustManager() throws Exception {
	TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	// A null KeyStore makes the factory use the platform's default set of trusted CAs.
	tmf.init((KeyStore) null);
	for (TrustManager tm : tmf.getTrustManagers()) {
	    if (tm instanceof X509TrustManager) {
		return (X509TrustManager) tm;
	    }
	}
	throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
	return null;
    }
}
