package com.lorvetro.sensorinfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class allows to manage all the connection activities, which involves
 * opening the connection with the remote cloud database, sending query and
 * retrieve results from cloud, and terminate the communication.
 * 
 */
public class CloudConnector {

	/**
	 * Represent a physical connection with the remote repository
	 */
	public Connection conn;

	/**
	 * Database URL
	 */
	private String host;

	/**
	 * Database name
	 */
	private String dbName;

	/**
	 * Login user name
	 */
	private String user;

	/**
	 * Login password
	 */
	private String pass;

	/**
	 * Leaves all four fields null, so connect() needs the four-argument constructor.
	 */
	public CloudConnector() {

	}// end void constructor

	public CloudConnector(String host, String dbName, String user, String pass) {

		this.host = host;
		this.dbName = dbName;
		this.user = user;
		this.pass = pass;
	}// end String constructor

	/**
	 * Open the connection with the remote repository
	 * 
	 * @return true when a connection is established with the remote server
	 * @throws SQLException when credentials are missing or the connection fails
	 */
	public boolean connect() throws SQLException, ClassNotFoundException {

		// Empty values are rejected before the driver is loaded.
		if (host.isEmpty() || dbName.isEmpty() || user.isEmpty()
				|| pass.isEmpty())
			throw new SQLException("Database Credentials missings");

		// A missing PostgreSQL driver class surfaces here as ClassNotFoundException.
		Class.forName("org.postgresql.Driver");

		// host and dbName are joined with nothing between them, so host must end with the path
		// separator.
		conn = DriverManager.getConnection(host + dbName, user, pass);
		return true;

	}// end connect

	/**
	 * Disconnect from database
	 */
	public void disconnect() throws SQLException {
		conn.close();
	}// end disconnect

	/**
	 * Execute a query to manage data into the remote cloud database
	 * 
	 * @param query
	 *            : SQL query statement to be executed
	 */
	public ResultSet executeQuery(final String query) throws SQLException {

		// A new Statement is created per call, and callers close the returned ResultSet.
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(query);
		return rs;

	}// end executeQuery

	public int singleInsert(final String query) throws SQLException {

		Statement stmt = conn.createStatement();
		return stmt.executeUpdate(query);

	}// end singleInsert

	/**
	 * Column and value lists are built in one pass over the map so they stay aligned, and column
	 * order follows the map's iteration order. Strings become ? placeholders bound in that order,
	 * while other values are written into the SQL through their string form. For example, {id=5,
	 * name="a"} gives INSERT INTO t (id,name) VALUES (5,?) with "a" bound to 1 when the map
	 * iterates id first.
	 */
	public int insert(final String table, Map<String, Object> parameters)
			throws SQLException {
		StringBuilder keys = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		// String values are bound as parameters
		List<String> stringValues = new ArrayList<>();
		for (String keyName : parameters.keySet()) {
			keys.append(keyName).append(",");
			if (parameters.get(keyName) instanceof String) {
				vals.append("?,");
				stringValues.add((String) parameters.get(keyName));
			} else {
				vals.append(parameters.get(keyName)).append(",");
			}
		}
		// parameters must not be empty: with no entries, both lengths would be set to -1, which
		// throws.
		keys.setLength(keys.length() - 1);
		vals.setLength(vals.length() - 1);

		String query = String.format("INSERT INTO %s (%s) VALUES (%s)", table,
				keys.toString(), vals.toString());
		PreparedStatement stmt = conn.prepareStatement(query);
		for (int i = 0; i < stringValues.size(); i++) {
			stmt.setString(i + 1, stringValues.get(i));
		}
		return stmt.executeUpdate();

	}// end insert

	/**
	 * Close the connection with the remote server
	 * 
	 * @throws Throwable
	 */
	public void closeConnection() throws Throwable {
		try {

			conn.close();

		} catch (SQLException e) {
			e.getMessage();
			System.out.println(e.getMessage());
			System.out.println("con is not closed");
		}

		super.finalize();

	}// end closeConnection
}// end CloudConnector
