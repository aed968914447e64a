package com.lorvetro.sensorinfo;

import com.lorvetro.gui.AirSpy;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is used to manage connectivity with the AirProbeDB database
 * by CloudConnector class
 * 
 * Methods in this class catch Throwable to manage DatabaseError due to
 * Internet connection loss or any unexpected error during Database
 * communication
 * 
 */
public class CloudCommunicator {

	/**
	 * Connector to the remote cloud database
	 */
	private static CloudConnector client = new CloudConnector(
			"jdbc:postgresql://db.example:5432/",
			"airprobedb", "DB_USER", "DB_PASSWORD");

	/**
	 * Open a connection with the remote cloud database
	 * 
	 * @return true if the connection has been opened
	 */
	public static boolean connectToCloud() {

		// Only driver and SQL failures are caught here, and both end in a false return.
		try {
			// open the connection with the Cloud
			return client.connect();

		} catch (ClassNotFoundException e) {
			e.printStackTrace();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return false;
	}// end connectToCloud

	/**
	 * Disconnect from database
	 */
	public static void disconnect() {
		try {
			client.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end disconnect

	/**
	 * Query the cloud to retrieve sensor information
	 * 
	 * @param sensorID
	 *            : the sensor enoceanID of which we want the additional
	 *            information
	 * @return null if Something goes wrong - returns the SensorInfo object
	 *         related to sensorID otherwise - returns null if the sensor has no
	 *         entry in the cloud.
	 */
	public static SensorInfo getSensorInfo(final long sensorID) {

		SensorInfo sensor = null;

		// IDs below 1 return null without querying the database.
		if (sensorID < 1)
			return null;

		try {

			// Check whether sensorID is present into the cloud
			ResultSet rs = client
					.executeQuery("select count(*) from sensor_info where enocean_id = "
							+ sensorID);
			int count = 0;
			while (rs.next()) {
				count = rs.getInt(1);
			}
			rs.close();

			// If the sensorID is found ...
			if (count == 1) {

				// Retrieve additional information
				rs = client
						.executeQuery("select * from sensor_info where enocean_id = "
								+ sensorID);

				// Details are fetched only when exactly one row matches; zero or several rows
				// return null. The row goes to the profile-first four-String constructor, so
				// columns 2 to 4 are read as profile, short and long description.
				while (rs.next()) {

					// Fill the sensor object with info from Cloud DB
					sensor = new SensorInfo(rs.getLong(1), rs.getString(2),
							rs.getString(3), rs.getString(4));
				}

				// SensorInfo has been updated from Cloud DB !
				sensor.setUpdated();
				return sensor;

			} else { // sensorID not present
				return null;

			}

		} catch (SQLException e) {
			// Any failure returns null just like an unknown sensor, so callers cannot tell the two
			// apart.
			return null; // return null -> no Internet cloud connectivity

		} catch (Throwable e) {
			return null;
		}
	}// end getSensorInfo

	public static boolean addSensor(final long enoceanID, final String Profile) {
		int exist = 0;
		ResultSet rs;

		try {
			// Check whether sensorID is present into the cloud
			rs = client.executeQuery(
					"select count(*) from sensor_info where enocean_id = '"
							+ enoceanID + "'");

			int count = 0;
			while (rs.next()) {
				count = rs.getInt(1);
			}
			rs.close();

			// A row is inserted only when no row has the ID, and an existing sensor still counts
			// as success.
			if (count == 0) {
				PreparedStatement insert = client.conn.prepareStatement(
						"Insert into sensor_info (enocean_id , profile ) values (?,?)");
				insert.setLong(1, enoceanID);
				insert.setString(2, Profile);
				exist = insert.executeUpdate();

				if (exist == 1) {
					System.out.println("New sensorInfo added");

				} else {
					System.out.println("No Record added");
				}
			} else {
				System.out.println("Sensor exists!");
			}

			// True means the statements ran, not that a row was added; false comes only from an
			// exception.
			return true;

		} catch (SQLException e1) {
			return false;
		} catch (Throwable e) {
			// Here only non-SQL failures mark the cloud as disconnected, unlike the other update
			// methods, which do so for both.
			AirSpy.setCloudConnected(false);

			return false;
		}

	}

	public static boolean addDescription(final long enoceanID,
			final String argProfile, final String SDescription,
			final String description) {
		int exist;
		ResultSet rs;

		try {
			// Check whether sensorID is present into the cloud
			rs = client
					.executeQuery("select count(*) from sensor_info where enocean_id = "
							+ enoceanID);

			int count = 0;
			while (rs.next()) {
				count = rs.getInt(1);
			}
			rs.close();

			// With exactly one row, only the descriptions are updated, and the profile argument is
			// not used.
			if (count == 1) {

				PreparedStatement update = client.conn.prepareStatement(
						"Update sensor_info set short_description = ?,description = ?  where enocean_id = ?");
				update.setString(1, SDescription);
				update.setString(2, description);
				update.setLong(3, enoceanID);
				exist = update.executeUpdate();

				if (exist == 1) {
					System.out.println("New sensor description added");
				} else {
					System.out.println("No sensor description Record added");
				}
			} else if ((argProfile == null) || (argProfile.equals("4BS"))
					|| (argProfile.equals("VLD"))
					|| (argProfile.equals("MSC"))) {
				// With no single matching row, nothing is inserted for a null profile or for 4BS,
				// VLD or MSC. Any other profile gets a new row with both descriptions.
				System.out.println("No Sensor found !");
			} else {
				PreparedStatement insert = client.conn.prepareStatement(
						"Insert into sensor_info (enocean_id , profile, short_description, description ) values (?,?,?,?)");
				insert.setLong(1, enoceanID);
				insert.setString(2, argProfile);
				insert.setString(3, SDescription);
				insert.setString(4, description);
				exist = insert.executeUpdate();

				if (exist == 1) {
					System.out.println("New sensor added with description");
				}
			}

			return true;

		} catch (SQLException e1) {
			AirSpy.setCloudConnected(false);
			e1.printStackTrace();
			return false;
		} catch (Throwable e) {
			AirSpy.setCloudConnected(false);
			e.printStackTrace();
			return false;
		}
	}

	public static boolean updateProfile(final long sensorID,
			final String profile) {
		int exist;
		ResultSet rs;

		try {
			// Check whether sensorID is present into the cloud
			rs = client
					.executeQuery("select count(*) from sensor_info where enocean_id = "
							+ sensorID);

			int count = 0;
			while (rs.next()) {
				count = rs.getInt(1);
			}
			rs.close();

			// The profile is changed only when exactly one row has the ID; otherwise nothing is
			// written, but the method still returns true.
			if (count == 1) {
				PreparedStatement update = client.conn.prepareStatement(
						"Update sensor_info set profile = ? where enocean_id = ?");
				update.setString(1, profile);
				update.setLong(2, sensorID);
				exist = update.executeUpdate();

				if (exist == 1) {
					System.out.println("Profile updated");
				} else {
					System.out.println("Profile NOT updated");
				}
			} else {
				System.out.println("No Sensor found !");
			}

			return true;

		} catch (SQLException e1) {
			AirSpy.setCloudConnected(false);
			e1.printStackTrace();
			return false;
		} catch (Throwable e) {
			AirSpy.setCloudConnected(false);
			e.printStackTrace();
			return false;
		}
	}
}// end CloudCommunicator
