/*
 * Queries a PostgreSQL database for the newest airConfig and gateway versions, downloads newer
 * gateway images into a per-user folder, picks the highest local image, and sends it to a gateway
 * over HTTP. All methods share one static Database, so connect must succeed before either update
 * check runs. scanFirmwareFiles stores the chosen path and version in AppSettings.
 * downloadGatewayUpdate compares against that version, and updateFirmware sends that file, so a
 * scan must come first for both to see current values.
 */
package com.lorvetro.airconfig;

import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.util.AppSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public final class FirmwareUpdater {

	/**
	 * Built once when the class loads, from the AppSettings values at that moment; later
	 * reassignments of those settings do not reach it.
	 */
	private static Database database = new Database(AppSettings.cloudJdbcUrl, AppSettings.cloudDbName, AppSettings.cloudDbUser, AppSettings.cloudDbPassword);

	/**
	 * Any driver or SQL failure is printed and becomes false.
	 */
	public static boolean connect() {
		try {
			return database.connect();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return false;
	}

	public static void disconnect() {
		try {
			// If connect never succeeded, connection is null, and the resulting exception is
			// caught and printed like any other close failure.
			database.connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void checkAirConfigUpdate() {
		try {
			ResultSet rs = database.executeQuery("select * from airconfig_update");
			// Only the first row is read. The larger of beta_version and final_version is used,
			// with final winning a tie. A dialog appears only if that value exceeds the fixed
			// number 10033.
			if (rs.next()) {
				long finalVersion = rs.getLong("final_version");
				long betaVersion = rs.getLong("beta_version");

				if (betaVersion > finalVersion) {
					if (betaVersion > 10033L) {
						JOptionPane.showMessageDialog(null, "New airConfig version available for download!");
					}
				} else {
					if (finalVersion > 10033L) {
						JOptionPane.showMessageDialog(null, "New airConfig version available for download!");
					}
				}
			}
			rs.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public static void downloadGatewayUpdate() {
		try {
			ResultSet rs = database.executeQuery("select * from gateway_update");
			if (rs.next()) {
				long finalVersion = rs.getLong("final_version");
				long betaVersion = rs.getLong("beta_version");

				// Makes the same beta-or-final choice, but compares with the version number stored
				// by scanFirmwareFiles and fetches the matching beta_path or final_path.
				if (betaVersion > finalVersion) {
					if (betaVersion > AppSettings.latestFirmwareVersionNumber) {
						String path = rs.getString("beta_path");
						File tmpFile = new File(path);
						// The stored path serves as the download URL. Only its last segment
						// becomes the local file name, placed in the folder that scanFirmwareFiles
						// reads.
						String filename = System.getProperty("user.home") + "/ExampleCo/airConfig (Linx)/" + tmpFile.getName();

						downloadFile(filename, path);
					}
				} else if (finalVersion > AppSettings.latestFirmwareVersionNumber) {
					String path = rs.getString("final_path");
					File tmpFile = new File(path);
					String filename = System.getProperty("user.home") + "/ExampleCo/airConfig (Linx)/" + tmpFile.getName();

					downloadFile(filename, path);
				}

			}
			rs.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	public static boolean scanFirmwareFiles() {

		Path currentPath = Paths.get(System.getProperty("user.home") + "/ExampleCo/airConfig (Linx)/");
		String showText = currentPath.toAbsolutePath().toString();
		File folder = new File(showText);
		folder.mkdirs();
		File[] listOfFiles = folder.listFiles();

		int latestVersionByte1 = 0;
		int latestVersionByte2 = 0;
		int latestVersionByte3 = 0;
		int latestVersionByte4 = 0;

		for (int i = 0; i < listOfFiles.length; i++) {
			if (listOfFiles[i].isFile()) {

				// firmware files are named gw_fw_<8 version digits>.bin; keep the highest version
				if ((listOfFiles[i].getName().startsWith("gw_fw_")) && (listOfFiles[i].getName().endsWith(".bin"))) {
					boolean update = false;
					// The eight characters after the prefix split into four two-digit fields;
					// gw_fw_01020304.bin gives 1, 2, 3 and 4.
					String splitString = listOfFiles[i].getName().substring(6, 6 + 8);

					int tempVersionByte1 = Integer.parseInt(splitString.substring(0, 2));
					int tempVersionByte2 = Integer.parseInt(splitString.substring(2, 4));
					int tempVersionByte3 = Integer.parseInt(splitString.substring(4, 6));
					int tempVersionByte4 = Integer.parseInt(splitString.substring(6, 8));

					if (tempVersionByte1 > latestVersionByte1) {
						update = true;
					} else if (tempVersionByte1 == latestVersionByte1) {
						if (tempVersionByte2 > latestVersionByte2) {
							update = true;
						} else if (tempVersionByte2 == latestVersionByte2) {
							if (tempVersionByte3 > latestVersionByte3) {
								update = true;
							} else if (tempVersionByte3 == latestVersionByte3 && tempVersionByte4 > latestVersionByte4) {
								update = true;
							}
						}
					}

					if (update) {
						AppSettings.firmwareFilePath = Paths.get(System.getProperty("user.home") + "/ExampleCo/airConfig (Linx)") + "/" + listOfFiles[i].getName();
						latestVersionByte4 = tempVersionByte4;
						latestVersionByte3 = tempVersionByte3;
						latestVersionByte2 = tempVersionByte2;
						latestVersionByte1 = tempVersionByte1;
					}
				}

			} else if (listOfFiles[i].isDirectory()) {
			}
		}

		int firmwareDataTemp = latestVersionByte4 + ((int) latestVersionByte3 * 100) + ((int) latestVersionByte2 * 10000) + ((int) latestVersionByte1 * 1000000);
		AppSettings.latestFirmwareVersionNumber = firmwareDataTemp;
		AppSettings.latestFirmwareVersion = latestVersionByte1 + "." + latestVersionByte2 + "." + latestVersionByte3 + "." + latestVersionByte4;

		return true;
	}

	// sends the latest firmware file to the gateway (HTTP PUT to http://<gateway ip>/firmware/<file name>)
	public static boolean updateFirmware(GatewayConfig gateway) {
		try {
			// The URL uses the gateway's IP and the chosen file's name. The whole file is read
			// into memory and sent as the PUT body.
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + gateway.getIpAddressString() + "/firmware/" + new File(AppSettings.firmwareFilePath).getName()).openConnection();
			connection.setConnectTimeout(5000);
			connection.setDoOutput(true);
			connection.setRequestMethod("PUT");
			OutputStream out = connection.getOutputStream();
			out.write(Files.readAllBytes(Paths.get(AppSettings.firmwareFilePath)));
			out.close();
			// Only HTTP 200 counts as success; any other code or any exception gives false.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns false for a null name or any failure while opening or copying. Both streams are
	 * closed in finally either way, and a partly written file stays on disk.
	 */
	private static boolean downloadFile(String filename, String urlString) {
		if (filename == null) {
			return false;
		}

		BufferedInputStream in = null;
		FileOutputStream fout = null;
		try {
			in = new BufferedInputStream(new URL(urlString).openStream());
			fout = new FileOutputStream(filename);

			byte data[] = new byte[1024];
			int count;
			while ((count = in.read(data, 0, 1024)) != -1) {
				fout.write(data, 0, count);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fout != null) {
					fout.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}

}
