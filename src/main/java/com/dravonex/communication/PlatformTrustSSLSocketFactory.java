/*
 * Makes the https connections of HTTPConnector trust the certificates the platform trusts by
 * default. Socket creation is served by an SSLContext initialised with the default managers, not
 * by the key store given to the constructor.
 */
package com.dravonex.communication;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class PlatformTrustSSLSocketFactory extends SSLSocketFactory {
	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public PlatformTrustSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		// The parent requires a key store, and HTTPConnector passes an empty one.
		super(truststore);
		
		// Platform default trust managers check the server certificate chain
		sslContext.init(null, null, null);
	}

	/**
	 * Unconnected sockets come from the platform-trust context, so the parent's own context is
	 * bypassed.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * Used when a TLS layer is put over an existing socket, as through a proxy tunnel.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
	
    /**
     * Reports the library's browser-compatible hostname rule, which lets a wildcard certificate
     * match names of any depth.
     */
    @Override
    public X509HostnameVerifier getHostnameVerifier() {
    	return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
    }	
}
