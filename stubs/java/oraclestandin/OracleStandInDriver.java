/*
 * Stand-in for an Oracle server, which can't be had here. It is a JDBC driver for URLs of the form
 * jdbc:oraclestandin:<H2 URL without its jdbc:h2: prefix>, e.g.
 * jdbc:oraclestandin:mem:uisp;MODE=Oracle;DB_CLOSE_DELAY=-1. It hands everything to H2, whose
 * Oracle mode runs the project's SQL (sequences, sysdate, NVL), except the one form H2 lacks: a
 * prepareCall of "{call <insert> returning <column> into ?}", which it runs as that insert and
 * serves the generated column as the OUT parameter, the last one. A real Oracle URL replaces it
 * with no code change.
 */
package oraclestandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleStandInDriver implements Driver {
	public static final String URL_PREFIX = "jdbc:oraclestandin:";
	private static final Pattern INSERT_RETURNING = Pattern.compile("\\s*\\{\\s*call\\s+(insert\\s.*?)\\s+returning\\s+(\\w+)\\s+into\\s+\\?\\s*\\}\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		}
		catch(SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if(!acceptsURL(url)) {
			return null;
		}
		Connection h2 = new org.h2.Driver().connect("jdbc:h2:" + url.substring(URL_PREFIX.length()), info);
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			Matcher matcher;
			if(method.getName().equals("prepareCall") && (matcher = INSERT_RETURNING.matcher((String) args[0])).matches()) {
				return insertReturning(h2, matcher.group(1), matcher.group(2));
			}
			return invoke(h2, method, args);
		});
	}

	/**
	 * The OUT parameter comes after the insert's own parameters; its value is the column that the
	 * insert generated.
	 */
	private static CallableStatement insertReturning(Connection h2, String insertSql, String column) throws SQLException {
		PreparedStatement insert = h2.prepareStatement(insertSql, new String[] { column.toUpperCase() });
		int outIndex = insertSql.replaceAll("[^?]", "").length() + 1;
		Object[] generated = new Object[1];
		InvocationHandler handler = (proxy, method, args) -> {
			String name = method.getName();
			if(name.equals("registerOutParameter") && (Integer) args[0] == outIndex) {
				return null;
			}
			if(name.equals("executeUpdate") && args == null) {
				int count = insert.executeUpdate();
				try(ResultSet keys = insert.getGeneratedKeys()) {
					generated[0] = keys.next() ? keys.getObject(1) : null;
				}
				return count;
			}
			if(args != null && args.length == 1 && Integer.valueOf(outIndex).equals(args[0])) {
				switch(name) {
				case "getInt":
					return ((Number) generated[0]).intValue();
				case "getLong":
					return ((Number) generated[0]).longValue();
				case "getObject":
					return generated[0];
				}
			}
			if(!method.getDeclaringClass().isInstance(insert)) {
				throw new SQLFeatureNotSupportedException("Not supported by the Oracle stand-in: " + name);
			}
			return invoke(insert, method, args);
		};
		return (CallableStatement) Proxy.newProxyInstance(CallableStatement.class.getClassLoader(), new Class<?>[] { CallableStatement.class }, handler);
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		}
		catch(InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
