package com.evbedor.common1;

import com.evbedor.PrintService.FormattingHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

/**
 * General purpose http client helper
 */
public class HttpClient {
	private String returnCode = "";
	private boolean secure = false;
	private URL url;
	private HttpURLConnection connection;
	private String returnMsg = "";

	/**
	 * Set the URL for this client
	 * @param url URL
	 * @throws MalformedURLException
	 */
	public void setURL(String url) throws MalformedURLException {
		secure = url.trim().toLowerCase().startsWith("https:");
		this.url = new URL(url);
	}

	/**
	 * Sends a URL request
	 * @throws IOException
	 */
	public void SendURLRequest() throws IOException {
		SendURLRequest(null);
	}

	/**
	 * Sends a URL request with headers
	 * @param headers HashMap with key/value pairs of the headers to be sent
	 * @throws IOException
	 */
	public void SendURLRequest(Map headers) throws IOException {
		connection = openConnection(url, secure);
		connection.setRequestMethod("GET");
		
		if (headers != null) {
			Iterator<Entry> keyValuePairs = headers.entrySet().iterator();

			while (keyValuePairs.hasNext()) {
				Entry pairs = keyValuePairs.next();
				connection.setRequestProperty((String) pairs.getKey(), (String) pairs.getValue());
			}
		}

		connection.setDoOutput(true);
		connection.connect();
	}

	/**
	 * Sends encoded parameters by url encoding
	 * @param parms url parameters
	 * @throws IOException
	 */
	public void SendURLEncodedRequest(Map parms) throws IOException {
		SendURLEncodedRequest(parms, null);
	}

	/**
	 * Sends encoded data as url encoding
	 * @param data parameters to be url encoded
	 * @param headers additional headers
	 * @throws IOException
	 */
	public void SendURLEncodedRequest(Map data, Map headers) throws IOException {
		connection = openConnection(url, secure);
		connection.setRequestMethod("POST");
		
		if (headers != null) {
			Iterator<Entry> keyValuePairs = headers.entrySet().iterator();

			while (keyValuePairs.hasNext()) {
				Entry pairs = keyValuePairs.next();
				connection.setRequestProperty((String) pairs.getKey(), (String) pairs.getValue());
			}
		}

		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.connect();
		PrintStream os = new PrintStream(connection.getOutputStream());
		int index = 0;
		Iterator<Entry> keyValuePairs = data.entrySet().iterator();

		while (keyValuePairs.hasNext()) {
			if (index > 0) {
				os.print("&");
			}

			Entry pairs = keyValuePairs.next();
			os.print((String) pairs.getKey() + "="
					+ FormattingHelper.urlEncode((String) pairs.getValue(), "UTF-8"));
			index++;
		}

		os.close();
		// PrintStream keeps a write error to itself instead of throwing it.
		if (os.checkError()) {
			throw new IOException("Request body not sent to " + url);
		}
	}

	/**
	 * Receive the response of the request that was send
	 * @return Map containing the key/value pairs of the url encoded response body
	 * @throws IOException
	 */
	public Map GetURLEncodedResponse() throws IOException {
		int code = connection.getResponseCode();
		returnCode = FormattingHelper.NumericToString(code);
		returnMsg = connection.getResponseMessage();

		if ((code >= 200) && (code <= 399)) {
			InputStream is = connection.getInputStream();

			try {
				return parseUrlEncoded(is);
			} finally {
				is.close();
			}
		}

		return new HashMap(5);
	}

	/**
	 * Sends a request with mime data
	 * @param mime mime data
	 * @param dataType mime type
	 * @throws IOException
	 */
	public void SendMIMEDataRequest(byte[] mime, String dataType) throws IOException {
		SendMIMEDataRequest(mime, dataType, null);
	}

	/**
	 * Sends a request with mime data and additional headers
	 * @param mime mime data
	 * @param dataType mime type
	 * @param headers request headers
	 * @throws IOException
	 */
	public void SendMIMEDataRequest(byte[] mime, String dataType, Map headers) throws IOException {
		connection = openConnection(url, secure);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", dataType);
		connection.setRequestProperty("Content-Length", FormattingHelper.NumericToString(mime.length));
		
		if (headers != null) {
			Iterator<Entry> keyValuePairs = headers.entrySet().iterator();
			while (keyValuePairs.hasNext()) {
				Entry pairs = keyValuePairs.next();
				connection.setRequestProperty((String) pairs.getKey(), (String) pairs.getValue());
			}
		}

		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.connect();
		OutputStream os = connection.getOutputStream();
		os.write(mime);
		os.close();
	}

