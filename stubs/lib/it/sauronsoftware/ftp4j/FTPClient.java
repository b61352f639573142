// Stand-in for the ftp4j FTP client (it.sauronsoftware.ftp4j.FTPClient): connects, logs in, lists and
// downloads through Apache Commons Net, passive mode and binary transfers.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
    private volatile boolean abortRequested;

    /**
     * Returns nothing, where ftp4j's connect returns the server's welcome lines. A refusal or
     * failed login comes as IOException, not ftp4j's FTPException.
     */
    public void connect(String host, int port) throws IOException {
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String reply = ftp.getReplyString();
            ftp.disconnect();
            throw new IOException("FTP server refused connection: " + reply);
        }
    }

    public void login(String username, String password) throws IOException {
        if (!ftp.login(username, password)) {
            throw new IOException("FTP login failed: " + ftp.getReplyString());
        }
        // Every transfer is binary here, while ftp4j by default picks text or binary from the
        // file's extension.
        ftp.enterLocalPassiveMode();
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public boolean isConnected() {
        return ftp.isConnected();
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand && ftp.isConnected()) ftp.logout();
        } finally {
            ftp.disconnect();
        }
    }

    /** The entries of the remote folder path. */
    public FTPFile[] list(String path) throws IOException {
        org.apache.commons.net.ftp.FTPFile[] entries = ftp.listFiles(path);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            throw new IOException("FTP list failed: " + ftp.getReplyString());
        }
        FTPFile[] files = new FTPFile[entries.length];
        for (int i = 0; i < entries.length; i++) {
            org.apache.commons.net.ftp.FTPFile e = entries[i];
            int type = e.isDirectory() ? FTPFile.TYPE_DIRECTORY : e.isSymbolicLink() ? FTPFile.TYPE_LINK : FTPFile.TYPE_FILE;
            files[i] = new FTPFile(e.getName(), e.getSize(), type);
        }
        return files;
    }

    /**
     * Copies the remote file into localFile, telling the listener of the start, each block written and
     * the end (completed, aborted or failed). Throws when the transfer did not complete.
     */
    public void download(String remoteFileName, File localFile, FTPDataTransferListener listener) throws IOException {
        abortRequested = false;
        InputStream in = ftp.retrieveFileStream(remoteFileName);
        if (in == null) {
            if (listener != null) listener.failed();
            throw new IOException("FTP download failed: " + ftp.getReplyString());
        }
        if (listener != null) listener.started();
        boolean aborted = false;
        try (OutputStream out = new FileOutputStream(localFile)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (listener != null) listener.transferred(n);
                if (abortRequested) {
                    aborted = true;
                    break;
                }
            }
        } catch (IOException e) {
            in.close();
            if (listener != null) {
                if (abortRequested) listener.aborted();
                else listener.failed();
            }
            throw e;
        }
        if (aborted) {
            ftp.abort();
            in.close();
            try {
                ftp.completePendingCommand();
            } catch (IOException ignored) {
                // the server may already have closed the data connection
            }
            if (listener != null) listener.aborted();
            throw new IOException("FTP download aborted");
        }
        in.close();
        if (!ftp.completePendingCommand()) {
            if (listener != null) listener.failed();
            throw new IOException("FTP download failed: " + ftp.getReplyString());
        }
        if (listener != null) listener.completed();
    }

    /** Stops the running download after the block being written. */
    public void abortCurrentDataTransfer(boolean sendAborCommand) {
        // sendAborCommand is ignored. download always sends ABOR once it sees the flag, after its
        // current read, whereas ftp4j with false only closes the data connection.
        abortRequested = true;
    }
}
