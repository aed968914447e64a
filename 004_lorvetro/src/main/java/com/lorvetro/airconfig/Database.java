/*
 * Keeps PostgreSQL credentials and one JDBC connection; connect opens it and executeQuery runs raw
 * SQL on it, so connect must succeed first.
 */
package com.lorvetro.airconfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class Database {

	private String host;
	private String databaseName;
	private String user;
	private String password;

	public Connection connection;

	public Database() {
	}

	public Database(String host, String dbName, String user, String pass) {
		this.host = host;
		this.databaseName = dbName;
		this.user = user;
		this.password = pass;
	}

	public final boolean connect() throws SQLException, ClassNotFoundException {
		// Missing credentials raise an SQLException instead of returning false, so the method
		// either returns true or throws.
		if ((host.isEmpty() == false) && (databaseName.isEmpty() == false) && (user.isEmpty() == false)
				&& (password.isEmpty() == false)) {

			Class.forName("org.postgresql.Driver");

			// The five-second login timeout is set on DriverManager itself, so it applies to every
			// later getConnection in the process.
			DriverManager.setLoginTimeout(5);
			// The URL is host and database name joined with nothing between them, so host must
			// already end where the name begins.
			connection = DriverManager.getConnection(host + databaseName, user, password);
			return true;
		} else {
			throw new SQLException("Database Credentials missings");
		}

	}

	public final ResultSet executeQuery(String query) throws SQLException {
		// The caller owns the returned ResultSet and must close it.
		final Statement st = connection.createStatement();
		final ResultSet rs = st.executeQuery(query);
		return rs;
	}
}
