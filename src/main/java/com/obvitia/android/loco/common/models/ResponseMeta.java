package com.obvitia.android.loco.common.models;

import java.io.Serializable;

/**
 * The "meta" object of a server response: its code, and the error type and detail on failure.
 */
public class ResponseMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	public int code;
	public String errorType;
	public String errorDetail;

	public ResponseMeta() {
	}

	// a client-side error with its detail text
	public ResponseMeta(String errorDetail) {
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "ResponseMeta [code=" + code + ", errorType=" + errorType + ", errorDetail=" + errorDetail + "]";
	}
}
