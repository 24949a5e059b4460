package com.renlatec.old.mypermissions.managers.scriptExecuter;

import java.util.List;
import java.util.Map;

/**
 * An HTTP response as the script receives it (serialized with Gson).
 */
@SuppressWarnings("ALL")
public class JS_Response {

	protected final int status;

	protected final String body;

	protected final Map<String, List<String>> headers;

	protected JS_Response(int status, String body, Map<String, List<String>> headers) {
		this.status = status;
		this.body = body;
		this.headers = headers;
	}
}
