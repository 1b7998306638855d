/*
 * Gives tests a connection from the same DataSourceManager the library uses, and a helper that
 * runs one parameterized update.
 */
package com.tellelor.uisp;

import com.tellelor.wak.mgr.DataSourceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * The tests' access to the shipped stand-in database.
 */
public class TestDatabase {
	public static Connection connection() throws Exception {
		return DataSourceManager.getInstance().getDataSource().getConnection();
	}

	public static void update(Connection cn, String sql, Object... values) throws Exception {
		try(PreparedStatement ps = cn.prepareStatement(sql)) {
			for(int i = 0; i < values.length; i++) {
				// Values bind in order to placeholders counted from 1, so values[0] fills the
				// first ?.
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}
}
