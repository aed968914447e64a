/*
 * Stand-in for the FTP client it.sauronsoftware.ftp4j.FTPClient (ftp4j, not on Maven Central).
 * Only the members the programs call; the work is done by Apache Commons Net (commons-net).
 * Transfers are binary, in passive mode; a refused step throws an IOException with the server's reply.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

    public void connect(String host, int port) throws IOException {
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw refused();
        }
    }

    public void login(String username, String password) throws IOException {
        if (!client.login(username, password)) {
            throw refused();
        }
        client.enterLocalPassiveMode();
        if (!client.setFileType(FTP.BINARY_FILE_TYPE)) {
            throw refused();
        }
    }

    public void changeDirectory(String path) throws IOException {
        if (!client.changeWorkingDirectory(path)) {
            throw refused();
        }
    }

    // stores the file under its own name in the current directory
    public void upload(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            if (!client.storeFile(file.getName(), in)) {
                throw refused();
            }
        }
    }

    private IOException refused() {
        return new IOException(client.getReplyString());
    }
}
