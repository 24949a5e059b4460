/*
 * Static helpers that render a Throwable's stack trace as a String and walk its cause chain to the
 * deepest cause. They also cut that cause's trace to its top frames and join frames into
 * newline-separated text.
 */
package com.renlatec.common.mypermissions.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class ExceptionTools {
	private ExceptionTools() {
	}

	/**
	 * One buffer is shared by all calls. getStackTrace is synchronized on the class so threads
	 * cannot interleave output, and it resets the buffer after each read.
	 */
	private static final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private static final DataOutputStream dos = new DataOutputStream(bos);

	public static final synchronized String getStackTrace(Throwable t) {
		t.printStackTrace(new PrintStream(dos));
		// Bytes are decoded with the platform default charset.
		String result = new String(bos.toByteArray());
		bos.reset();
		return result;
	}

	/**
	 * Traverses until the most internal exception (exception 'root cause')
	 * 
	 * @param t
	 *            Initial exception
	 * @return Last exception in the causality chain
	 */
	public static final Throwable getCause(Throwable t) {
		// Loops until getCause() returns null; for A caused by B caused by C, the result is C.
		while(t.getCause() != null) {
			t = t.getCause();
		}
		return t;
	}
	
	public static final StackTraceElement[] getLastStackTrace(Throwable t, int stackTraceDepth) {
		Throwable rootCause = getCause(t);
		
		final ArrayList<StackTraceElement> stTrace = new ArrayList<StackTraceElement>(); 
		final StackTraceElement[] stackTrace = rootCause.getStackTrace();
		// Clamps the depth to the trace length: a depth of 5 on a 3-frame trace yields 3 frames,
		// and the top frames come first.
		final int maxDepth = stackTraceDepth > stackTrace.length ? stackTrace.length : stackTraceDepth;
        stTrace.addAll(Arrays.asList(stackTrace).subList(0, maxDepth));
        
		return stTrace.toArray(new StackTraceElement[stTrace.size()]);
	}
	
	public static final String parseStackTrace(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
		final String separator = "\n";
		// Every frame, the last included, ends with a newline; an empty array gives an empty
		// string.
		for(StackTraceElement st : stackTrace) {
			sb.append(st.toString()).append(separator);
		}

		return sb.toString();
	}
}
