/*
 * Holds the settings of one HTTP call (URL, method, body, headers, parameters, timeout, redirect
 * choice) together with its outcome (response bytes, response headers, code, exception), so one
 * object carries a request to whatever executes it and back. Headers and parameters come from two
 * places, the transient extra vectors filled by the add and remove methods and the serializable
 * maps, and the getters merge both. Custom serialization leaves out the live body stream and
 * rebuilds the transient vectors after reading.
 */
package com.renlatec.old.mypermissions.managers.httpManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public final class HttpRequest implements Serializable {
	String url;
	String body;
	InputStream bodyAsInputStream;
	String method = "GET";
	int responseCode;
	public transient URL finalUrl;//the actual URL used for the http request.
	byte[] errorResponseByteArray = new byte[0];
	byte[] responseByteArray = new byte[0];
	int timeout = 10*1000;
	int timeTook = 0;
	public transient long startTime;
	String port;
	public transient long uploaded;

	private HashMap<String,String> headers;
	private HashMap<String,String> parameters;

	private String encoding;
	boolean autoRedirect;

	transient HttpURLConnection connection;
	private transient Vector<HttpHeader> extraHeaders = new Vector<>();
	private transient Vector<HttpParameter> extraParameters = new Vector<>();
	private Map<String,List<String>> responseHeaders = new HashMap<>();
	private transient Throwable exception;
	private final String name;

	public HttpRequest(String name) {
		super();
		this.name = name;
	}
	public HttpRequest() {
		this("Nameless");
	}
	/**
	 * Clears the body stream only while default serialization runs, because a non-serializable
	 * stream in that field would make defaultWriteObject fail; the finally block puts it back even
	 * if writing throws.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		InputStream stream = bodyAsInputStream;
		bodyAsInputStream = null;
		try {
			out.defaultWriteObject();
		} finally {
			bodyAsInputStream = stream;
		}
	}
	/**
	 * Deserialization does not run field initializers, so without recreating them here the
	 * transient vectors would stay null and addHeader or getExtraHeaders would throw; the other
	 * transient fields stay null or zero.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		extraHeaders = new Vector<>();
		extraParameters = new Vector<>();
	}
	@SuppressWarnings("all")
	public final void addHeader(HttpHeader h) {
		extraHeaders.add(h);
	}
	@SuppressWarnings("all")
	public final void removeHeader(HttpHeader h) {
		extraHeaders.remove(h);
	}
	@SuppressWarnings("all")
	public final void addParameter(HttpParameter p) {
		// Duplicates, as decided by HttpParameter equality, are skipped, whereas addHeader appends
		// every header it is given.
		if(extraParameters.contains(p)) {
			return;
		}
		extraParameters.add(p);
	}
	@SuppressWarnings("all")
	public final void removeParameter(HttpParameter p) {
		extraParameters.remove(p);
	}

	@SuppressWarnings("all")
	public final void setMethod(String method) {
		this.method = method;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public final int getResponseCode() {
		return responseCode;
	}

	public final InputStream getResponseStream() {
		return new ByteArrayInputStream(responseByteArray);
	}

	public final String getResponseStreamAsString(){
		// An unsupported encoding name is printed and the bytes are decoded with the platform
		// default charset below instead.
		if(encoding != null) {
            try{
                return new String(responseByteArray, encoding);
            }catch(UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
        
        return new String(responseByteArray);
	}

	public final byte[] getResponseStreamAsByteArray() {
		// Returns the internal array itself, so a caller's changes show up in later reads, unlike
		// getResponseStream, which wraps the array in a new stream on each call.
		return responseByteArray;
	}

	public final String getUrl() {
		return url;
	}

	@SuppressWarnings("all")
	public final void setUrl(String url) {
		this.url = url;
	}

	@SuppressWarnings("all")
	public final void setConnectTimeout(int t) {
		this.timeout = t;
	}
	
	public final int getConnectedTimeout() {
		return this.timeout;
	}
    
    public final String getBodyAsString(){
    	// Throws NullPointerException when no string body was set; hasBody reports that case, but
    	// it does not count a body given as a stream.
    	return new String(body);
    }

	public HttpHeader[] getExtraHeaders() {
		// Extra headers come first, then one header per map entry in HashMap order; duplicates
		// between the two sources are kept.
		Vector<HttpHeader> v = new Vector<>();
		v.addAll(extraHeaders);
		if(headers != null) {
			for(String key:headers.keySet()) {
				v.add(new HttpHeader(key, headers.get(key)));
			}
		}
		return v.toArray(new HttpHeader[v.size()]);
	}

	public HttpParameter[] getParameters() {
		Vector<HttpParameter> v = new Vector<>();
		v.addAll(extraParameters);
		if(parameters != null) {
			for(String key:parameters.keySet()) {
				v.add(new HttpParameter(key, parameters.get(key)));
			}
		}
		return v.toArray(new HttpParameter[v.size()]);
	}

	public boolean hasBody() {
		return (body != null);
	}

	public void setCachedResponse(String cachedResponse) {
		if(cachedResponse==null){
			return;
		}
		// Encodes with the platform default charset and leaves the response code and headers
		// untouched; a null value keeps the current bytes.
		responseByteArray = cachedResponse.getBytes();
	}

	public void setBody(InputStream bodyAsInputStream) {
		this.bodyAsInputStream = bodyAsInputStream;
	}
    
    /**
     * Sets whether redirects should be followed automatically
     * @param shouldRedirect true to follow redirects
     */
    public void followRedirect(boolean shouldRedirect) {
        this.autoRedirect = shouldRedirect;  
    }

	public void setException(Throwable th) {
		exception = th;
	}

	public Throwable getException() {
		return exception;
	}

	public String getName() {
		return name;
	}

	@SuppressWarnings("all")
	public void setResponseHeaders(Map<String,List<String>> responseHeaders) {
		this.responseHeaders = responseHeaders;
		// Null becomes an empty map, so getResponseHeaders does not return null after this call.
		if(responseHeaders==null){
			this.responseHeaders = new HashMap<>();
		}
	}

	public int getTimeTook() {
		return this.timeTook;
	}
	
	public long getUploaded(){
		return uploaded;
	}

	public final void disconnect() {
		// Does nothing when no connection is held, which includes a deserialized request because
		// the field is transient.
		if(connection == null) {
			return;
		}
		connection.disconnect();
	}

	@SuppressWarnings("all")
	public Map<String,List<String>> getResponseHeaders() {
		return responseHeaders;
	}

	public void setPort(String port) {
		this.port = port;
	}
}
