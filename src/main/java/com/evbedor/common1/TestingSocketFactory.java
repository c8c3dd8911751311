/*
 * Supplies TLS sockets whose handshakes accept any server certificate chain, plus a hostname
 * verifier that accepts every host. The constructor builds a TLS context around a TrustAllManager,
 * and each socket and cipher-suite method hands off to that context's socket factory.
 */
package com.evbedor.common1;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class TestingSocketFactory extends SSLSocketFactory {
	/**
	 * Built as the object is initialized, so a missing TLS algorithm surfaces as the constructor's
	 * NoSuchAlgorithmException.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public TestingSocketFactory(KeyStore truststore)
			throws KeyManagementException, NoSuchAlgorithmException {
		super();
		TrustManager[] trustAllCertificates = new TrustManager[] { new TrustAllManager() };
		// Null key managers and random source make the context fall back to provider defaults,
		// while trust decisions go only to TrustAllManager.
		sslContext.init(null, trustAllCertificates, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes the underlying one.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return sslContext.getSocketFactory().getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return sslContext.getSocketFactory().getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return sslContext.getSocketFactory().createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port) throws IOException {
		return sslContext.getSocketFactory().createSocket(address, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
			throws IOException {
		return sslContext.getSocketFactory().createSocket(host, port, localAddress,
				localPort);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
			int localPort) throws IOException {
		return sslContext.getSocketFactory().createSocket(address, port, localAddress,
				localPort);
	}

	public static HostnameVerifier hv() {
		return new AnyHostnameVerifier();
	}

	/**
	 * verify returns true for any host name and session, so the certificate's name is never
	 * compared with the requested host.
	 */
	public static class AnyHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String string, SSLSession sslSession) {
			return true;
		}
	}
}
