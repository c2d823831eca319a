/*
 * Stand-in for the sync server that HTTPConnector posts to, which can't be had: a small local HTTP
 * server on 127.0.0.1. It takes POSTs on /pwi/service in the client's JSON protocol (headers
 * Pecan-protocol, Pecan-client-type, Pecan-client-version; body "Handler\noperation\njson"), keeps
 * the record each operation creates, giving it the next id, and answers
 * {"errorCode","errorType","errorText"}: success, or an error for an unknown handler or operation
 * or a body it can't read.
 *
 * Start: java -cp <android-all jar, for org.json> stubs/com/dravonex/stubs/SyncServer.java PORT
 * and set the preference "PecanServerUri" to http://127.0.0.1:PORT/pwi/service.
 */
package com.dravonex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncServer implements HttpHandler
{
	public static final String PATH = "/pwi/service";
	
	// the numbers of com.dravonex.Define
	static final int ERROR_TYPE_NONE = 0;
	static final int ERROR_TYPE_MESSAGE_FORMAT = 1;
	static final int ERROR_TYPE_REFLECTION_ERROR = 4;
	static final int ERROR_CODE_NONE = 0;
	static final int ERROR_CODE_WRONG_METHOD = 2;
	static final int ERROR_CODE_WRONG_PARAMETER = 3;
	
	/**
	 * "Handler#operation" to the id key the created record gets.
	 */
	static final Map<String, String> OPERATIONS = new HashMap<String, String>();
	
	static
	{
		OPERATIONS.put("TagHandler#createWhatTag", "whatTagId");
		OPERATIONS.put("TagHandler#createWhereTag", "whereTagId");
		OPERATIONS.put("TagHandler#createWhoTag", "whoTagId");
		OPERATIONS.put("AlbumHandler#create", "_id");
		OPERATIONS.put("PictureLocationHandler#createPictureLocation", "pictureId");
		OPERATIONS.put("PictureLocationHandler#createPictureTag", "pictureTagId");
	}
	
	HttpServer _server;
	Map<String, List<JSONObject>> _records = new HashMap<String, List<JSONObject>>();
	int _nextId = 1;
	
	public SyncServer( int port ) throws IOException
	{
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		_server.createContext(PATH, this);
	}
	
	public void start()
	{
		_server.start();
	}
	
	public void stop()
	{
		_server.stop(0);
	}
	
	public int getPort()
	{
		return _server.getAddress().getPort();
	}
	
	public String getUri()
	{
		return "http://127.0.0.1:" + getPort() + PATH;
	}
	
	/**
	 * The records one operation ("Handler#operation") has created, oldest first.
	 */
	public synchronized List<JSONObject> getRecords( String operation )
	{
		List<JSONObject> list = _records.get(operation);
		return (list == null) ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}
	
	@Override
	public void handle( HttpExchange exchange ) throws IOException
	{
		if ( !"POST".equals(exchange.getRequestMethod()) ) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
		String reply = process(exchange.getRequestHeaders().getFirst("Pecan-protocol"), body);
		
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
	
	synchronized String process( String protocol, String body )
	{
		if ( !"JSON".equals(protocol) ) {
			return answer(ERROR_CODE_WRONG_PARAMETER, ERROR_TYPE_MESSAGE_FORMAT, "unsupported protocol " + protocol);
		}
		String[] parts = body.split("\n", 3);
		if ( parts.length < 3 ) {
			return answer(ERROR_CODE_WRONG_PARAMETER, ERROR_TYPE_MESSAGE_FORMAT, "body is not Handler, operation and JSON");
		}
		String operation = parts[0] + "#" + parts[1];
		String idKey = OPERATIONS.get(operation);
		if ( idKey == null ) {
			boolean knownHandler = false;
			for ( String known : OPERATIONS.keySet() ) {
				knownHandler |= known.startsWith(parts[0] + "#");
			}
			return answer(ERROR_CODE_WRONG_METHOD, ERROR_TYPE_REFLECTION_ERROR,
					(knownHandler ? "unknown operation " : "unknown handler ") + operation);
		}
		JSONObject record;
		try {
			record = new JSONObject(parts[2]);
			record.put(idKey, _nextId++);
		} catch ( JSONException e ) {
			return answer(ERROR_CODE_WRONG_PARAMETER, ERROR_TYPE_MESSAGE_FORMAT, "unreadable JSON: " + e.getMessage());
		}
		List<JSONObject> list = _records.get(operation);
		if ( list == null ) {
			list = new ArrayList<JSONObject>();
			_records.put(operation, list);
		}
		list.add(record);
		System.out.println("created " + operation + " " + record);
		return answer(ERROR_CODE_NONE, ERROR_TYPE_NONE, "");
	}
	
	static String answer( int errorCode, int errorType, String errorText )
	{
		JSONObject reply = new JSONObject();
		try {
			reply.put("errorCode", errorCode);
			reply.put("errorType", errorType);
			reply.put("errorText", errorText);
		} catch ( JSONException e ) {
			throw new IllegalStateException(e);
		}
		return reply.toString();
	}
	
	static byte[] readAll( InputStream in ) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ( (read = in.read(buffer)) != -1 ) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return bytes.toByteArray();
	}
	
	public static void main( String[] args ) throws IOException
	{
		SyncServer server = new SyncServer(Integer.parseInt(args[0]));
		server.start();
		System.out.println("sync server at " + server.getUri());
	}
}
