/*
 * Trust manager whose check methods return without throwing for any chain, so every client and
 * server certificate passes; it reports null as its accepted issuers.
 */
package com.evbedor.common1;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] certificateChain,
			String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] certificateChain,
			String authType) {
	}
}
