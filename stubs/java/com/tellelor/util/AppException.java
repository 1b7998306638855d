/*
 * Replacement for the maker's shared framework (com.tellelor.util), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.util;

/**
 * An error named by a code, with an optional value; the message shows both.
 */
public class AppException extends Exception {
	public AppException(String code) {
		super(code);
	}

	public AppException(String code, String value) {
		super(code + ": " + value);
	}
}
