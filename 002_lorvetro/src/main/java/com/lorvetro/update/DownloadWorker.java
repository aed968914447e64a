package com.lorvetro.update;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URL;

import javax.swing.SwingWorker;

/**
 * SwingWorker to execute download in background 1st parameter (`String`)
 * Download location 2nd parameter (`String`) Path from computer
 *
 */
final class DownloadWorker extends SwingWorker<Void, Void> {

    private final String urlString;
    private final String filename;

    /**
     * Construction for Swing SwingWorker
     *
     * @param urlString - URL for downloading
     * @param filename - local path to save the file to
     */
    DownloadWorker(final String urlString, final String filename) {
        super();
        this.urlString = urlString;
        this.filename = filename;
    }

    // Downloading from URL, what parameter was given
    private final Void downloadFile() {
        // property will listen from other classes and react to Jprogressbar on GUI
        firePropertyChange("progressInfo", null, UpdateDialog.language.getProperty("CheckForUpdate.PleaseWait"));
        // Progress is indeterminate because the total size is never read.
        firePropertyChange("indeterminate", null, true);

        BufferedInputStream in = null;
        FileOutputStream fout = null;
        // check and control ressources
        try {
            in = new BufferedInputStream(new URL(this.urlString).openStream());
            // The file is created only after the URL stream opens. A failure during the copy
            // leaves a partial file.
            fout = new FileOutputStream(this.filename);
            final byte data[] = new byte[1024];  // create temp storage
            int count;
            // read may return fewer than 1024 bytes, so only count bytes are written. -1 ends the
            // copy.
            while ((count = in.read(data, 0, 1024)) != -1) { // read data from URL 
                fout.write(data, 0, count); // write data to OutputSteam
            }
        } catch (final Exception e) {
            // download failed, the streams are closed below
            return null;
        } finally {
            // On failure the method returns from the catch, so neither DONE nor runInstaller
            // happens. This finally still closes both streams, and close errors are ignored.
            try {
                // close open ressources
                if (in != null) {
                    in.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (final Exception e) {
            }
        }
        // 2nd property setting which will listen from GUI
        firePropertyChange("state", null, StateValue.DONE);
        // run the downloaded installer
        UpdateDialog.runInstaller(this.filename);

        return null;
    }

    // update by background thread
    @Override
    protected final Void doInBackground() throws Exception {
        // All of downloadFile runs on the worker thread, including runInstaller's message dialog
        // and System.exit.
        return downloadFile();
    }
}
