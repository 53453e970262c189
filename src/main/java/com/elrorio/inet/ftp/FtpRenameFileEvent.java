/*
 * Event describing a rename, carrying the old name, new name and path, which is delivered by
 * accept calling the listener's renameFile with the event itself. toString joins the three values
 * with separators from a static table filled at class load.
 */
package com.elrorio.inet.ftp;

// FTP rename file event
public class FtpRenameFileEvent extends FtpEvent {

    private String oldName;
    private String newName;
    private String path;

    /**
     * The values are stored as given; nulls are accepted.
     */
    public FtpRenameFileEvent(Object source, String oldName, String newName, String path) {
        super(source);

        this.oldName = oldName;
        this.newName = newName;
        this.path = path;
    }

    @Override
    public void accept(FtpListener listener) {
        // With FtpEvent.controlFlag zero, a null listener is skipped; otherwise renameFile is
        // called on it.
        if (FtpEvent.controlFlag == 0 && listener == null) {
            return;
        }
        listener.renameFile(this);
    }

    public String getPath() {
        return path;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }

    @Override
    public String toString() {
        // Order: stringTable[2], old name, stringTable[0], new name, stringTable[1], path; a null
        // field appears as "null" through string concatenation.
        return stringTable[2] + oldName + stringTable[0] + newName + stringTable[1] + path;
    }

    private static final String[] stringTable = new String[3];

    static {
        // Each entry is built the same way as in FtpImplementation: every char is XORed with a key
        // picked by position mod 5 from a fixed five-key cycle, with different keys than that
        // class, and the result is interned before any toString call.
        char[] chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 42;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        stringTable[0] = new String(chars).intern();

        chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 42;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        stringTable[1] = new String(chars).intern();

        chars = "".toCharArray();

        for (int i = 0; i < chars.length; i++) {
            int key;

            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 42;
                    break;
            }

            chars[i] = (char) (chars[i] ^ key);
        }

        stringTable[2] = new String(chars).intern();
    }
}
