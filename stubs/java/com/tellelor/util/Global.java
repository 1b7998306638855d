/*
 * Replacement for the maker's shared framework (com.tellelor.util), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.util;

public class Global {
	/**
	 * The one charset name used to read and write text.
	 */
	public static final String ENCODING = "UTF-8";
}
