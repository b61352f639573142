// Stand-in for ftp4j's transfer listener (it.sauronsoftware.ftp4j.FTPDataTransferListener): told of each
// stage of a download, on the thread that runs it.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
