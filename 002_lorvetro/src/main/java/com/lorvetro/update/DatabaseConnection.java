package com.lorvetro.update;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class for connection to Database, it loads the JDBC Driver, execute queries
 */
public final class DatabaseConnection {

    public Connection conn;
    private String host;
    private String dbName;
    private String user;
    private String pass;

    public DatabaseConnection() {
    }

    /**
     * Construction for class DatabaseConnection
     *
     * @param host - URL to database
     * @param dbName - the database name
     * @param user - username
     * @param pass - password
     */
    public DatabaseConnection(String host, String dbName, String user, String pass) {
        this.host = host;
        this.dbName = dbName;
        this.user = user;
        this.pass = pass;
    }

    // Connects to database and load JDBC Driver  
    public final boolean connect() throws SQLException, ClassNotFoundException {
        // Any empty field is rejected before the driver is loaded. A field left null by the
        // no-argument constructor throws NullPointerException here instead.
        if (host.isEmpty() || dbName.isEmpty() || user.isEmpty() || pass.isEmpty()) {
            throw new SQLException("Database Credentials missings");
        } else {
            Class.forName("org.postgresql.Driver");
            // The 5-second login timeout is global to DriverManager and applies to every later
            // connection in the process.
            DriverManager.setLoginTimeout(5);
            // Host and database name are joined with no separator, so host has to end with a
            // slash.
            conn = DriverManager.getConnection(this.host.concat(this.dbName), this.user, this.pass);
        }
        return true;
    }

    /**
     * execute a query from UpdateChecker.java
     * @param Query
     * @throws SQLException 
     */
    public final ResultSet executeQuery(String Query) throws SQLException {
        // Each call creates a new Statement. Closing the returned ResultSet does not close it.
        Statement db = conn.createStatement();
        return db.executeQuery(Query);
    }
}
