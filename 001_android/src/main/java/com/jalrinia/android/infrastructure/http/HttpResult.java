/*
 * Holds what an HttpRequest produced; HttpRequest.execute writes its package-private code, body
 * and success fields directly.
 */
package com.jalrinia.android.infrastructure.http;

import com.jalrinia.android.infrastructure.TaskResponse;

public final class HttpResult<T> implements TaskResponse {
	
	int httpCode;
	T body;

	private String errorMessage;
	boolean success;
	
	public final boolean isSuccess(){
		return success;
	}

	@Override
	public final String getErrorMessage() {
		return errorMessage;
	}	
	
}
