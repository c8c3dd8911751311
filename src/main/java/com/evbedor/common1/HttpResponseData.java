/*
 * Holds a response body with its content type and encoding, storing the given array and strings as
 * passed and returning them unchanged.
 */
package com.evbedor.common1;

public class HttpResponseData {
	private byte[] data;
	private String contentType;
	private String encoding;
	
	public HttpResponseData(byte[] data, String contentType, String encoding) {
		this.data=data;
		this.contentType=contentType;
		this.encoding=encoding;
	}

	public byte[] getData() {
		return data;
	}

	public String getContentType() {
		return contentType;
	}

	public String getEncoding() {
		return encoding;
	}
	
}
