/*
 * Sends HTTPS requests to a REST backend and turns each outcome into a ResultAPI. Every public
 * method follows the same steps. It clears the shared resultAPI and connHttps fields, checks
 * connectivity, opens the connection and sets the method and headers (Basic credentials or a
 * Bearer token). It then writes the body, lets verifyStatusCode mark success or attach Errors on
 * resultAPI, and reads the body with inputStreamToString before parsing it with Gson or org.json.
 * Both fields are instance state, so calls on one instance must not overlap. Once the try block is
 * entered, finally disconnects the connection.
 */
package com.weltanix.opinionsapp.connection.rest;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HTTPSConnection {

	private static String TAG = HTTPSConnection.class.getSimpleName();
	/**
	 * Result being built by the current call; verifyStatusCode writes into it, so it must exist
	 * before the status is checked.
	 */
	private ResultAPI resultAPI;
	/**
	 * Connection of the current call, reset to null first so finally can tell whether one was
	 * opened.
	 */
	private HttpsURLConnection connHttps;
	/**
	 * Written as the separator before each multipart part and appended to the Content-Type header
	 * when the type is MULTIPART.
	 */
	private String boundary = "xxxxxxxxxxxxxxxxxxxxx";
	/**
	 * Used for the connectivity check and for localized error messages.
	 */
	private Context context;

	public HTTPSConnection(Context context) {

		this.context = context;
	}
	
	/**
	 * Sends a request with Basic credentials. isList picks the result type and is unboxed, so it
	 * must not be null. A list response is mapped whole by Gson, while an object response is split
	 * into its "data" and "metadata" members. Any exception yields a fresh result marked false,
	 * dropping errors set earlier.
	 */
	public ResultAPI connectWithoutOAuth(String body, RequestMethod method,
			String userNameAndPassword, String location, ContentType contentType, Boolean isList) {
		
		if(isList) {
			resultAPI = new ResultListAPI();
		}else {
			resultAPI = new ResultObjectAPI();
		}
		connHttps = null;
		
		// Without a network the call returns at once with error code 0 and never opens a
		// connection.
		if (!Util.haveNetworkConnection(context)) {
			this.resultAPI.setResult(false);
			Errors errors = new Errors(context.getString(R.string.no_internet_connection), 0);
			resultAPI.setErrors(errors);
			return resultAPI;
		}
		try {
			URL url = new URL(location);

			connHttps = (HttpsURLConnection) url.openConnection();
			
			// Only POST and PUT turn output on, which is what the getDoOutput check below branches
			// on.
			configureRequestWithoutOAuth(userNameAndPassword, method, contentType);
			
			// POST and PUT send the body; GET and DELETE skip straight to the status check. A null
			// body throws and ends in the catch.
			if(connHttps.getDoOutput()) {

				DataOutputStream os = new DataOutputStream(connHttps.getOutputStream());
				Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(body);
				writer.flush();
				// Closing the writer finishes the body before the status is requested.
				writer.close();
				
				// A status other than 200 or 201 leaves the body unread and keeps the Errors
				// chosen by verifyStatusCode.
				if (verifyStatusCode()) {

					String response = inputStreamToString(connHttps.getInputStream());

					if (response == null) {

						resultAPI.setResult(false);

					} else {
						
						if(isList) {
							
							// Replaces the object verifyStatusCode marked, so its result and
							// errors come only from the JSON fields Gson maps.
							resultAPI = new Gson().fromJson(response, ResultListAPI.class);
							
						} else {
							
							// getString returns a nested object's JSON text, which is then parsed
							// again; {"data":{"id":1},"metadata":{}} gives data {"id":1}. A
							// missing key throws and lands in the catch.
							JSONObject jsonObject = new JSONObject(response);
		
							((ResultObjectAPI)resultAPI).setData(new JSONObject(jsonObject.getString("data")));
							resultAPI.setMetaData((new Gson().fromJson(jsonObject.getString("metadata"), MetaData.class)));
							
						}
					}
				}
				
			} else {
				
				// Same parsing as the output branch, used for GET and DELETE.
				if (verifyStatusCode()) {

					String response = inputStreamToString(connHttps.getInputStream());

					if (response == null) {

						resultAPI.setResult(false);

					} else {

						if(isList) {
							
							resultAPI = new Gson().fromJson(response, ResultListAPI.class);
							
						} else {
							
							JSONObject jsonObject = new JSONObject(response);
		
							((ResultObjectAPI)resultAPI).setData(new JSONObject(jsonObject.getString("data")));
							resultAPI.setMetaData((new Gson().fromJson(jsonObject.getString("metadata"), MetaData.class)));
						}
					}
				}
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			
			// A fresh object is built, so any Errors set by verifyStatusCode are lost on this
			// path.
			if(isList) {
				
				resultAPI = new ResultListAPI();
				
			} else {
				
				resultAPI = new ResultObjectAPI();
				
			}
			resultAPI.setResult(false);

		} finally {

			// Runs on every exit after the try begins; a failure in new URL leaves connHttps null.
			if (connHttps != null) connHttps.disconnect();
		}
		return resultAPI;
	}

	/**
	 * Reads the stream as UTF-8 line by line and joins the lines with no separator, so "a\nb"
	 * becomes "ab". Any read failure returns null, which callers treat as failure.
	 */
	private String inputStreamToString(InputStream is) {

		String line = null;

		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			StringBuilder response = new StringBuilder();
			while ((line = rd.readLine()) != null) {
				response.append(line);
			}
			rd.close();
			return response.toString();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Returns true and marks the result true only for 200 or 201. Otherwise it marks the result
	 * false and attaches Errors. 401, 403 and 400 get localized messages, while 404 and 409 carry
	 * only the code. Any other status, such as 500, gets the generic problem message with the real
	 * code. An IOException marks false without Errors.
	 */
	private Boolean verifyStatusCode() {

		try {
			
			int status = connHttps.getResponseCode();
			
			Log.e(TAG, "Status Code: " + String.valueOf(status));

			if (connHttps.getResponseCode() == HttpResponseCode.CODE_OK.getCode() || connHttps.getResponseCode() == HttpResponseCode.CODE_OK_CREATED.getCode()) {
				resultAPI.setResult(true);
				return true;
			}

			resultAPI.setResult(false);

			if (status == HttpResponseCode.CODE_UNATHORIZED.getCode()) {
				
				resultAPI.setErrors(new Errors(context.getString(R.string.unauthorized_message), HttpResponseCode.CODE_UNATHORIZED.getCode()));
			
			} else if (status == HttpResponseCode.CODE_WITHOUT_PERMISSION.getCode()) {
			
				resultAPI.setErrors(new Errors(context.getString(R.string.without_permission), HttpResponseCode.CODE_WITHOUT_PERMISSION.getCode()));
			
			} else if (status == HttpResponseCode.CODE_BAD_REQUEST.getCode()) {
			
				resultAPI.setErrors(new Errors(context.getString(R.string.bad_request), HttpResponseCode.CODE_BAD_REQUEST.getCode()));
			
			} else if(status == HttpResponseCode.CODE_RESOURCE_NOT_FOUND.getCode()) {
			
				resultAPI.setErrors(new Errors(null, HttpResponseCode.CODE_RESOURCE_NOT_FOUND.getCode()));
			
			} else if(status == HttpResponseCode.CODE_CONFLICT.getCode()) {
			
				resultAPI.setErrors(new Errors(null, HttpResponseCode.CODE_CONFLICT.getCode()));
				
			} else {
			
				resultAPI.setErrors(new Errors(context.getString(R.string.problem_request), status));
			}
			
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			resultAPI.setResult(false);
		}
		return false;
	}
	
	/**
	 * Sets the method and a Bearer token. PATCH matches no branch, so the connection keeps its
	 * default method, and a null token is sent as the text "null". A ProtocolException from
	 * setRequestMethod is only logged and skips the header lines.
	 */
	private void configureRequest(RequestMethod method, ContentType contentType, String accessToken) {
		
		try {
			if (method == RequestMethod.POST) {

				this.connHttps.setRequestMethod(RequestMethod.POST.toString());
				connHttps.setDoOutput(true);
				
			} else if (method == RequestMethod.GET) {
				this.connHttps.setRequestMethod(RequestMethod.GET.toString());
				
			} else if (method == RequestMethod.PUT) {
				this.connHttps.setRequestMethod(RequestMethod.PUT.toString());
				connHttps.setDoOutput(true);
				
			} else if(method == RequestMethod.DELETE) {
				this.connHttps.setRequestMethod(RequestMethod.DELETE.toString());
			}
			
			
			
			// For MULTIPART the boundary is appended so the server can split the parts written
			// with that same boundary.
			if(contentType.getDescription() == ContentType.MULTIPART.getDescription()) {
				
				connHttps.setRequestProperty("Content-Type", contentType.getDescription() + boundary);
			} else {
				
				connHttps.setRequestProperty("Content-Type", contentType.getDescription());
			}
			
			connHttps.setRequestProperty("Authorization", "Bearer " + accessToken);
			
		} catch (ProtocolException e) {
			
			Log.e(TAG, e.getMessage());
			
		}
	}
	
	/**
	 * Same method mapping as configureRequest, but sends Basic credentials and the content type
	 * unchanged, with no boundary appended.
	 */
	private void configureRequestWithoutOAuth(String userNameAndPassword, RequestMethod method, ContentType contentType) {
		
		String encoded = new String();
		
		try {
			if (method == RequestMethod.POST) {

				this.connHttps.setRequestMethod(RequestMethod.POST.toString());
				connHttps.setDoOutput(true);
				
			} else if (method == RequestMethod.GET) {
				this.connHttps.setRequestMethod(RequestMethod.GET.toString());
				
			} else if (method == RequestMethod.PUT) {
				this.connHttps.setRequestMethod(RequestMethod.PUT.toString());
				connHttps.setDoOutput(true);
				
			} else if(method == RequestMethod.DELETE) {
				this.connHttps.setRequestMethod(RequestMethod.DELETE.toString());
			}
			
			try {
				// NO_WRAP keeps the encoded value free of line breaks, which a header value cannot
				// contain.
				encoded = Base64.encodeToString(userNameAndPassword.getBytes("UTF-8"), Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
			}
		
			connHttps.setRequestProperty("Content-Type", contentType.getDescription());
			
			connHttps.setRequestProperty("Authorization", "Basic " + encoded);
			
		} catch (ProtocolException e) {
			
			Log.e(TAG, e.getMessage());
			
		}
	}
	
	/**
	 * Posts the body as JSON_ECG with no Authorization header and parses the "data" and "metadata"
	 * members into a ResultObjectAPI, as connectWithoutOAuth does for objects.
	 */
	public ResultObjectAPI getOAuthToken(String url, String body) {

		resultAPI = new ResultObjectAPI();
		connHttps = null;

		if (!Util.haveNetworkConnection(context)) {
			
			resultAPI.setResult(false);
			
			Errors errors = new Errors(context.getString(R.string.no_internet_connection), 0);
			resultAPI.setErrors(errors);
			
			return (ResultObjectAPI) resultAPI;
		}
		try {

			URL object = new URL(url);
			
			connHttps = (HttpsURLConnection) object.openConnection();

			connHttps.setRequestMethod(RequestMethod.POST.toString());
			connHttps.setDoOutput(true);
			connHttps.setRequestProperty("Content-Type", ContentType.JSON_ECG.getDescription());
			connHttps.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 4.01; Windows NT)");
			
			DataOutputStream os = new DataOutputStream(connHttps.getOutputStream());
			// Body bytes are written directly as UTF-8; a null body throws and ends in the catch.
			os.write(body.getBytes("UTF-8"));
			os.flush();
			os.close();
	
			if (verifyStatusCode()) {

				String response = inputStreamToString(connHttps.getInputStream());

				if (response == null) {

					resultAPI.setResult(false);

				} else {

					JSONObject jsonObject = new JSONObject(response);

					((ResultObjectAPI)resultAPI).setData(new JSONObject(jsonObject.getString("data")));
					resultAPI.setMetaData((new Gson().fromJson(jsonObject.getString("metadata"), MetaData.class)));
					
				}

			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			resultAPI.setResult(false);

		} finally {

			if (connHttps != null) connHttps.disconnect();
		}

		return (ResultObjectAPI) resultAPI;
	}
	
	/**
	 * Posts a multipart body with Basic credentials. On success it stores the raw response text
	 * instead of parsing it. The no-network Errors carries no code, and this method returns null
	 * if UTF-8 encoding fails.
	 */
	public ResultAPI multipartConnectWithoutAOUTH(List<MultipartEntity> multipartEntities, ContentType contentType, String url, String userNameAndPassword) {
		
		resultAPI = new ResultAPI();
		connHttps = null;
		
		if (!Util.haveNetworkConnection(context)) {
			resultAPI.setResult(false);
			Errors errors = new Errors(context.getString(R.string.no_internet_connection));
			resultAPI.setErrors(errors);

			return this.resultAPI;
		}

		// Part headers and part bodies are separated by a single newline character.
		String crlf = "\n";
		String twoHyphens = "--";

		try {
			URL object_url = new URL(url);

			connHttps = (HttpsURLConnection) object_url.openConnection();

			connHttps.setRequestMethod(RequestMethod.POST.toString());
			connHttps.setDoOutput(true);

			// - set Basic Auth

			String encoded = null;
			try {
				encoded = Base64.encodeToString(
						userNameAndPassword.getBytes("UTF-8"), Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
				return null;
			}

			if (encoded == null) {

				this.resultAPI.setResult(false);
				return resultAPI;
			}

			connHttps.setRequestProperty("Authorization", "Basic " + encoded);

			// - set Content-Type

			if(contentType.getDescription() == ContentType.MULTIPART.getDescription()) {
				
				connHttps.setRequestProperty("Content-Type", contentType.getDescription() + boundary);
			} else {
				
				connHttps.setRequestProperty("Content-Type", contentType.getDescription());
			}

			DataOutputStream request = new DataOutputStream(connHttps.getOutputStream());

			// With a null or empty list nothing is written and no status is read, so the returned
			// result has never had setResult called.
			if (multipartEntities != null && !multipartEntities.isEmpty()) {

				for (MultipartEntity multipartEntity : multipartEntities) {

					// File part layout: boundary line, disposition naming the file by its absolute
					// path, a Content-Type that falls back to MULTIPART_WITHOUT_PARAMETER, a blank
					// line, the file bytes, then a newline.
					if (multipartEntity.hasFile()) {

						request.writeBytes(twoHyphens + boundary + crlf);
						
						request.writeBytes("Content-Disposition: " + multipartEntity.getContentDisposition() + "; name=\"" + multipartEntity.getName() + "\"; filename=\"" + multipartEntity.getFile().getAbsolutePath() + "\"");
							
						request.writeBytes(crlf);

						if(multipartEntity.getContentType() != null && !"".equals(multipartEntity.getContentType())) {
							
							request.writeBytes("Content-Type: " + multipartEntity.getContentType() + crlf);
						} else {
							
							request.writeBytes("Content-Type: " + ContentType.MULTIPART_WITHOUT_PARAMETER.getDescription() + crlf);
						}
						
						request.writeBytes(crlf);
						
						FileInputStream fileInputStream = new FileInputStream(multipartEntity.getFile());

						// Each read is capped at 20971520 bytes (20 MiB). For a 5,242,880-byte
						// file the first read takes everything; then available() is 0, so a
						// zero-length read returns 0 and the loop ends.
						int maxBufferSize = 20971520;
						int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
						byte[] buffer = new byte[bufferSize];
						
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						
						while (bytesRead > 0) {
							request.write(buffer, 0, bytesRead);
							bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}

						request.writeBytes(crlf);

					} else {

						request.writeBytes(twoHyphens + boundary + crlf);
						
						request.writeBytes("Content-Disposition: " + multipartEntity.getContentDisposition() + "; name=\"" + multipartEntity.getName() + "\"");
								
						request.writeBytes(crlf);
						
						request.writeBytes(crlf);
						
						if(multipartEntity.getValue() != null) {
							
							request.write(multipartEntity.getValue().getBytes("UTF-8"));
						}
						request.writeBytes(crlf);

					}

				}

				// The boundary followed by two hyphens marks the end of the multipart body.
				request.writeBytes(twoHyphens + boundary + twoHyphens);

				request.flush();
				// The body must be complete before verifyStatusCode asks for the response.
				request.close();
				
				Writer writer = new OutputStreamWriter(request, "UTF-8");
				
				writer.toString();

				if (verifyStatusCode()) {

					String response = inputStreamToString(connHttps.getInputStream());

					if (response == null) {

						this.resultAPI.setResult(false);

					} else {

						// The text stays unparsed; callers read it through the response field.
						resultAPI.setResult(true);
						resultAPI.setResponse(response);
						
					}

				}
			}
		}catch (Exception exception) {

			Log.e(TAG, exception.getMessage());

			this.resultAPI.setResult(false);
			// Unlike the network case, failures here attach an Errors built with no arguments.
			resultAPI.setErrors(new Errors());

		} finally {

			if (connHttps != null) connHttps.disconnect();
		}

		return resultAPI;
	}
	
	/**
	 * Sends a multipart body with a Bearer token through configureRequest. Only POST and PUT
	 * enable output, and getOutputStream throws for the other methods, which ends with the result
	 * marked false. The field order matches the Basic variant, except that parts get a
	 * Content-Type line only when the entity has one.
	 */
	public ResultAPI multipartConnect(String location, ContentType contentType, RequestMethod method, List<MultipartEntity> multipartEntities, String accessToken) {
		
		resultAPI = new ResultObjectAPI();
		connHttps = null;
		
		if (!Util.haveNetworkConnection(context)) {
			
			resultAPI.setResult(false);
			Errors errors = new Errors(context.getString(R.string.no_internet_connection), 0);
			resultAPI.setErrors(errors);

			return this.resultAPI;
		}

		try {
			
			URL url = new URL(location);

			connHttps = (HttpsURLConnection) url.openConnection();

			configureRequest(method, contentType, accessToken);
			
			DataOutputStream request = new DataOutputStream(connHttps.getOutputStream());

			if (multipartEntities != null && !multipartEntities.isEmpty()) {

				for (MultipartEntity multipartEntity : multipartEntities) {

					if (multipartEntity.hasFile()) {

						request.writeBytes("--" + boundary + "\n");
						
						request.writeBytes("Content-Disposition: " + multipartEntity.getContentDisposition() + "; name=\"" + multipartEntity.getName() + "\"; filename=\"" + multipartEntity.getFile().getAbsolutePath() + "\"");
							
						request.writeBytes("\n");
						
						// No fallback type here; an entity with no type gets no Content-Type line.
						if(multipartEntity.getContentType() != null && !"".equals(multipartEntity.getContentType())) {
							
							request.writeBytes("Content-Type: " + multipartEntity.getContentType() + "\n");
						}
						
						request.writeBytes("\n");
						
						FileInputStream fileInputStream = new FileInputStream(multipartEntity.getFile());

						int maxBufferSize = 20971520;
						int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
						byte[] buffer = new byte[bufferSize];
						
						int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						
						while (bytesRead > 0) {
							request.write(buffer, 0, bytesRead);
							bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
							bytesRead = fileInputStream.read(buffer, 0, bufferSize);
						}

						request.writeBytes("\n");

					} else {

						request.writeBytes("--" + boundary + "\n");
						
						request.writeBytes("Content-Disposition: " + multipartEntity.getContentDisposition() + "; name=\"" + multipartEntity.getName() + "\"");
								
						request.writeBytes("\n");
						
						// Value parts may also carry a Content-Type line, which the Basic variant
						// never writes.
						if(multipartEntity.getContentType() != null && !"".equals(multipartEntity.getContentType())) {
							
							request.writeBytes("Content-Type: " + multipartEntity.getContentType() + "\n");
						}
						
						request.writeBytes("\n");
						
						if(multipartEntity.getValue() != null) {
							
							request.write(multipartEntity.getValue().getBytes("UTF-8"));
						}
						request.writeBytes("\n");

					}

				}

				request.writeBytes("--" + boundary + "--");

				request.flush();
				request.close();
				
				
				if (verifyStatusCode()) {

					String response = inputStreamToString(connHttps.getInputStream());

					if (response == null) {

						this.resultAPI.setResult(false);

					} else {

						// Gson fills the shared fields from the JSON, then data is rebuilt as a
						// JSONObject from the "data" member; a missing member throws into the
						// catch.
						resultAPI = new Gson().fromJson(response, ResultObjectAPI.class);
						JSONObject jsonObject = new JSONObject(response);
						((ResultObjectAPI)resultAPI).setData(new JSONObject(jsonObject.getString("data")));
						
					}

				}
			}
		}catch (Exception exception) {

			Log.e(TAG, exception.getMessage());

			this.resultAPI.setResult(false);
		
		} finally {

			if (connHttps != null) connHttps.disconnect();
		}

		return resultAPI;
	}

}
