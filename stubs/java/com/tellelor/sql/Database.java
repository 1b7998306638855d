/*
 * Replacement for the maker's shared framework (com.tellelor.sql), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.sql;

import com.tellelor.util.StreamUtil;

import java.sql.Connection;
import java.sql.Statement;

public class Database {
	/**
	 * Closes a result set, statement or connection quietly; null is allowed.
	 */
	public static void closeObject(AutoCloseable object) {
		StreamUtil.safeClose(object);
	}

	/**
	 * Runs one statement and returns the number of rows it changed.
	 */
	public static int executeUpdate(Connection cn, String sql) throws Exception {
		Statement stmt = null;
		try {
			stmt = cn.createStatement();
			return stmt.executeUpdate(sql);
		}
		finally {
			closeObject(stmt);
		}
	}
}
