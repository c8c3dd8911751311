package com.evbedor.common1;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class TestingSocketFactory$AnyHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String string, SSLSession sslSession) {
		return true;
	}
}
