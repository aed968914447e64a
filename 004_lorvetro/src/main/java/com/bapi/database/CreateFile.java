package com.bapi.database;

/**
 * Names the encoded database settings file (read at start, opened from the working directory) and
 * its key: five lines (host, port, database, user, password), each XOR-ed with the key and Base64 encoded.
 */
public final class CreateFile {

	public static String settingsFile = "includes/database.settings";

	public static String cipherKey = "lorvetro-airconfig";
}
