/*
 * Pairs a status code with a ready-made response object of the listener's response type, both
 * public and set at construction.
 */
package com.renlatec.old.mypermissions.managers.httpManager;

/**
 * Mocked response status code and object
 */
public class MockHttpResponse<ResponseType> {

	public int statusCode;
	public ResponseType mockResponse;

	public MockHttpResponse(int statusCode, ResponseType mockResponse) {
	 super();
	 this.statusCode = statusCode;
	 this.mockResponse = mockResponse;
	}
}
