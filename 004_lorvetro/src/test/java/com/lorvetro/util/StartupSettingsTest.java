package com.lorvetro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bapi.database.CreateFile;
import com.lorvetro.airconfig.FirmwareUpdater;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.junit.jupiter.api.Test;

// user.home is target/home (surefire setting), so nothing is written to the real home folder
class StartupSettingsTest {

    @Test
    void shippedSettingsAreDecodedAndJoinedIntoTheDatabaseValues() throws Exception {
        // as AirConfig.main reads them, from the module folder
        BufferedReader reader = new BufferedReader(new FileReader(CreateFile.settingsFile));
        // Lines are read in file order: host, port, name, user, password. Reordering these calls
        // or adding a line above them shifts every field.
        AppSettings.databaseHost = BitOps.decode(reader.readLine(), CreateFile.cipherKey);
        AppSettings.databasePort = BitOps.decode(reader.readLine(), CreateFile.cipherKey);
        AppSettings.databaseName = BitOps.decode(reader.readLine(), CreateFile.cipherKey);
        AppSettings.databaseUser = BitOps.decode(reader.readLine(), CreateFile.cipherKey);
        AppSettings.databasePassword = BitOps.decode(reader.readLine(), CreateFile.cipherKey);
        reader.close();

        // Runs only after the five fields are set, since the values asserted below are built from
        // them.
        AppSettings.readConfiguration();

        assertEquals("jdbc:postgresql://localhost:5432/", AppSettings.localJdbcUrl);
        assertEquals("airconfig", AppSettings.localDbName);
        assertEquals("airconfig", AppSettings.localDbUser);
        assertEquals("airconfig-pw", AppSettings.localDbPassword);
        // Local and cloud may split URL and database name differently; only the joined address
        // must match.
        assertEquals(AppSettings.localJdbcUrl + AppSettings.localDbName, AppSettings.cloudJdbcUrl + AppSettings.cloudDbName);
        assertEquals("airconfig", AppSettings.cloudDbUser);
        assertEquals("airconfig-pw", AppSettings.cloudDbPassword);
        assertTrue(new File(AppSettings.dataFolder).isDirectory());

        // the firmware folder is missing on a fresh machine: the scan makes it instead of failing
        assertTrue(FirmwareUpdater.scanFirmwareFiles());
        assertEquals("0.0.0.0", AppSettings.latestFirmwareVersion);
    }
}
