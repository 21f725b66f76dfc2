/*
 * Sends HTTP requests carrying a Basic Authorization header built from a credential string and
 * reports each outcome as a ResultAPI. connect sends a plain body for POST and PUT and none for
 * GET and DELETE; multipartConnectWithoutAOUTH and uploadImage write a multipart/form-data body by
 * hand from MultipartEntity parts. Each public method checks for a network, opens a connection
 * into connHttp, sets method and headers, writes the body, then lets verifyStatusCode judge the
 * status before inputStreamToString reads the reply. Every call replaces the shared connHttp and
 * resultAPI fields, so one instance should carry one request at a time.
 */
package com.weltanix.opinionsapp.connection.rest;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.weltanix.R;
import com.weltanix.opinionsapp.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class HTTPConnection {
    
    private static String       TAG        = "HTTPConnection";
    
    private Context             context;
    
    /**
     * The same text goes into the Content-Type header and before every part, so both are taken
     * from this one field; part contents must not contain it.
     */
    private String              boundary   = "xxxxxxxxxxxxxxxxxxxxx";
    
    /**
     * Connection of the current call, reset to null at the start of each public method and
     * disconnected in its finally block.
     */
    private HttpURLConnection   connHttp;
    /**
     * Outcome of the current call; verifyStatusCode fills it in, so each public method creates a
     * new one before anything else.
     */
    private ResultAPI           resultAPI;
    
    public HTTPConnection(Context context) {
        this.context = context;
    }
    
    /***
     * Normal http connection
     */
    public ResultAPI connect(String body, RequestMethod method,
            String credential, String urlServer, ContentType contentType) {
        
        // A fresh result per call, since verifyStatusCode writes into this field, and no connection
        // yet, so finally never disconnects an earlier call's.
        this.resultAPI = new ResultAPI();
        this.connHttp = null;
        // With no network the call ends here with a no-connection message, and no connection is
        // opened.
        if (!Util.haveNetworkConnection(this.context)) {
            this.resultAPI.setResult(false);
            this.resultAPI.setErrors(new Errors(this.context
                    .getString(R.string.no_internet_connection)));
            return this.resultAPI;
        }
        
        try {
            
            // A malformed URL throws here and ends in the catch below with a default Errors.
            URL url = new URL(urlServer);
            
            // openConnection does not connect yet, so method and headers can still be set; that
            // must happen before the output stream or the status code is requested.
            connHttp = (HttpURLConnection) url.openConnection();
            
            // Sets the method, whether a body is sent, the Content-Type and the Authorization
            // header.
            this.configureRequestWithoutOAuth(credential, method, contentType);
            
            // GET and DELETE skip the body, so body is ignored for them.
            if (connHttp.getDoOutput()) {
                
                // Requesting the output stream connects and sends the headers, so none can be
                // changed after this.
                DataOutputStream outputStream = new DataOutputStream(
                        connHttp.getOutputStream());
                
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                // The body goes out as UTF-8; a null body throws here and is reported by the catch
                // as a failure.
                writer.write(body);
                writer.flush();
                // Closing the writer also closes the connection's output stream, ending the body
                // before the status is read.
                writer.close();
                
            }
            
            // Only the codes verifyStatusCode accepts lead to reading the reply; any other code
            // leaves the result false with the error it set.
            if (verifyStatusCode()) {
                
                String vResult = inputStreamToString(connHttp.getInputStream());
                
                // inputStreamToString gives null when reading fails; the result is then false and
                // no error is set here.
                if (vResult == null) {
                    this.resultAPI.setResult(false);
                } else {
                    this.resultAPI.setResult(true);
                    this.resultAPI.setResponse(vResult);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Any exception during setup, writing or reading ends as result false with a default
            // Errors, replacing any error set earlier in the call.
            this.resultAPI.setResult(false);
            this.resultAPI.setErrors(new Errors());
        } finally {
            // Reached after a failure in new URL too, when connHttp is still null.
            if (connHttp != null) connHttp.disconnect();
        }
        
        return this.resultAPI;
    }
    
    /**
     * Reads the whole reply as text in the default charset, joining lines with no separator, so a
     * reply with the lines a and b becomes ab. Returns null when reading throws.
     */
    private String inputStreamToString(InputStream inputStream) {
        String response = null;
        
        try {
            BufferedReader inReader = new BufferedReader(new InputStreamReader(
                    inputStream));
            StringBuilder result = new StringBuilder();
            String inputLine;
            
            while ((inputLine = inReader.readLine()) != null) {
                result.append(inputLine);
            }
            
            // Closing the reader also closes the connection's input stream.
            inReader.close();
            response = result.toString();
            
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        
        return response;
    }
    
    /**
     * Turns the status code into resultAPI's result and error; getResponseCode sends the request
     * if needed and waits for the status line. Returns true only for the three accepted codes.
     */
    private Boolean verifyStatusCode() {
        
        try {
            int statusCode = connHttp.getResponseCode();
            Log.e(TAG, "Status Code: " + String.valueOf(statusCode));
            
            // CODE_OK, CODE_OK_CREATED and CODE_REDIRECT count as success; the errors of the fresh
            // ResultAPI are left untouched.
            if (statusCode == HttpResponseCode.CODE_OK.getCode()
                    || statusCode == HttpResponseCode.CODE_OK_CREATED.getCode()
                    || statusCode == HttpResponseCode.CODE_REDIRECT.getCode()) {
                this.resultAPI.setResult(true);
                return true;
            } else {
                // Each named rejection code gets its own message string together with the code
                // itself; any other code gets the generic problem_request message.
                this.resultAPI.setResult(false);
                
                if (statusCode == HttpResponseCode.CODE_UNATHORIZED.getCode()) {
                    this.resultAPI
                            .setErrors(new Errors(this.context
                                    .getString(R.string.unauthorized_message),
                                    statusCode));
                } else if (statusCode == HttpResponseCode.CODE_WITHOUT_PERMISSION
                        .getCode()) {
                    this.resultAPI.setErrors(new Errors(this.context
                            .getString(R.string.without_permission),
                            statusCode));
                } else if (statusCode == HttpResponseCode.CODE_BAD_REQUEST
                        .getCode()) {
                    this.resultAPI.setErrors(new Errors(this.context
                            .getString(R.string.bad_request), statusCode));
                } else {
                    this.resultAPI.setErrors(new Errors(this.context
                            .getString(R.string.problem_request), statusCode));
                }
            }
        } catch (IOException e) {
            // getResponseCode failed with an IOException, so the error carries an empty message
            // and no status code.
            Log.e(TAG, e.getMessage());
            this.resultAPI.setResult(false);
            this.resultAPI.setErrors(new Errors(""));
        }
        
        // Reached for every rejected code and after an IOException.
        return false;
    }
    
    /***
     * Send multipart file without AOUTH.
     */
    public ResultAPI multipartConnectWithoutAOUTH(List<MultipartEntity> multipartEntities,
            ContentType contentType, String urlServer, String credential) {
        
        // Starts with a fresh result and a null connection, as connect does.
        this.resultAPI = new ResultAPI();
        this.connHttp = null;
        if (!Util.haveNetworkConnection(this.context)) {
            this.resultAPI.setResult(false);
            this.resultAPI.setErrors(new Errors(this.context
                    .getString(R.string.no_internet_connection)));
            return this.resultAPI;
        }
        
        try {
            
            URL url = new URL(urlServer);
            connHttp = (HttpURLConnection) url.openConnection();
            // Always POST with a body; this method takes no request method parameter.
            connHttp.setRequestMethod("POST");
            connHttp.setDoOutput(true);
            
            String auth = null;
            try {
                // A null credential throws here; only UnsupportedEncodingException is caught
                // locally, so the outer catch reports it as a failure.
                auth = Base64.encodeToString(credential.getBytes("UTF-8"),
                        Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage());
                // This branch returns null rather than a ResultAPI; the finally block still
                // disconnects.
                return null;
            }
            
            if (auth == null) {
                this.resultAPI.setResult(false);
                return this.resultAPI;
            }
            
            // The credential is encoded as given, so it must already be in the user:password form
            // that Basic authorization expects.
            connHttp.setRequestProperty("Authorization", "Basic " + auth);
            
            // Only MULTIPART gets the boundary appended after its trailing "boundary="; any other
            // type is sent as its bare description. The test compares string references, which
            // match when contentType is MULTIPART itself.
            connHttp
                    .setRequestProperty(
                            "Content-Type",
                            contentType.getDescription() == ContentType.MULTIPART
                                    .getDescription() ? contentType
                                    .getDescription() + this.boundary
                                    : contentType.getDescription());
            
            // This connects, so the headers set above are final.
            DataOutputStream outputStream = new DataOutputStream(
                    connHttp.getOutputStream());
            
            // With a null or empty list no body is written and no status is checked, so the fresh
            // ResultAPI is returned as it was created.
            if (multipartEntities != null && !multipartEntities.isEmpty()) {
                
                Iterator<MultipartEntity> listEntity = multipartEntities.listIterator();
                
                while (listEntity.hasNext()) {
                    
                    MultipartEntity entity = listEntity.next();
                    
                    // A file part is a boundary line, a Content-Disposition line naming the field
                    // and the file's full absolute path, a Content-Type line, a blank line, the
                    // raw bytes and a newline; each line ends in a bare newline character.
                    if (entity.hasFile()) {
                        
                        outputStream.writeBytes("--" + this.boundary + "\n");
                        
                        outputStream
                                .writeBytes("Content-Disposition: "
                                        + entity.getContentDisposition()
                                        + "; name=\"" + entity.getName()
                                        + "\"; filename=\""
                                        + entity.getFile().getAbsolutePath()
                                        + "\"");
                        
                        outputStream.writeBytes("\n");
                        
                        // A part without its own type is labelled with
                        // MULTIPART_WITHOUT_PARAMETER.
                        if (entity.getContentType() != null
                                && !"".equals(entity.getContentType())) {
                            outputStream.writeBytes("Content-Type: "
                                    + entity.getContentType() + "\n");
                        } else {
                            outputStream
                                    .writeBytes("Content-Type: "
                                            + ContentType.MULTIPART_WITHOUT_PARAMETER
                                                    .getDescription() + "\n");
                        }
                        
                        outputStream.writeBytes("\n");
                        
                        FileInputStream fileStream = new FileInputStream(
                                entity.getFile());
                        
                        // chunks of at most 20 MB
                        int bufferSize = Math.min(fileStream.available(),
                                20971520);
                        
                        // The buffer is sized from the bytes available at the start, capped at 20
                        // MB, and later reads ask for that cap or less. A 30 MB file is read as 20
                        // MB, then 10 MB, then a read of length 0 returns 0 and ends the loop; an
                        // empty file gives a zero-length buffer and writes nothing.
                        byte[] buffer = new byte[bufferSize];
                        
                        int bytesRead = fileStream.read(buffer, 0, bufferSize);
                        
                        // The loop ends when read returns 0, which happens once available()
                        // reports nothing left and the requested length drops to 0; this relies on
                        // available() giving the bytes left in the file.
                        while (bytesRead > 0) {
                            
                            outputStream.write(buffer, 0, bytesRead);
                            bufferSize = Math.min(fileStream.available(),
                                    20971520);
                            bytesRead = fileStream.read(buffer, 0, bufferSize);
                            
                        }
                        
                        outputStream.writeBytes("\n");
                        
                    } else {
                        // A value part has no Content-Type line; a null value leaves the part
                        // empty.
                        outputStream.writeBytes("--" + this.boundary + "\n");
                        outputStream
                                .writeBytes("Content-Disposition: "
                                        + entity.getContentDisposition()
                                        + "; name=" + "\"" + entity.getName()
                                        + "\"");
                        outputStream.writeBytes("\n");
                        outputStream.writeBytes("\n");
                        
                        if (entity.getValue() != null) {
                            // writeBytes keeps only the low eight bits of each char, so header
                            // text, names and paths included, should stay within ASCII; only the
                            // value is written as UTF-8.
                            outputStream.write(entity.getValue().getBytes("UTF-8"));
                        }
                        outputStream.writeBytes("\n");
                    }
                }
                
                // The final boundary ends in "--", which closes the multipart body.
                outputStream.writeBytes("--" + this.boundary + "--");
                
                outputStream.flush();
                // Closing the stream completes the request before the status is read.
                outputStream.close();
                
                new OutputStreamWriter(outputStream, "UTF-8").toString();
                
                // The reply is handled the same way as in connect.
                if (this.verifyStatusCode()) {
                    
                    String vResult = inputStreamToString(connHttp
                            .getInputStream());
                    
                    if (vResult == null) {
                        this.resultAPI.setResult(false);
                    } else {
                        this.resultAPI.setResult(true);
                        this.resultAPI.setResponse(vResult);
                    }
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.resultAPI.setResult(false);
            this.resultAPI.setErrors(new Errors());
        } finally {
            if (connHttp != null) connHttp.disconnect();
        }
        
        return this.resultAPI;
    }
    
    /**
     * POST and PUT turn on output so connect writes the body, while GET and DELETE do not; any
     * other value keeps the connection's default method, GET.
     */
    private void configureRequestWithoutOAuth(String credential,
            RequestMethod method, ContentType contentType) {
        
        try {
            String auth = new String();
            
            if (method == RequestMethod.POST) {
                connHttp.setRequestMethod("POST");
                connHttp.setDoOutput(true);
            } else if (method == RequestMethod.GET) {
                connHttp.setRequestMethod("GET");
            } else if (method == RequestMethod.PUT) {
                connHttp.setRequestMethod("PUT");
                connHttp.setDoOutput(true);
            } else if (method == RequestMethod.DELETE) {
                connHttp.setRequestMethod("DELETE");
            }
            
            try {
                // If encoding fails, auth stays empty and the header is just "Basic ". A null
                // credential throws a NullPointerException, which is not caught here and ends in
                // connect's catch.
                auth = Base64.encodeToString(credential.getBytes("UTF-8"),
                        Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage());
            }
            
            // The description is sent as it stands, with no boundary appended, unlike in the
            // multipart methods.
            connHttp.setRequestProperty("Content-Type",
                    contentType.getDescription());
            connHttp.setRequestProperty("Authorization", "Basic " + auth);
            
        } catch (ProtocolException e) {
            // If setting the method throws, the Content-Type and Authorization headers after it
            // are not set.
            Log.e(TAG, e.getMessage());
        }
        
    }
    
    /***
     * Upload an image as a multipart request.
     */
    public ResultAPI uploadImage(List<MultipartEntity> multipartEntities,
            ContentType contentType, String urlServer, String credential) {
        
        // Builds a multipart body like multipartConnectWithoutAOUTH, but with image/jpeg as the
        // default part type, 10 KB read chunks and a Content-Type line on value parts as well.
        this.resultAPI = new ResultAPI();
        this.connHttp = null;
        
        if (!Util.haveNetworkConnection(this.context)) {
            this.resultAPI.setResult(false);
            this.resultAPI.setErrors(new Errors(this.context
                    .getString(R.string.no_internet_connection)));
            return this.resultAPI;
        }
        
        try {
            
            URL url = new URL(urlServer);
            connHttp = (HttpURLConnection) url.openConnection();
            connHttp.setRequestMethod("POST");
            connHttp.setDoOutput(true);
            
            String auth = null;
            try {
                auth = Base64.encodeToString(credential.getBytes("UTF-8"),
                        Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, e.getMessage());
                return null;
            }
            
            if (auth == null) {
                this.resultAPI.setResult(false);
                return this.resultAPI;
            }
            
            connHttp.setRequestProperty("Authorization", "Basic " + auth);
            // The boundary is appended whatever the type, so contentType is expected to be
            // MULTIPART.
            connHttp.setRequestProperty("Content-Type",
                    contentType.getDescription() + this.boundary);
            // Header and part lines are logged at error level under the UPLOAD tag.
            Log.e("UPLOAD", "Content-Type" + contentType.getDescription()
                    + this.boundary);
            DataOutputStream outputStream = new DataOutputStream(
                    connHttp.getOutputStream());
            
            if (multipartEntities != null && !multipartEntities.isEmpty()) {
                
                Iterator<MultipartEntity> listEntity = multipartEntities.listIterator();
                
                while (listEntity.hasNext()) {
                    
                    MultipartEntity entity = listEntity.next();
                    
                    if (entity.hasFile()) {
                        
                        outputStream.writeBytes("--" + this.boundary + "\n");
                        Log.e("UPLOAD", "--" + this.boundary + "\n");
                        
                        outputStream
                                .writeBytes("Content-Disposition: "
                                        + entity.getContentDisposition()
                                        + "; name=\"" + entity.getName()
                                        + "\"; filename=\""
                                        + entity.getFile().getAbsolutePath()
                                        + "\"");
                        
                        Log.e("UPLOAD",
                                "Content-Disposition: "
                                        + entity.getContentDisposition()
                                        + "; name=\"" + entity.getName()
                                        + "\"; filename=\""
                                        + entity.getFile().getAbsolutePath()
                                        + "\"");
                        
                        outputStream.writeBytes("\n");
                        
                        if (entity.getContentType() != null
                                && !"".equals(entity.getContentType())) {
                            outputStream.writeBytes("Content-Type: "
                                    + entity.getContentType() + "\n");
                        } else {
                            // A part without its own type is labelled image/jpeg.
                            outputStream.writeBytes("Content-Type: "
                                    + ContentType.IMAGE_JPEG.getDescription()
                                    + "\n");
                        }
                        
                        Log.e("UPLOAD",
                                "Content-Type: "
                                        + ContentType.IMAGE_JPEG
                                                .getDescription());
                        outputStream.writeBytes("\n");
                        
                        FileInputStream fileStream = new FileInputStream(
                                entity.getFile());
                        
                        // chunks of at most 10 KB
                        int bufferSize = Math.min(fileStream.available(),
                                10240);
                        
                        // Capped at 10240 bytes: a 25600-byte file is read as 10240, 10240 and
                        // 5120 bytes, then a zero-length read ends the loop.
                        byte[] buffer = new byte[bufferSize];
                        
                        int bytesRead = fileStream.read(buffer, 0, bufferSize);
                        
                        while (bytesRead > 0) {
                            
                            outputStream.write(buffer, 0, bytesRead);
                            bufferSize = Math.min(fileStream.available(),
                                    10240);
                            bytesRead = fileStream.read(buffer, 0, bufferSize);
                            
                        }
                        
                        outputStream.writeBytes("\n");
                        
                    } else {
                        
                        outputStream.writeBytes("--" + this.boundary + "\n");
                        outputStream
                                .writeBytes("Content-Disposition: "
                                        + entity.getContentDisposition()
                                        + "; name=" + "\"" + entity.getName()
                                        + "\"");
                        outputStream.writeBytes("\n");
                        // Unlike in the other multipart method, value parts get a Content-Type
                        // line, taken as it stands; a null type is written as the text null.
                        outputStream
                                .writeBytes("Content-Type: "
                                        + entity.getContentType() + "\n");
                        outputStream.writeBytes("\n");
                        if (entity.getValue() != null) {
                            outputStream.write(entity.getValue().getBytes("UTF-8"));
                        }
                        outputStream.writeBytes("\n");
                    }
                    
                }
                
                Log.e("UPLOAD", "--" + this.boundary + "--");
                outputStream.writeBytes("--" + this.boundary + "--");
                
                outputStream.flush();
                outputStream.close();
                
                new OutputStreamWriter(outputStream, "UTF-8").toString();
                
                if (this.verifyStatusCode()) {
                    
                    String vResult = inputStreamToString(connHttp
                            .getInputStream());
                    
                    if (vResult == null) {
                        this.resultAPI.setResult(false);
                        // Returning here gives the same result as falling through, and finally
                        // still disconnects.
                        return this.resultAPI;
                    } else {
                        this.resultAPI.setResult(true);
                        this.resultAPI.setResponse(vResult);
                    }
                }
                
            }
            
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            this.resultAPI.setResult(false);
            this.resultAPI.setErrors(new Errors());
        } finally {
            if (connHttp != null) connHttp.disconnect();
        }
        
        return this.resultAPI;
    }
    
}