	/**
	 * Get a mime response, returns byte[0] on failure
	 * @return response data
	 * @throws IOException
	 */
	public HttpResponseData GetMIMEDataResponse() throws IOException {
		int code = connection.getResponseCode();
		returnCode = FormattingHelper.NumericToString(code);
		returnMsg = connection.getResponseMessage();

		if ((code >= 200) && (code <= 399)) {
			InputStream is = connection.getInputStream();
			String contentType = connection.getContentType();
			String contentEncoding = connection.getContentEncoding();
			
			byte[] data = new byte[0];
			byte[] buf = new byte[32768];
			int len;
			
			try {
				do {
					if ((len = is.read(buf)) > 0) {
						byte[] newData = new byte[data.length + len];

						for (int i = 0; i < data.length; i++) {
							newData[i] = data[i];
						}

						int offset = data.length;
						data = newData;
					
						for (int i = 0; i < len; i++) {
							data[offset + i] = buf[i];
						}
					}
				} while (len >= 0);
			} finally {
				is.close();
			}
			return new HttpResponseData(data, contentType, contentEncoding);
		}

		return new HttpResponseData(new byte[0], "", "");
	}

	/**
	 * Get the response headers
	 * @return Map of the headers
	 */
	public Map GetResponseHeaders() {
		return connection.getHeaderFields();
	}

	/**
	 * Get the http response code
	 * @return http response code
	 */
	public String getReturnCode() {
		return returnCode;
	}

	/**
	 * Close the http client 
	 */
	public void close() {
		// There is no connection yet when the URL or the request failed before opening one.
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Helper function for parsing url encoded text
	 * @param is input stream with url encoded text
	 * @return Map of the key/value pairs in the given text
	 * @throws IOException when the text cannot be read to its end
	 */
	private static Map parseUrlEncoded(InputStream is) throws IOException {
		Map fields = new HashMap(5);
		String nameStr = "";
		String valueStr = "";
		boolean isName = true;
		boolean inQuotes = false;
		int read;
		while (true) {
			try {
				if ((read = is.read()) != -1) {
					if ((Character.isISOControl(read)))
						continue;
					
					char c = (char) read;

					if (isName) {
						switch (c) {
						case '&':
							if (nameStr.trim().length() > 0) {
								fields.put(nameStr.trim(), "");
							}
							nameStr = "";
							valueStr = "";
							break;
						case '=':
							isName = false;
							inQuotes = false;
							break;
						default:
							nameStr = nameStr + c;
						}
					} else if (inQuotes) {
						if (c == '"') {
							inQuotes = false;
						} else {
							valueStr = valueStr + c;
						}
					} else {
						switch (c) {
						case '&':
							if (nameStr.trim().length() > 0) {
								fields.put(nameStr.trim(), FormattingHelper.urlDecode(valueStr, "UTF-8"));
							}
							nameStr = "";
							valueStr = "";
							isName = true;
							break;
						case '"':
							inQuotes = true;
							break;
						default:
							valueStr = valueStr + c;
						}
					}
				} else {
					break;
				}
			} catch (IOException e) {
				throw e;
			}
		}

		if (nameStr.trim().length() != 0) {
			fields.put(nameStr.trim(), FormattingHelper.urlDecode(valueStr, "UTF-8"));
		}

		return fields;
	}

	/**
	 * Open an http/https connection
	 * @param url target url
	 * @param secure true-> https, false-> http
	 * @return the http connection
	 * @throws IOException
	 */
	public static HttpURLConnection openConnection(URL url, boolean secure) throws IOException {
		if (secure) {
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			makePromiscuous(con);
			return con;
		}

		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * Allows all certificates, will only be done if the EVBEDOR.ANYCERT system 
	 * property has been set to true
	 * @param con connection
	 */
	public static void makePromiscuous(HttpsURLConnection con) {
		if (Boolean.getBoolean("EVBEDOR.ANYCERT")) {
			try {
				TestingSocketFactory sf = new TestingSocketFactory(null);
				con.setHostnameVerifier(TestingSocketFactory.hv());
				con.setSSLSocketFactory(sf);
			} catch (Exception e) {
			}
		}
	}

	public String getReturnMsg() {
		return returnMsg;
	}
}
