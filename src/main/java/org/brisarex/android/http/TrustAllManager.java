/*
 * Subclasses TrustSpecialManager and overrides only getAcceptedIssuers, reporting an empty array;
 * everything else is inherited.
 */
package org.brisarex.android.http;

import java.security.cert.X509Certificate;

/**
 * HttpAccess 设置为不验证自带证书时使用的信任管理器：不再信任所有证书，交由系统默认的信任管理器校验
 */
public class TrustAllManager extends TrustSpecialManager {

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
