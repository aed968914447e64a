/*
 * Holds PostgreSQL credentials, opens one JDBC connection from them and runs raw SQL text on it.
 * open() must succeed before executeQuery or executeUpdate2, since both read the public connection
 * field.
 */
package com.lorvetro.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class DatabaseConnection {
    private String host;
    private String dbName;
    private String user;
    private String password;
    public Connection connection;

    public DatabaseConnection() {
    }
    
    public DatabaseConnection(String host, String dbname, String user, String pass) {
	this.host = host;
	this.dbName = dbname;
	this.user = user;
	this.password = pass;
    }
    
    /**
     * Returns true or throws. An empty credential throws SQLException. The no-argument constructor
     * leaves all four fields null, so host.isEmpty() throws NullPointerException instead.
     */
    public final boolean open() throws SQLException, ClassNotFoundException{
	boolean connected = true;
	
	if(host.isEmpty() || dbName.isEmpty()
		|| (user.isEmpty() || password.isEmpty()))
	    throw new SQLException("Database Credentials missings");
	
	Class.forName("org.postgresql.Driver");
	DriverManager.setLoginTimeout(5);
	// The URL is host and dbName joined with no separator, so host must end where the database
	// name begins; the login gives up after 5 seconds.
	connection = DriverManager.getConnection(host + dbName,
								user, password);
        return connected;
    }
    
    public final ResultSet executeQuery(String query) throws SQLException{
	return connection.createStatement().executeQuery(query);
    }
	
    public final int executeUpdate2(String query1) throws SQLException{
	return connection.createStatement().executeUpdate(query1);
    }
}
