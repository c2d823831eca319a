/*
 * Sends requests to a remote service as HTTP POSTs and turns the JSON reply into an object of a
 * caller-chosen class. Each constructor builds an Apache HttpClient whose https scheme uses
 * PlatformTrustSSLSocketFactory on port 8444, and the two-argument and four-argument forms also
 * set connection and read timeouts. The request methods build a post with createPost or
 * createPostBulk, send it, require status 200, then hand the body to parseResult, which parses it
 * with JSONSerializer. Each request method shuts the connection manager down when it finishes, so
 * a new HTTPConnector is needed for every call.
 */
package com.dravonex.communication;

import android.util.Log;

import com.dravonex.exceptions.HttpCommException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HTTPConnector {
	
	private static final String TAG = "HTTPConnector";
	/**
	 * Parsed once from DEFAULT_URI when the class loads; if parsing fails it stays null. It is the
	 * target of any connector whose own URI is null.
	 */
	static URI _defaultURI = null;
	public static final String DEFAULT_URI = "https://webservice.example:8444/pwi/service";
	/**
	 * Created by every constructor, either with the custom scheme registry or, if that setup
	 * throws, with the library defaults.
	 */
	HttpClient _commClient = null;
	/**
	 * Set only by the constructors that take a URI string; null otherwise or when the string fails
	 * to parse.
	 */
	URI _sessionUri = null; 
	
	static {
		try {
			_defaultURI = new URI(DEFAULT_URI);
		} catch (URISyntaxException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Leaves the timeouts at the client defaults and sends to _defaultURI.
	 */
	public HTTPConnector() {
		HttpParams consmanagerParams = new BasicHttpParams();
        try
        {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input gives an empty key store, which is then handed to the socket
            // factory.
            trustStore.load(null, null);

            SSLSocketFactory ssl_sock_factory = new PlatformTrustSSLSocketFactory(trustStore);
            
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            // Registering 8444 as the scheme's default port means an https URI without an explicit
            // port connects to 8444 rather than 443.
            schemeRegistry.register(new Scheme("https", ssl_sock_factory, 8444));
            ThreadSafeClientConnManager commanager = new ThreadSafeClientConnManager(consmanagerParams, schemeRegistry);
            _commClient = new DefaultHttpClient(commanager, consmanagerParams);
        } catch (Exception e) {
        	// Any exception in the steps above falls back to a client with the default scheme
        	// registry. It still receives the same params, so the timed constructors keep their
        	// timeouts.
        	_commClient = new DefaultHttpClient(consmanagerParams);
        	Log.e(TAG, e.getMessage());
        }
	}

	/**
	 * Both timeouts are in milliseconds and are stored in the params shared by the connection
	 * manager and the client; 0 means wait indefinitely.
	 */
	public HTTPConnector(int connectionTimeout, int socketTimeout) {
		HttpParams consmanagerParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(consmanagerParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(consmanagerParams, socketTimeout);
        try
        {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory ssl_sock_factory = new PlatformTrustSSLSocketFactory(trustStore);
            
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", ssl_sock_factory, 8444));
            ThreadSafeClientConnManager commanager = new ThreadSafeClientConnManager(consmanagerParams, schemeRegistry);
            _commClient = new DefaultHttpClient(commanager, consmanagerParams);
        } catch (Exception e) {
        	_commClient = new DefaultHttpClient(consmanagerParams);
        	Log.e(TAG, e.getMessage());
        }
	}
	
	/**
	 * Requests go to uri; if it fails to parse they go to _defaultURI.
	 */
	public HTTPConnector(String uri) {
		HttpParams consmanagerParams = new BasicHttpParams();
        try
        {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory ssl_sock_factory = new PlatformTrustSSLSocketFactory(trustStore);
            
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", ssl_sock_factory, 8444));
            ThreadSafeClientConnManager commanager = new ThreadSafeClientConnManager(consmanagerParams, schemeRegistry);
            _commClient = new DefaultHttpClient(commanager, consmanagerParams);
        } catch (Exception e) {
        	_commClient = new DefaultHttpClient(consmanagerParams);
        	Log.e(TAG, e.getMessage());
        }
        // Runs after the client is built, so a bad URI string never stops the client from being
        // created.
        try {
        	_sessionUri = new URI(uri);
        } catch (URISyntaxException e) {
        	Log.e(TAG, e.getMessage(), e);
        }
	}
	
	public HTTPConnector(String uri, int connectionTimeout, int socketTimeout) {
		HttpParams consmanagerParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(consmanagerParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(consmanagerParams, socketTimeout);
        try
        {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory ssl_sock_factory = new PlatformTrustSSLSocketFactory(trustStore);
            
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", ssl_sock_factory, 8444));
            ThreadSafeClientConnManager commanager = new ThreadSafeClientConnManager(consmanagerParams, schemeRegistry);
            _commClient = new DefaultHttpClient(commanager, consmanagerParams);
        } catch (Exception e) {
        	_commClient = new DefaultHttpClient(consmanagerParams);
        	Log.e(TAG, e.getMessage());
        }
        try {
        	_sessionUri = new URI(uri);
        } catch (URISyntaxException e) {
        	Log.e(TAG, e.getMessage(), e);
        }
	}
	
	private HttpPost createPost() {
		// The connector's own URI wins whenever it parsed; otherwise the class-wide default is
		// used.
		URI uri = (_sessionUri != null) ? _sessionUri : _defaultURI;
		HttpPost post = new HttpPost(uri);
		
		post.addHeader("Pecan-protocol", "JSON");
		post.addHeader("Pecan-client-type", "Android");
		post.addHeader("Pecan-client-version", "1.0.0");
		return post;
	}
	
	/**
	 * Unlike createPost, the resource URI travels in a header and the protocol header says Binary,
	 * because the body holds raw bytes instead of the text lines.
	 */
	private HttpPost createPostBulk(String resourceURI, String operation) {
		URI uri = (_sessionUri != null) ? _sessionUri : _defaultURI;
		HttpPost post = new HttpPost(uri);
		
		post.addHeader("Pecan-resource-uri", resourceURI);
		post.addHeader("Pecan-protocol", "Binary");
		post.addHeader("Pecan-client-type", "Android");
		post.addHeader("Pecan-client-version", "1.0.0");
		
		return post;
	}
	
	/**
	 * Returns the result argument unchanged when there is no entity, which is null for every
	 * caller here. Otherwise it reads the whole stream into memory in 4096-byte chunks, so a
	 * 10000-byte body takes reads of 4096, 4096 and 1808. It then parses the text as a JSON object
	 * and fills a new resultClass instance through JSONSerializer.deSerialize.
	 */
	private Object parseResult(Class resultClass, 
			                    Object result, 
			                    HttpEntity entity) throws Exception {
		
		if (entity != null) {     
			InputStream instream = entity.getContent();
			long clength = entity.getContentLength();
			// Read the whole response body
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = instream.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			// A body that is not a JSON object makes the next line throw, and the request methods
			// wrap that in an HttpCommException.
			String jsonString = new String(bytes.toByteArray());
			JSONObject jsonObject = new JSONObject(jsonString);
			result = JSONSerializer.deSerialize(jsonObject, resultClass);
			entity.consumeContent();
		}
		
		return result;
	}
	
	/**
	 * The body is three parts joined by newlines: resource URI, operation and the serialized
	 * request. For example, "users", "get" and an object with one int field id=5 give
	 * "users\nget\n{"id":5}".
	 */
	public Object ProcessRequest(  String resourceURI, 
			                       String operation,
			                       Object request,
			                       Class resultClass) throws HttpCommException {
		Object result = null;
		HttpPost post = createPost();
		String content = "";
		
		content += resourceURI + "\n";
		content += operation + "\n";
		// serialize returns null when no field was written, and string concatenation turns that
		// into the literal text null.
		content += JSONSerializer.serialize(request);
		
		try {
			post.setEntity(new StringEntity(content, "UTF-8"));
			HttpResponse response = _commClient.execute(post);				
			// Any status other than 200 is treated as a failure before the body is read.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new HttpCommException("Will be done later");
			}   				
			result = parseResult(resultClass, result, response.getEntity());
		} catch (Exception e) {
			// The status exception thrown above is also caught here, so callers always get a fresh
			// HttpCommException that carries the original as its cause.
			throw new HttpCommException(e.getMessage(), e);
		}
		finally {
			// Runs on success and failure alike, which is why a connector can serve only one
			// request.
			_commClient.getConnectionManager().shutdown();	
		}
		
		return result;
	}

	/**
	 * The content bytes are sent as the request body unchanged, and only the reply is parsed as
	 * JSON.
	 */
	public Object ProcessRequestBinary(String resourceURI, 
            							String operation,
            							byte[] content,
            							Class resultClass) throws HttpCommException {
		Object result = null;
		HttpPost post = createPostBulk(resourceURI, operation);
		
		try {
			ByteArrayEntity byteEntity = new ByteArrayEntity(content);
			byteEntity.setChunked(false);
			byteEntity.setContentType("binary/octet-stream");
			byteEntity.setChunked(true);
			post.setEntity(byteEntity);

			HttpResponse response = _commClient.execute(post);				
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new HttpCommException("Will be done later");
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {     
				result = parseResult(resultClass, result, entity);
				// parseResult has already consumed the entity. This second call releases whatever
				// is left.
				entity.consumeContent();
			}
		} catch (Exception e) {
			throw new HttpCommException(e.getMessage(), e);
		}
		finally {
			_commClient.getConnectionManager().shutdown();	
		}
		
		return result;
	}
	
	/**
	 * Same line format as ProcessRequest, but the caller supplies the third part as already
	 * formatted text instead of an object to serialize.
	 */
	public Object ProcessRequestString(   String resourceURI, 
            							   String operation,
            							   String request,
            							   Class resultClass) throws HttpCommException {
		Object result = null;
		HttpPost post = createPost();
		String content = "";
		
		content += resourceURI + "\n";
		content += operation + "\n";
		content += request;
		
		try {
			post.setEntity(new StringEntity(content, "UTF-8"));
			HttpResponse response = _commClient.execute(post);				
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new HttpCommException("Will be done later");
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {     
				result = parseResult(resultClass, result, entity);
				entity.consumeContent();
			}
		} catch (Exception e) {
			throw new HttpCommException(e.getMessage(), e);
		}
		finally {
			_commClient.getConnectionManager().shutdown();	
		}
		
		return result;
	}	
}
