package com.lorvetro.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvetro.airconfig.FirmwareUpdater;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.GatewayListPanel;
import com.lorvetro.gui.SensorListPanel;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.gui.gateway.GatewayConfigPanel;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.AppSettings;
import com.lorvetro.util.GatewayConfigDialog;
import com.lorvetro.util.Restorer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs only in the network namespace that stubs/gateway/bin/java makes (surefire execution netns-test),
// with the gateway stand-in (serial 0A0B0C0D, password admin) in the other namespace.
public class GatewayNetnsTest {

    static final String GW = "0A0B0C0D";
    static JList<?> list;

    @BeforeAll
    static void startAirConfig() throws Exception {
        // Fails at once outside the namespace. Only loopback and the app0 interface may exist, so
        // broadcasts stay inside it.
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            assertTrue(ni.isLoopback() || ni.getName().endsWith("app0"), "not in its own network namespace: " + ni);
        }
        // This pattern matches only a port named none, so no serial port is opened.
        System.setProperty("purejavacomm.portnamepattern", "^none$");
        new File(AppSettings.dataFolder).mkdirs();
        AppSettings.cloudEnabled = true;    // whatever an earlier test class saved
        // Saved before main, because AirConfig reads the setting at start.
        AppSettings.saveConfiguration();
        AirConfig.main(new String[0]);
        assertTrue(AirConfig.isCloudConnected(), "SensorCloud in the namespace (netns.sh up forwards to PostgreSQL)");
        // Start's gateway search: the listener, then at once the announce, which must find the port already bound
        // (by the thread that starts the listener, not by the listener's own thread, which may come too late)
        Thread[] binder = new Thread[1];
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkListen(int port) {
                // Records the thread that binds 44466. Binds of other ports keep the recorded
                // value.
                binder[0] = port == 44466 ? Thread.currentThread() : binder[0];
            }
        });
        // The constructor does the bind. The manager is removed right after, so only this start is
        // watched.
        new BroadcastSender(new byte[] {0x5A, 0x1E, 0x00, 0x01});
        System.setSecurityManager(null);
        assertEquals(Thread.currentThread(), binder[0], "port 44466 bound before the listener thread runs");
        BroadcastSender.sendAnnounce();
        // Every gateway lookup below reads this list's model.
        list = (JList<?>) GatewayListPanel.getScrollPane().getViewport().getView();
        waitForGateway(GW);
    }

    // the location a test gave the gateway went into SensorCloud with its sensor infos
    @AfterAll
    static void removeTheGatewayFromSensorCloud() throws Exception {
        // This connection is its own and closes after the delete.
        try (Connection db = DriverManager.getConnection(AppSettings.localJdbcUrl + AppSettings.localDbName, AppSettings.localDbUser, AppSettings.localDbPassword)) {
            db.createStatement().executeUpdate("delete from airconfig_sensors where serial = '" + GW + "'");
        }
    }

    @BeforeEach
    void factoryGatewayAndEmptyList() {
        login(find(), "admin");
        BroadcastSender.sendPassword(GW, "");
        command("clrmagnum");
    }

    @Test
    void everyReplyKindFillsTheGatewayAndOtherDestinationsAreIgnored() throws Exception {
        // This reply goes to a different destination and must add no gateway. The list size of 1
        // below proves it was ignored.
        reply("12345678", 161, 9, 9, 9, 9);
        reply("5A1E0001", 161, 1, 2, 3, 4);
        GatewayConfig gw = waitForGateway("0B0B0B0B");
        reply("5A1E0001", 162, 1, false, true, 10, 0, 0, 7, 255, 255, 0, 0, 10, 0, 0, 1, "AA:BB", "host7");
        reply("5A1E0001", 162, 2, 2, "lab", "wlanpw");
        reply("5A1E0001", 162, 3, "12345678", "00112233445566778899AABBCCDDEEFF", 3, 23, true, "Hall", 77, 47809, 1, "tcp://b", "u", "p");
        reply("5A1E0001", 162, 4, 10, 0, 0, 9, 47810, 30);
        reply("5A1E0001", 162, 5, "5A100009", 1000, 2, 1);
        reply("5A1E0001", 162, 6, "5A100009", 1, "T1", "Temperature");
        reply("5A1E0001", 162, 7, true, true, 10, 0, 1, 11, 1, 3, 6, 9);
        // Part 100 completes the configuration, after which the gateway reports configured. Part
        // 99 below locks it.
        reply("5A1E0001", 162, 100);
        waitFor(gw::isConfigured);
        assertEquals(1, list.getModel().getSize());
        assertEquals("1.2.3.4", gw.getVersionString());
        assertEquals("10.0.0.7", gw.getIpAddressString());
        assertEquals(255, gw.getSubnetMask(1));
        assertEquals(1, gw.getGateway(3));
        assertFalse(gw.isDhcp());
        assertTrue(gw.isMeshEnabled());
        assertEquals("AA:BB", gw.getMacAddress());
        assertEquals("host7", gw.getHostName());
        assertEquals(2, gw.getEncryption());
        assertEquals("lab", gw.getSsid());
        assertEquals("wlanpw", gw.getPassword());
        assertEquals("12345678", gw.getNetworkID());
        assertEquals(23, gw.getChannel());
        assertTrue(gw.isFahrenheit());
        assertEquals("Hall", gw.getLocation());
        assertEquals(47809, gw.getBacnetPort());
        assertEquals("tcp://b", gw.getMqttBroker());
        assertEquals(9, gw.getBbmdIp(3));
        assertEquals(47810, gw.getBbmdPort());
        assertEquals("5A100009", gw.getLearnedDevices().get(0).getSerial());
        assertEquals(2, gw.getLearnedDevices().get(0).getDeviceType());
        // Custom names are stored in DeviceManager, not in the gateway.
        assertEquals("T1", DeviceManager.findCustomName("5A100009", 1).getBac_name());
        assertTrue(gw.isBridgeEnabled() && gw.isSpanningTreeEnabled());
        assertEquals(11, gw.getMeshWiredIp(3));
        assertEquals(9, gw.getMeshId());
        reply("5A1E0001", 162, 99);
        waitFor(gw::isLocked);
    }

    @Test
    void findAndClearGatewaysAndUnmarkedSensors() {
        assertNotNull(find());
        command("clrmagnum");
        // clrmagnum empties the list, and find() must bring the gateway back.
        assertEquals(0, list.getModel().getSize());
        assertNotNull(find());

        Sensor marked = new Sensor("5A100001", 1, 0, "42415049", "00000000000000000000000000000000", 79, -1);
        DeviceManager.addSensor(marked);
        DeviceManager.addSensor(new Sensor("5A100002", 2, 0, "42415049", "00000000000000000000000000000000", 79, -1));
        marked.toggleMarked();
        command("clrenocean");
        // clrenocean removes the unmarked sensor and keeps the marked one.
        assertEquals(Collections.singletonList(marked), DeviceManager.getSensors());
    }

    @Test
    void wrongPasswordLocksAndRequestLogsInWithTheKeyItStores() {
        GatewayConfig gw = find();
        login(gw, "wrong");
        assertFalse(gw.isConfigured());

        GatewayConfigPanel panel = new GatewayConfigPanel();
        panel.setGateway(gw);
        // The field is found by its tooltip. Request logs in with it and stores the password as
        // the key.
        find(panel.panel, JPasswordField.class, f -> "Configuration Password".equals(f.getToolTipText())).setText("admin");
        button(panel.panel, "Request").doClick();
        waitFor(() -> gw.isConfigured() && !gw.isLocked());
        assertEquals("admin", gw.getPasswordKey());
        assertEquals("gateway", gw.getHostName());
        assertEquals("10.99.0.2", gw.getIpAddressString());
    }

    @Test
    void sentConfigurationIsKeptAndComesBackAtTheNextLogin() {
        GatewayConfig gw = find();
        login(gw, "admin");
        gw.setDhcp(false);
        gw.setGateway(3, 254);
        gw.setHostName("gw-test");
        gw.setEncryption(2);
        gw.setSsid("lab");
        gw.setPassword("wlanpw");
        gw.setBacnetId(456);
        gw.setLocation("Room 1");
        gw.setFahrenheit(true);
        gw.setMqttActive(1);
        gw.setMqttBroker("tcp://10.99.0.1:1883");
        gw.setPower(6);
        gw.setChannel(55);
        gw.markDirty();
        // Sending reboots the gateway. relogin() then finds it again and reads back what it kept.
        send(gw);

        gw = relogin();
        assertFalse(gw.isDhcp());
        // With DHCP off, the gateway keeps the address it already had.
        assertEquals("10.99.0.2", gw.getIpAddressString());
        assertEquals(254, gw.getGateway(3));
        assertEquals("gw-test", gw.getHostName());
        assertEquals("lab", gw.getSsid());
        assertEquals("wlanpw", gw.getPassword());
        assertEquals(456, gw.getBacnetId());
        assertEquals("Room 1", gw.getLocation());
        assertTrue(gw.isFahrenheit());
        assertEquals("tcp://10.99.0.1:1883", gw.getMqttBroker());
        assertEquals(6, gw.getPower());
        assertEquals(55, gw.getChannel());

        // The second round must not lose the settings of the first; the host name is checked again
        // below.
        gw.setMeshEnabled(true);
        gw.setBridgeEnabled(true);
        gw.setMeshWiredIp(3, 12);
        gw.setMeshId(7);
        send(gw);
        gw = relogin();
        assertTrue(gw.isMeshEnabled() && gw.isBridgeEnabled());
        assertEquals(12, gw.getMeshWiredIp(3));
        assertEquals(7, gw.getMeshId());
        assertEquals("gw-test", gw.getHostName());
    }

    @Test
    void linkedSensorsAreKeptUnlinkedAndDeleted() {
        GatewayConfig gw = find();
        login(gw, "admin");
        for (int i = 1; i <= 3; i++) {
            // Sensor i comes back with device type i and BACnet ID i * 1000. For the third sensor
            // that is type 3 and ID 3000.
            BroadcastSender.sendSensorInfo(gw, new Sensor("5A10000" + i, i, 1, gw.getNetworkID(), gw.getAes(), gw.getChannel(), i * 1000));
        }
        gw = relogin();
        assertEquals(3, gw.getLearnedDevices().size());
        assertEquals(3000, gw.getLearnedDevices().get(2).getBacnetId());
        assertEquals(3, gw.getLearnedDevices().get(2).getDeviceType());

        SensorListPanel sensors = new SensorListPanel(gw);
        sensors.setSensors(gw.getLearnedDevices());
        JList<?> sensorList = (JList<?>) sensors.getScrollPane().getViewport().getView();
        sensorList.setSelectedIndex(0);
        // One sensor is unlinked and the other two are deleted; after relogin the gateway holds
        // none.
        sensors.actionPerformed(new ActionEvent(this, 0, "unlink"));
        sensorList.setSelectedIndices(new int[] {1, 2});
        // Registered before the click, because the modal question blocks actionPerformed until it
        // is answered.
        answer("Delete sensors", "Yes");
        sensors.actionPerformed(new ActionEvent(this, 0, "deleteALL"));
        assertEquals(0, relogin().getLearnedDevices().size());
    }

    @Test
    void bbmdRegistrationSendsTheBbmdPortAndUnregistrationClearsIt() {
        GatewayConfig gw = find();
        login(gw, "admin");
        gw.setBbmdIp(0, 10);
        gw.setBbmdIp(3, 1);
        gw.setBbmdPort(47809);
        gw.setBbmdTtl(90);
        BroadcastSender.sendDeviceSettings(gw);
        gw = relogin();
        assertEquals(10, gw.getBbmdIp(0));
        assertEquals(47809, gw.getBbmdPort());
        assertEquals(90, gw.getBbmdTtl());

        // The reset clears the BBMD setting, so its first address byte reads 0.
        BroadcastSender.sendDeviceReset(gw);
        assertEquals(0, relogin().getBbmdIp(0));
    }

    @Test
    void localBackupIsRestoredIntoTheGatewayAndSent() {
        GatewayConfig gw = find();
        login(gw, "admin");
        gw.setLocation("Room 1");
        // The location is changed after the backup, so the restore's effect can be seen.
        assertTrue(Restorer.backup(gw, gw.getIpAddressString(), false));
        gw.setLocation("elsewhere");
        // The restore sends the configuration. "No" declines the reboot question that send()
        // answers Yes, so the gateway stays listed.
        answer("Configuration OK", "No");
        assertTrue(Restorer.restore(gw, gw.getIpAddressString()));
        assertEquals("Room 1", gw.getLocation());
        // relogin() runs inside waitFor and is retried until the gateway reports the restored
        // location.
        waitFor(() -> "Room 1".equals(relogin().getLocation()));
    }

    @Test
    void firmwareUpdateSendsTheNewestFileAndTheGatewayRestartsWithIt() throws Exception {
        // The scan reads this name as version 9.0.0.0.
        File firmware = new File(System.getProperty("user.home"), "ExampleCo/airConfig (Linx)/gw_fw_09000000.bin");
        Files.write(firmware.toPath(), new byte[] {1, 2, 3});
        try {
            FirmwareUpdater.scanFirmwareFiles();
            assertEquals("9.0.0.0", AppSettings.latestFirmwareVersion);
            GatewayConfig gw = find();
            login(gw, "admin");
            assertTrue(gw.isUpdateAvailable());
            assertTrue(FirmwareUpdater.updateFirmware(gw));
            BroadcastSender.sendReset(GW);
            command("clrmagnum");
            // After the reset the gateway comes back reporting the sent version.
            assertEquals("9.0.0.0", find().getVersionString());
        } finally {
            // Removed and rescanned so that later tests see no update.
            firmware.delete();
            FirmwareUpdater.scanFirmwareFiles();
        }
    }

    @Test
    void gatewayListPopupCommands() throws Exception {
        GatewayConfig gw = find();
        login(gw, "admin");
        // Adds a second gateway, 0B0B0B0B, for the copy, paste and delete commands.
        reply("5A1E0001", 161, 1, 0, 0, 0);
        GatewayConfig other = waitForGateway("0B0B0B0B");
        GatewayListPanel popup = new GatewayListPanel();
        Consumer<String> on = command -> popup.actionPerformed(new ActionEvent(list, 0, command));

        select(gw);
        on.accept("copy");
        select(other);
        on.accept("paste");
        // Paste takes over the copied settings but keeps the target's serial.
        assertEquals("0B0B0B0B", other.getSerial());
        assertEquals("gateway", other.getHostName());
        assertEquals("10.99.0.2", other.getIpAddressString());

        File file = new File(System.getProperty("user.home"), "gateways.xml");
        choose(file);
        on.accept("savelst");
        // The list is cleared between save and load, so both gateways must come back from the
        // file.
        command("clrmagnum");
        choose(file);
        on.accept("loadlst");
        waitFor(() -> list.getModel().getSize() == 2);

        select(gateway("0B0B0B0B"));
        on.accept("delete");
        assertNull(gateway("0B0B0B0B"));
        assertNotNull(gateway(GW));
    }

    // --- the program's own paths, driven as a user would

    static void command(String command) {
        ((ActionListener) AirConfig.getFrame()).actionPerformed(new ActionEvent(AirConfig.getFrame(), 0, command));
    }

    /**
     * Linear search of the model. Returns null when the serial is not listed.
     */
    static GatewayConfig gateway(String serial) {
        for (int i = 0; i < list.getModel().getSize(); i++) {
            if (((GatewayConfig) list.getModel().getElementAt(i)).getSerial().equals(serial)) {
                return (GatewayConfig) list.getModel().getElementAt(i);
            }
        }
        return null;
    }

    static GatewayConfig waitForGateway(String serial) {
        waitFor(() -> gateway(serial) != null);
        return gateway(serial);
    }

    // the "find" button, again until the stand-in answers
    static GatewayConfig find() {
        // Up to 40 searches 250 ms apart, about 10 s, before waitForGateway's own 5 s and its
        // assertion.
        for (int i = 0; i < 40 && gateway(GW) == null; i++) {
            command("requestgateways");
            sleep(250);
        }
        return waitForGateway(GW);
    }

    static void login(GatewayConfig gw, String password) {
        GatewayConfigDialog dialog = new GatewayConfigDialog(gw);
        find(dialog, JPasswordField.class, f -> true).setText(password);
        button(dialog, "OK").doClick();
        // Returns on success or on a lock; the caller checks which.
        waitFor(() -> gw.isConfigured() || gw.isLocked());
    }

    static GatewayConfig relogin() {
        command("clrmagnum");
        GatewayConfig gw = find();
        login(gw, "admin");
        return gw;
    }

    // Send in the configuration panel, then "Yes" to the reboot question: the gateway leaves the list
    static void send(GatewayConfig gw) {
        GatewayConfigPanel panel = new GatewayConfigPanel();
        panel.setGateway(gw);
        answer("Configuration OK", "Yes");
        button(panel.panel, "Send").doClick();
        // The reboot drops the gateway from the list, and that marks the send as done.
        waitFor(() -> gateway(GW) == null);
    }

    static void select(GatewayConfig gw) throws Exception {
        // Set on the event thread and awaited, so the next popup command sees the selection.
        SwingUtilities.invokeAndWait(() -> list.setSelectedValue(gw, false));
    }

    /**
     * Builds a datagram as if from 0B0B0B0B and sends it to loopback port 44466, where the
     * listener is bound. Integer fields are written as 4-byte ints and Boolean fields as one byte.
     * Anything else is cast to String and written as UTF, so other types throw.
     */
    static void reply(String destination, Object... fields) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(47761);
        out.writeInt(60);
        out.writeUTF(destination);
        out.writeUTF("0B0B0B0B");
        for (Object field : fields) {
            if (field instanceof Integer) {
                out.writeInt((Integer) field);
            } else if (field instanceof Boolean) {
                out.writeBoolean((Boolean) field);
            } else {
                out.writeUTF((String) field);
            }
        }
        out.writeInt(62);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), InetAddress.getLoopbackAddress(), 44466));
        }
    }

    // --- Swing helpers

    static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
        // Depth-first search that returns the first match, or null.
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container && find((Container) c, type, test) != null) {
                return find((Container) c, type, test);
            }
        }
        return null;
    }

    static AbstractButton button(Container container, String text) {
        return find(container, AbstractButton.class, b -> text.equals(b.getText()));
    }

    // the next modal dialog showing, handled on the event thread
    static void onDialog(Predicate<JDialog> which, Consumer<JDialog> action) {
        // Watches for up to 200 × 50 ms = 10 s and handles one dialog only. If none appears, it
        // gives up without failing.
        new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && which.test((JDialog) w)) {
                        // once show() has left the tree lock it has posted componentShown, which resets an option
                        // pane's value: answering before that event gives CLOSED_OPTION instead of the button's
                        synchronized (w.getTreeLock()) { }
                        waitFor(GatewayNetnsTest::showsWaiting);
                        SwingUtilities.invokeLater(() -> action.accept((JDialog) w));
                        return;
                    }
                }
                sleep(50);
            }
        }).start();
    }

    // every modal show() waits in its event loop: a dialog shown off the event thread and hidden before that
    // (between show()'s tree lock and its loop) never returns from show()
    public static boolean showsWaiting() {
        // Scans each thread's stack from the innermost frame. Reaching a WaitDispatchSupport frame
        // first means that dialog is waiting. Reaching Dialog.show first means a show() has not
        // reached its loop yet.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("java.awt.WaitDispatchSupport")) {
                    break;
                }
                if (frame.getClassName().equals("java.awt.Dialog") && frame.getMethodName().equals("show")) {
                    return false;
                }
            }
        }
        return true;
    }

    static void answer(String title, String buttonText) {
        onDialog(d -> title.equals(d.getTitle()), d -> button(d, buttonText).doClick());
    }

    static void choose(File file) {
        // Handles the first showing dialog that contains a file chooser.
        onDialog(d -> find(d, JFileChooser.class, c -> true) != null, d -> {
            JFileChooser chooser = find(d, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    static void waitFor(BooleanSupplier condition) {
        // Tries up to 100 × 50 ms, about 5 s, then asserts once more so that a late true still
        // passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that lambdas can call sleep().
            throw new RuntimeException(e);
        }
    }
}
