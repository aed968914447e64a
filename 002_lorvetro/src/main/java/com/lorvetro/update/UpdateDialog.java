package com.lorvetro.update;

import com.lorvetro.gui.AirSpy;
import com.lorvetro.gui.ProgressDialog;
import com.lorvetro.tools.IconLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog that shows the change log of an available update and downloads the
 * installer in a SwingWorker, the download progress is shown in a progress dialog
 */
public final class UpdateDialog extends JDialog {

    private static final long serialVersionUID = 6002936318387527787L;
    private final JPanel contentPanel = new JPanel();
    static Properties language = AirSpy.getLanguageProperties();

    /**
     * trigger GUI for update progress and installation
     *
     * @param changeLog - changelog from server
     * @param filename - suggested file name for the installer
     * @param url - URL of file Create the dialog.
     */
    public UpdateDialog(Vector<String> changeLog, final String filename, final String url) {

        // Closing the window or pressing Cancel only disposes it, so no download starts.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Title over the window
        this.setTitle(language.getProperty("Update.titleUpdateFound"));

        // GUI features
        setVisible(true);
        // Centers the 450x300 window: x = centre - 225, y = centre - 150.
        setBounds(AirSpy.getCenterX2() - 225, AirSpy.getCenterY2() - 150, 450, 300);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        // Null layout, so the scroll pane is placed by absolute bounds (414x207) inside the
        // window.
        contentPanel.setLayout(null);

        // get changelog from server to show them to the user
        String strChange = "";
        for (int i = 0; i < changeLog.size(); i++) {
            // Every line, the last included, ends with a newline.
            strChange = strChange.concat(changeLog.get(i) + "\n");
        }

        final JTextArea textArea = new JTextArea(strChange);
        textArea.setEditable(false);
        final JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setBounds(10, 10, 414, 207);
        contentPanel.add(scrollPane);

        {
            final JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);

            // Button cancel for closing without doing anything
            final JButton cancelButton = new JButton(language.getProperty("Update.btnCancel"));
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });

            // Button update: choose a save path and start the download
            final JButton updateButton = new JButton(language.getProperty("Update.btnUpdate"));
            updateButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(ActionEvent e) {
                    // The dialog is disposed before the chooser opens. A cancelled chooser returns
                    // null, and startDownload then does nothing.
                    dispose();
                    startDownload(chooseSavePath(filename), url);
                }
            });
            buttonPane.add(updateButton);
            buttonPane.add(cancelButton);
            // Pressing Enter triggers Update.
            getRootPane().setDefaultButton(updateButton);
        }

        // The window is already visible. Changing the width by one pixel makes it lay out again
        // with the components added above.
        setBounds(AirSpy.getCenterX2() - 225, AirSpy.getCenterY2() - 150, 451, 300);
    }

    // let the user select a path to save the installer file
    private static String chooseSavePath(final String filename) {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setSelectedFile(new File(filename));
        final JFrame saveDialog = new JFrame();
        // The owner is a new JFrame that is never shown. It is used only to carry the icon.
        saveDialog.setIconImage(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_HDD")));
        if (fileChooser.showSaveDialog(saveDialog) == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile().getAbsolutePath();
        }
        return null;
    }

    // starts background thread for update downloading and shows progress dialog
    private static void startDownload(final String path, final String url) {
        if (path != null) {
            final DownloadWorker downloader = new DownloadWorker(url, path);

            // The owner is the first entry of Window.getWindows(). The dialog is built before
            // execute(), so it exists when the worker fires its first events.
            final ProgressDialog<Void, Void> progress = new ProgressDialog<Void, Void>(Window.getWindows()[0], language.getProperty("CheckForUpdate.Downloading"), downloader, false);
            progress.setImage(IconLoader.getOemSoftwareIcon());
            downloader.execute();
        }
    }

    /**
     * try to run the given file and show ok message
     *
     * @param filename filename of update file
     */
    static void runInstaller(final String filename) {
        // The message blocks until confirmed. System.exit runs only if exec does not throw.
        JOptionPane.showMessageDialog(null, language.getProperty("CheckForUpdate.Done"));
        try {
            // Wraps the path in quotes after "cmd /c", with a space after the opening quote. For
            // example, C:\a b\setup.exe becomes cmd /c " C:\a b\setup.exe".
            String path = "cmd /c \" ";
            path += filename;
            path += "\"";
            // exec returns right after starting the process, and System.exit then ends this JVM.
            Runtime.getRuntime().exec(path);
            /**
             * need to turn off the app to install an update for the app
             */

            System.exit(0);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }
}
