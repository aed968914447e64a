/*
 * Asks a PostgreSQL database whether a newer release exists and, if so, opens an UpdateDialog with
 * that release's change log, suggested file name and download path. connectDatabase has to run
 * first, because checkForUpdates and loadChangeLog query through the shared connection, and
 * checkForUpdates closes that connection when it ends. Whether the connected radio is listed in
 * the database decides whether the beta channel may be offered. betaMode is shared state that
 * checkForUpdates sets before it calls loadChangeLog, and it picks which change log query is run.
 */
package com.lorvetro.update;

import com.lorvetro.gui.AirSpy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

public final class UpdateChecker {

    /**
     * One connection object for the whole class; connect fills its conn field, which every query
     * below uses.
     */
    private static DatabaseConnection database = new DatabaseConnection("jdbc:postgresql://db.example:5432/", "airprobedb", "DB_USER", "DB_PASSWORD");
    private static Properties language = AirSpy.getLanguageProperties();

    /**
     * true if the radio is known in the database
     */
    private static boolean radioFound = false;
    /**
     * boolean if update is final or beta
     */
    private static boolean betaMode = false;

    /**
     * creates a connection to the database
     */
    public static boolean connectDatabase() {
        // Returns true when the connection opens; a missing driver or any SQLException, including
        // the one connect throws for empty credentials, prints a trace and returns false.
        try {
            return database.connect();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * checks if a version of this software is higher than this one and the radio is known
     *
     * @param snr identifier of the connected radio
     */
    public static void checkForUpdates(final long snr) {
        // Both flags are reset on every call, so a previous check cannot leave beta mode on for
        // the next change log lookup.
        radioFound = false;
        betaMode = false;
        try {
            // The query text comes from the language properties with the serial number appended in
            // decimal; any returned row counts as the radio being known.
            ResultSet rS = database.executeQuery(language.getProperty("Update.queryRadio") + snr);
            if (rS.next())
                radioFound = true;
            rS.close();

            // Only the first row of the update query is read, for both version numbers and both
            // download paths.
            rS = database.executeQuery(language.getProperty("Update.queryUpdate"));
            if (rS.next()) {
                final long finalVersion = rS.getLong("final_version");
                if (radioFound) {
                    long compareTo;
                    final long betaVersion = rS.getLong("beta_version");
                    // compareTo takes the larger of the two versions. Example: beta 40800 and
                    // final 40750 give 40800, which is above 40700, and since beta is greater the
                    // beta branch runs.
                    if (betaVersion > finalVersion) {
                        compareTo = betaVersion;
                    } else {
                        compareTo = finalVersion;
                    }
                    if (compareTo > 40700) {
                        if (betaVersion > finalVersion) {
                            // Set before loadChangeLog is evaluated as a constructor argument, so
                            // the beta change log query is used for this dialog.
                            betaMode = true;

                            // Only OS codes 1, 2 and 3 produce a dialog; any other code offers
                            // nothing.
                            switch (AirSpy.getOsType()) {
                                case 1: // Windows
                                    new UpdateDialog(loadChangeLog(40700),
                                            language.getProperty("Filenames.Files.UpdateFilename.Windows.BETA"),
                                            rS.getString("beta_path"));
                                    break;
                                case 2: // MacOS
                                    new UpdateDialog(loadChangeLog(40700),
                                            language.getProperty("Filenames.Files.UpdateFilename.MacOS.BETA"),
                                            rS.getString("beta_path"));
                                    break;
                                case 3: // Linux
                                    new UpdateDialog(loadChangeLog(40700),
                                            language.getProperty("Filenames.Files.UpdateFilename.Linux.BETA"),
                                            rS.getString("beta_path"));
                                    break;
                                default:
                                    break;
                            }
                        } // else finale version
                        else if (finalVersion > 40700) {
                            switch (AirSpy.getOsType()) {
                                case 1: // Windows
                                    new UpdateDialog(loadChangeLog(40700),
                                            language.getProperty("Filenames.Files.UpdateFilename.Windows"),
                                            rS.getString("final_path"));
                                    break;
                                case 2: // MacOS
                                    new UpdateDialog(loadChangeLog(40700),
                                            language.getProperty("Filenames.Files.UpdateFilename.MacOS"),
                                            rS.getString("final_path"));
                                    break;
                                case 3: // Linux
                                    new UpdateDialog(loadChangeLog(40700),
                                            language.getProperty("Filenames.Files.UpdateFilename.Linux."),
                                            rS.getString("final_path"));
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } // Daten finden and Radio nicht --> foll version
                else if (finalVersion > 40700) {
                    switch (AirSpy.getOsType()) {
                        case 1: // Windows
                            new UpdateDialog(loadChangeLog(40700),
                                    language.getProperty("Filenames.Files.UpdateFilename.Windows"),
                                    rS.getString("final_path"));
                            break;
                        case 2: // MacOS
                            new UpdateDialog(loadChangeLog(40700),
                                    language.getProperty("Filenames.Files.UpdateFilename.MacOS"),
                                    rS.getString("final_path"));
                            break;
                        case 3: // Linux
                            new UpdateDialog(loadChangeLog(40700),
                                    language.getProperty("Filenames.Files.UpdateFilename.Linux."),
                                    rS.getString("final_path"));
                            break;
                        default:
                            break;
                    }
                }
            }
            rS.close();
            // The shared connection is closed after each check, so connectDatabase must be called
            // again before the next checkForUpdates.
            database.conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loads the change log of the beta or final channel
     *
     * @param version not used, the query always uses the installed version 40700
     * @return change log lines, or a single "no change log" message
     */
    private static Vector<String> loadChangeLog(final long version) {
        final Vector<String> changeLog = new Vector<String>();
        try {
            ResultSet rs;
            // The query is chosen by betaMode, and 40700 is appended to it whatever version is
            // passed in.
            if (betaMode) {
                rs = database.executeQuery(language.getProperty("Update.queryChangeLog_BETA") + 40700);
                while (rs.next()) {
                    changeLog.add(rs.getString("custom_text"));
                }
            } else {
                rs = database.executeQuery(language.getProperty("Update.queryChangeLog_FINAL") + 40700);
                while (rs.next()) {
                    changeLog.add(rs.getString("custom_text"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty result, or a query that failed, still leaves one line, the no-change-log
        // message, so the dialog never shows an empty text area.
        if (changeLog.size() == 0)
            changeLog.add(language.getProperty("Update.msgNoChangeLog"));
        return changeLog;
    }
}
