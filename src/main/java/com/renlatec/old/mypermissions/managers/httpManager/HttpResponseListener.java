package com.renlatec.old.mypermissions.managers.httpManager;

/**
 * Callback class, handles processing an {@link HttpRequest}'s response
 */
public abstract class HttpResponseListener<ResponseType> {

    //optional mocked response
	@SuppressWarnings("all")
    public MockHttpResponse<ResponseType> mockResponse;

    /**
     * Kept as a Class object because ResponseType is erased at runtime and the parsed type must
     * still be known.
     */
    final Class<ResponseType> responseType;

    /**
     * Handle parsed response objects
     */
    protected HttpResponseListener(final Class<ResponseType> responseType) {
        this.responseType = responseType;
    }

    /**
     * Handle parsed response objects, with a mocked response
     */
    @SuppressWarnings("unused")
    protected HttpResponseListener(final Class<ResponseType> responseType, final MockHttpResponse<ResponseType> mockResponse) {
        this.responseType = responseType;
        // With the one-argument constructor, mockResponse stays null.
        this.mockResponse = mockResponse;
    }

    /**
     * Called when HttpRequest completed parsing the response object
     *
     * @param response - the parsed response
     */
    public abstract void onRequestCompleted(ResponseType response);

    /**
     * Called when HttpRequest failed to complete
     *
     * @param request - the failed HttpRequest
     */
    @SuppressWarnings("unused")
    public void onError(HttpRequest request) {
    }


}
