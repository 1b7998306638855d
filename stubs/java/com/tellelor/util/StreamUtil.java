/*
 * Replacement for the maker's shared framework (com.tellelor.util), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class StreamUtil {
	/**
	 * Closes a stream, result set, statement or connection quietly; null is allowed.
	 */
	public static void safeClose(AutoCloseable closeable) {
		try {
			if(closeable != null) {
				closeable.close();
			}
		}
		catch(Exception e) {
			// nothing to do while closing
		}
	}

	/**
	 * Reads up to and including the symbol, or to the end of the stream. Returns null when nothing
	 * is left to read.
	 */
	public static byte[] getDataTerminatedBySymbolOrReachEOF(InputStream is, String symbol) throws Exception {
		byte[] symbolData = symbol.getBytes(Global.ENCODING);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int value;
		while((value = is.read()) >= 0) {
			data.write(value);
			int size = data.size();
			if(size >= symbolData.length && value == (symbolData[symbolData.length - 1] & 0xFF)
					&& Arrays.equals(Arrays.copyOfRange(data.toByteArray(), size - symbolData.length, size), symbolData)) {
				break;
			}
		}
		return data.size() == 0 ? null : data.toByteArray();
	}
}
