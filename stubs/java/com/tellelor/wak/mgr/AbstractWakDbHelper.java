/*
 * Replacement for the maker's shared framework (com.tellelor.wak.mgr), which no registry serves.
 * Written from what this project's code calls; only those members.
 */
package com.tellelor.wak.mgr;

import com.tellelor.sql.Database;

import java.sql.Connection;

import javax.sql.DataSource;

/**
 * A helper whose reload reads the database: each reload opens a connection from the data source,
 * runs doReload(Connection) and closes it.
 */
public abstract class AbstractWakDbHelper extends AbstractWakHelper {
	private final DataSource dataSource;

	public AbstractWakDbHelper(DataSource dataSource, String applicationCode) {
		this.dataSource = dataSource;
	}

	protected abstract void doReload(Connection conn) throws Exception;

	@Override
	protected void doReload() throws Exception {
		Connection cn = null;
		try {
			cn = dataSource.getConnection();
			doReload(cn);
		}
		finally {
			Database.closeObject(cn);
		}
	}
}
