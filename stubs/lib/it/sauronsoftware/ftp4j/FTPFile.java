// Stand-in for ftp4j's remote file entry (it.sauronsoftware.ftp4j.FTPFile): name, size and type of a listed entry.
package it.sauronsoftware.ftp4j;

/**
 * This stub has no modified date or link target, unlike ftp4j's FTPFile.
 */
public class FTPFile {

    public static final int TYPE_FILE = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_LINK = 2;

    private final String name;
    private final long size;
    private final int type;

    public FTPFile(String name, long size, int type) {
        this.name = name;
        this.size = size;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public int getType() {
        return type;
    }
}
