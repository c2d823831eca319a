/*
 * Wraps the Facebook SDK client with Graph API calls for an Android app: commenting, wall posts,
 * locations and tags, creating and reading albums, listing albums and friends, fetching an
 * object's picture, and uploading a photo. Every request method reads the access token from the
 * private "Facebook" shared preferences. setPrivateAccessToken fills that token, isUserSetup tests
 * it and unShareAccount removes it; without a stored token the query string carries the text null.
 * Each call builds its own HttpClient or connection, sends form-encoded or query-string requests,
 * and turns JSON replies into data objects through JSONSerializer. Most request methods swallow
 * failures and return null or nothing, while publishPicture turns failures into exceptions.
 */
package com.dravonex.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.facebook.android.Facebook;
import com.dravonex.AdditionalActivities.FacebookAlbums;
import com.dravonex.communication.JSONSerializer;
import com.dravonex.exceptions.HttpCommException;
import com.dravonex.exceptions.SendPictureFatalException;
import com.dravonex.facebook.data.FacebookAlbum;
import com.dravonex.facebook.data.FacebookArray;
import com.dravonex.facebook.data.FacebookError;
import com.dravonex.facebook.data.FacebookFriends;
import com.dravonex.helpers.AlbumManager;
import com.dravonex.helpers.UserSetupResolver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProcessor extends Facebook {
	/**
	 * Default photo upload endpoint; publishPicture uses it unless the system property
	 * facebook.upload names another URL.
	 */
	public static final String OLD_BASE_URL = "https://api.facebook.com/method/photos.upload";

	/**
	 * Multipart boundary token: written after two hyphens to open each part, with hyphens on both
	 * sides to close the body, and declared in the Content-Type header, so all three uses must
	 * match.
	 */
	static final String boundary = "boundary";

	static final String CRLF = "\r\n";

	static final String twoHyphens = "--";

	/**
	 * Sent as the application field of wall posts by addWallPost; protected and non-final, so code
	 * in the package or a subclass can replace it.
	 */
	protected static String PECAN_FB_APPLICATION_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * True exactly when a token is stored under access_token in the Facebook preferences; it does
	 * not check whether the server still accepts that token.
	 */
	public static boolean isUserSetup(Context context) {
		boolean ret = true;
		SharedPreferences sp = context.getSharedPreferences("Facebook",
				Context.MODE_PRIVATE);
		String accessToken = sp.getString("access_token", null);
		if (accessToken == null) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Posts text as a comment on objectId through the object's comments edge. The reply is only
	 * logged, and null is returned on every path, success included.
	 */
	public FacebookAlbum addCaption(String text, String objectId,
			Context context) {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost();
		post.setURI(URI.create(GRAPH_BASE_URL + "/" + objectId
				+ "/comments?access_token=" + getPrivateAccessToken(context)));
		// Uri.encode percent-encodes the text, so characters such as & or = cannot split the form
		// body into extra fields.
		String entityStr = String.format("message=%s", Uri.encode(text));
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
			return null;
		}
		post.setEntity(entity);
		try {
			HttpResponse resp = client.execute(post);
			HttpEntity ent = resp.getEntity();
			String jsonString = EntityUtils.toString(ent, "UTF-8");
			// The reply body is logged at error level whatever its content; failures of execute or
			// of reading the body are caught below and dropped without a trace.
			Log.e(TAG, jsonString);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Sets the place on postId. A non-null facebookObjectLocation replaces the name field
	 * entirely, so the body then carries only id=..., never both fields.
	 */
	public void addLocation(String location, String postId, Context context,
			String facebookObjectLocation) {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost();
		post.setURI(URI.create(GRAPH_BASE_URL + "/" + postId
				+ "?access_token=" + getPrivateAccessToken(context)));
		String entityStr = String.format("name=%s", Uri.encode(location));
		if (facebookObjectLocation != null)
			entityStr = String.format("id=%s", Uri.encode(facebookObjectLocation));

		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
			return;
		}
		post.setEntity(entity);
		try {
			HttpResponse resp = client.execute(post);
			HttpEntity ent = resp.getEntity();
			String jsonString = EntityUtils.toString(ent, "UTF-8");
			Log.e(TAG, jsonString);
		} catch (Exception e) {
		}
	}

	/**
	 * Tags postId through its tags edge. A non-null to replaces tag_text, so the body holds
	 * exactly one of the two fields; like addLocation it reports nothing back.
	 */
	public void addTag(String tag, String postId, Context context, String to) {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost();
		post.setURI(URI.create(GRAPH_BASE_URL + "/" + postId
				+ "/tags?access_token=" + getPrivateAccessToken(context)));
		String entityStr = String.format("tag_text=%s", Uri.encode(tag));
		if (to != null)
			entityStr = String.format("to=%s", Uri.encode(to));

		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
			return;
		}
		post.setEntity(entity);
		try {
			HttpResponse resp = client.execute(post);
			HttpEntity ent = resp.getEntity();
			String jsonString = EntityUtils.toString(ent, "UTF-8");
			Log.e(TAG, jsonString);
		} catch (Exception e) {
		}
	}

	/**
	 * Posts text to the current user's feed with the application field added; the reply is only
	 * logged and null is returned on every path.
	 */
	public FacebookAlbum addWallPost(String text, String objectId,
			Context context) {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost();
		// Relies on GRAPH_BASE_URL ending in a separator, since none is added before me/feed here.
		post.setURI(URI.create(GRAPH_BASE_URL + "me/feed" + "?access_token="
				+ getPrivateAccessToken(context)));
		String entityStr = String.format(
				"message=%s&application=%s", Uri.encode(text), Uri.encode(PECAN_FB_APPLICATION_ID));
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
			return null;
		}
		post.setEntity(entity);
		try {
			HttpResponse resp = client.execute(post);
			HttpEntity ent = resp.getEntity();
			String jsonString = EntityUtils.toString(ent, "UTF-8");
			Log.e(TAG, jsonString);
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Creates an album in two requests: the POST reply supplies only the new id, then getAlbum
	 * fetches the full record for it. Any HTTP, IO or JSON failure leaves ret null.
	 */
	public FacebookAlbum createClientAlbum(String albumName, Context context) {
		FacebookAlbum ret = null;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost();
		post.setURI(URI.create(GRAPH_BASE_URL + "me/albums?access_token="
				+ getPrivateAccessToken(context)));
		String entityStr = String.format("name=%s", Uri.encode(albumName));
		StringEntity entity = null;
		try {
			entity = new StringEntity(entityStr, "UTF-8");
			entity.setContentType("application/x-www-form-urlencoded");
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
			return null;
		}
		post.setEntity(entity);
		try {
			HttpResponse resp = client.execute(post);
			HttpEntity ent = resp.getEntity();
			String jsonString = EntityUtils.toString(ent, "UTF-8");
			String ad = jsonString;
			JSONObject json = new JSONObject(ad);
			// getString throws JSONException when id is missing, as in an error reply; the catch
			// below then leaves the result null.
			ad = json.getString("id");
			if (ad != null) {
				ret = this.getAlbum(ad, context);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Fetches one object by id and deserializes it as FacebookAlbum; a status other than 200
	 * returns null without reading the body.
	 */
	public FacebookAlbum getAlbum(String objectId, Context context) {
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet();
		get.setURI(URI.create(GRAPH_BASE_URL + "" + "/" + objectId
				+ "?access_token=" + getPrivateAccessToken(context)
				+ "&metadata=1"));
		try {
			HttpResponse resp = client.execute(get);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Buffering makes getContentLength the real byte count even for a reply sent
				// without a declared length, which the array sizing below relies on.
				HttpEntity ent = new BufferedHttpEntity(resp.getEntity());
				InputStream is = ent.getContent();
				int len = (int) ent.getContentLength();
				byte[] buff = new byte[len];
				int read = len;
				// Each read writes at offset len - read: with len 10, a first read of 6 leaves
				// read at 4, and the next read writes from index 6. A -1 ends the loop early and
				// leaves the rest of the buffer zero.
				while (read > 0) {
					int rr = is.read(buff, len - read, read);
					if (rr == -1)
						break;
					read -= rr;
				}
				// Bytes are decoded with the platform default charset.
				String jsonString = new String(buff);
				JSONObject json = new JSONObject(jsonString);
				FacebookAlbum album = (FacebookAlbum) JSONSerializer.deSerialize(
						json, FacebookAlbum.class);
				return album;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the name saved by setFBUserName, or null when none was stored.
	 */
	public String getFBUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"Facebook", Context.MODE_PRIVATE);
		String userName = sp.getString("FacebookUserName", null);
		return userName;
	}

	/**
	 * Downloads objectId's picture edge and decodes it. Returns null on a non-200 status, on any
	 * exception, or when BitmapFactory cannot decode the bytes.
	 */
	public Bitmap getObjectAsPicture(String objectId, Context context) {
		Bitmap ret = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet();
		get.setURI(URI.create(GRAPH_BASE_URL + "" + "/" + objectId
				+ "/picture?access_token=" + getPrivateAccessToken(context)
				+ "&metadata=1"));
		try {
			HttpResponse resp = client.execute(get);
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity ent = new BufferedHttpEntity(resp.getEntity());
				InputStream is = ent.getContent();
				int len = (int) ent.getContentLength();
				byte[] buff = new byte[len];
				int read = len;
				while (read > 0) {
					int rr = is.read(buff, len - read, read);
					if (rr == -1)
						break;
					read -= rr;
				}
				ret = BitmapFactory.decodeByteArray(buff, 0, buff.length);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return ret;

	}

	/**
	 * Single source of the token for every request URL; null until setPrivateAccessToken stores
	 * one and again after unShareAccount removes it.
	 */
	public String getPrivateAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("Facebook",
				Context.MODE_PRIVATE);
		return sp.getString("access_token", null);
	}

	/**
	 * Returns null when the wrapper cannot be deserialized, when the reply has no data (an error)
	 * or when parsing fails, and an empty list when the account has no albums. Entries that deserialize to null are left out of the list.
	 */
	public List listAlbums(Context context) {
		// The status code is not checked, so an error reply is parsed the same way as a success
		// and reaches the data check below.
		System.out.println("starting to process");
		Log.d("starting to process", TAG);
		List ret = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet();
		get.setURI(URI.create(GRAPH_BASE_URL + "" + "/me/albums" + "?access_token="
				+ getPrivateAccessToken(context) + "&metadata=1"));
		try {
			System.out.println("started to process!!!!");
			Log.d("starting to process", TAG);
			HttpResponse resp = client.execute(get);
			HttpEntity ent = new BufferedHttpEntity(resp.getEntity());
			InputStream is = ent.getContent();
			int len = (int) ent.getContentLength();
			byte[] buff = new byte[len];
			int read = len;
			while (read > 0) {
				int rr = is.read(buff, len - read, read);
				if (rr == -1)
					break;
				read -= rr;
			}
			System.out.println("received all");
			Log.d("received all", TAG);
			String jsonString = new String(buff);
			System.out.println(jsonString);
			Log.d("parsing array", TAG);
			System.out.println("parsing array ");

			System.out.println(FacebookArray.class.getName());
			FacebookArray objArray = (FacebookArray) JSONSerializer
					.deSerialize(new JSONObject(jsonString),
							FacebookArray.class);
			if (objArray == null) {
				Log.d("all good", TAG);
				return null;
			} 
			JSONArray arr = objArray.getData();
			if (objArray.getData() != null) {
				Log.d("parsed array", TAG);
				System.out.println("parsed array");
			} else { 
				Log.d("parsed array", TAG);
				System.out.println("null array");
			}
			if (arr == null) {
				return null;
			}
			int altSize = arr.length();
			// ret is assigned before the loop, so a JSONException while reading entry i returns
			// the albums already added rather than null.
			ret = new ArrayList();
			if (altSize <= 0) {
				Log.d("all good", TAG);
				return ret;
			}
			for (int i = 0; i < altSize; i++) {
				FacebookAlbum alt = (FacebookAlbum) JSONSerializer
						.deSerialize(arr.getJSONObject(i),
								FacebookAlbum.class);
				if (alt != null) {
					ret.add(alt);		 
				}
			}

			Log.d("all good", TAG);
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same flow as listAlbums, with entries deserialized as FacebookFriends, but here a missing or
	 * empty data array returns null instead of an empty list.
	 */
	public List listFriends(Context context) {
		System.out.println("starting to process");
		Log.d("starting to process", TAG);
		List ret = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet();
		get.setURI(URI.create(GRAPH_BASE_URL + "" + "/me/friends" + "?access_token="
				+ getPrivateAccessToken(context) + "&metadata=1"));
		try {
			System.out.println("started to process!!!!");
			Log.d("starting to process", TAG);
			HttpResponse resp = client.execute(get);
			HttpEntity ent = new BufferedHttpEntity(resp.getEntity());
			InputStream is = ent.getContent();
			int len = (int) ent.getContentLength();
			byte[] buff = new byte[len];
			int read = len;
			while (read > 0) {
				int rr = is.read(buff, len - read, read);
				if (rr == -1)
					break;
				read -= rr;
			}
			System.out.println("received all");
			Log.d("received all", TAG);
			String jsonString = new String(buff);
			System.out.println(jsonString);
			Log.d("parsing array", TAG);
			System.out.println("parsing array ");

			System.out.println(FacebookArray.class.getName());
			FacebookArray objArray = (FacebookArray) JSONSerializer
					.deSerialize(new JSONObject(jsonString),
							FacebookArray.class);
			if (objArray == null) {
				Log.d("all good", TAG);
				return null;
			} 
			JSONArray arr = objArray.getData();
			if (objArray.getData() != null) {
				Log.d("parsed array", TAG);
				System.out.println("parsed array");
			} else { 
				Log.d("parsed array", TAG);
				System.out.println("null array");
			}
			// A null array counts as size 0, so both cases take the null return below.
			int altSize = (arr == null) ? 0 : arr.length();
			if (altSize <= 0) {
				Log.d("all good", TAG);
				return null;
			}
			// As in listAlbums, a JSONException partway through the loop returns the friends
			// gathered so far.
			ret = new ArrayList();
			for (int i = 0; i < altSize; i++) {
				FacebookFriends alt = (FacebookFriends) JSONSerializer
						.deSerialize(arr.getJSONObject(i), FacebookFriends.class);
				if (alt != null) {
					ret.add(alt);		 
				}
			}

			Log.d("all good", TAG);
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage());
		} catch (ClientProtocolException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Uploads the image at absPath as JPEG in a multipart POST, optionally into albumId, and
	 * returns the deserialized FacebookPictureInfo. A non-2xx status or an IO failure raises
	 * HttpCommException, an error code in the reply raises FacebookBusinessException, and bad JSON
	 * or a NullPointerException raises SendPictureFatalException, which is outside the throws
	 * clause and therefore unchecked.
	 */
	public FacebookPictureInfo publishPicture(String absPath, String albumId,
			String primeryTag, Context context) throws HttpCommException,
			FacebookBusinessException {
		FacebookPictureInfo ret = null;
		FacebookError error = null;
		try {
			// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
			// allocates no pixels, giving a cheap size check before the real decode.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(absPath, options);
			// estimate size of the picture
			long totalSize = (long) options.outHeight * options.outWidth;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bm = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Pixel-count threshold: 1024x768 is 786432 and decodes at full size, while 1280x960
			// is 1228800, takes sample size 2 and decodes at 640x480.
			if (totalSize > 788480) {
				opts.inSampleSize = 2;
			} else {
				opts.inSampleSize = 1;
			}
			bm = BitmapFactory.decodeFile(absPath, opts);
			// Quality 50 JPEG. A file BitmapFactory cannot decode leaves bm null, so this call
			// throws the NullPointerException that the catch below maps to "Image not found".
			bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			byte[] image = baos.toByteArray();
			// The pixels are released once the JPEG bytes are held in image.
			bm.recycle();

			// create connection
			String urlString = System.getProperty("facebook.upload", OLD_BASE_URL)
					+ "?access_token=" + getPrivateAccessToken(context);

			HttpURLConnection urlConnection = (HttpURLConnection) URI.create(urlString)  .toURL().openConnection();
			// allow inputs
			urlConnection.setDoInput(true);
			// allow outputs
			urlConnection.setDoOutput(true);
			// set post request
			urlConnection.setRequestMethod("POST");

			urlConnection.setRequestProperty("User-Agent", "TPecan");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			// The boundary parameter here must equal the constant written between the parts below.
			urlConnection.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);

			// connect
			urlConnection.connect();

			DataOutputStream dos = new DataOutputStream(urlConnection
					.getOutputStream());

			// write file
			dos.writeBytes(twoHyphens + boundary + CRLF);
			// File part: filename test.jpg with type image/jpg, then a blank line, the raw JPEG
			// bytes, and a CRLF before the next delimiter.
			dos.writeBytes("Content-Disposition: form-data;" + "filename=\""
					+ "test.jpg" + "\"" + CRLF);
			dos.writeBytes("Content-Type: image/jpg" + CRLF);
			dos.writeBytes(CRLF);
			dos.write(image);
			dos.writeBytes(CRLF);
			// write album

			if (albumId != null) {
				dos.writeBytes(twoHyphens + boundary + CRLF);
				dos.writeBytes("Content-Disposition: form-data; name=\"aid\""
						+ CRLF);
				dos.writeBytes(CRLF);
				dos.writeBytes(albumId);
				dos.writeBytes(CRLF);
			}
			// write format
			dos.writeBytes(twoHyphens + boundary + CRLF);
			// Asks for a JSON reply, which the JSONObject parsing below expects.
			dos.writeBytes("Content-Disposition: form-data; name=\"format\""
					+ CRLF);
			dos.writeBytes(CRLF);
			dos.writeBytes("JSON");
			dos.writeBytes(CRLF);
			// closing boundary: "--boundary--" ends the body
			dos.writeBytes(twoHyphens + boundary + twoHyphens + CRLF);

			dos.flush();
			dos.close();

			int serverResponseCode = urlConnection.getResponseCode();
			baos.close();
			// Integer division groups statuses by class: 201 / 100 is 2 and passes, while 404 /
			// 100 is 4 and throws HttpCommException with the server message, or unknown when there
			// is none.
			if (serverResponseCode / 100 != 2) {
				// error occure
				String msg = String.format("Bad Server Responce %d, Response Message %s",
						serverResponseCode,
						(urlConnection.getResponseMessage() != null) ? urlConnection
								.getResponseMessage()
								: "unknown");
				Log.e(TAG, msg);
				throw new HttpCommException(msg);
			} else {
				Log.d("FacebookProcessor", String.format("retCode = %d", serverResponseCode));
			}
			HttpEntity reply = new BufferedHttpEntity(new InputStreamEntity(urlConnection.getInputStream(), urlConnection.getContentLength()));
			InputStream is = reply.getContent();
			int len = (int) reply.getContentLength();
			byte[] buff = new byte[len];
			int read = len;
			// The reply is buffered first, so its length is known even when the server declares
			// none (a chunked reply). This loop fills the buffer from that length, offsetting each
			// read by the bytes already received.
			while (read > 0) {
				int rr = is.read(buff, len - read, read);
				if (rr == -1)
					break;
				read -= rr;
			}
			String jsonString = new String(buff);
			JSONObject json = new JSONObject(jsonString);
			// Every reply is first read as a FacebookError; a non-null error code makes the upload
			// fail even when the status was 2xx.
			error = (FacebookError) JSONSerializer.deSerialize(json,
					FacebookError.class);
			if (error.getError_code() != null) {
				throw new FacebookBusinessException(error);
			}
			// The same JSON object is deserialized a second time, now into the success type.
			ret = (FacebookPictureInfo) JSONSerializer.deSerialize(json,
					FacebookPictureInfo.class);
			is.close();

		} catch (IOException e) {
			Log.e(TAG, "IO Exception while call Facebook");
			throw new HttpCommException(e.getMessage());
		} catch (JSONException e) {
			throw new SendPictureFatalException("Can't create JSON from output ");
		} catch (NullPointerException e) {
			throw new SendPictureFatalException("Image not found");
		}
		return ret;
	}

	/**
	 * Opens the album picker when a token is stored, passing handler through the static setter
	 * first so it is already set when the activity starts; without a token it starts user setup
	 * instead.
	 */
	public void selectFacebookAlbum(Context context, Handler handler) {
		if (isUserSetup(context)) {
			FacebookAlbums.set_parentHandler(handler);
			
			Intent intent = new Intent(context, FacebookAlbums.class);
			context.startActivity(intent);
			
		} else {
			UserSetupResolver.getInstance().setupUser(context);
		}
	}

	public void setFBUserName(Context context, String username) {
		SharedPreferences sp = context.getSharedPreferences("Facebook",
				Context.MODE_PRIVATE);
		// commit writes synchronously, and its boolean result is ignored.
		sp.edit().putString("FacebookUserName", username).commit();
	}

	public void setPrivateAccessToken(Context context, String pAccessToken) {
		SharedPreferences sp = context.getSharedPreferences("Facebook",
				Context.MODE_PRIVATE);
		// Read back by getPrivateAccessToken and tested by isUserSetup; storing null removes the
		// key, so isUserSetup then returns false.
		sp.edit().putString("access_token", pAccessToken).commit();
	}

	/**
	 * Logs out through the SDK, clears the in-memory token, deletes the stored one so isUserSetup
	 * returns false, then drops the albums that came from Facebook in AlbumManager. An exception
	 * at any step is logged and skips the later steps, so a failing logout leaves the stored token
	 * in place.
	 */
	public void unShareAccount(Context context) {
		try {
			this.logout(context);
			this.setAccessToken(null);
			SharedPreferences sp = context.getSharedPreferences("Facebook",
					Context.MODE_PRIVATE);
			sp.edit().remove("access_token").commit();
			

			AlbumManager.getInstance().clearAlbumsFromFacebook();
		} catch (Exception exc) {
			Log.e(TAG, exc.getMessage());
		}
	}

	private static final String ALBUMS_POST_URL = "https://graph.facebook.com/me/albums?method=POST";

	private static final String TAG = "com.dravonex.facebook.FacebookProcessor";
}
