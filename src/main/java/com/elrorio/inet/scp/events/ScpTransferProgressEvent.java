package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Flags;

/**
 * Fired when uploading or downloading data.
 */
public final class ScpTransferProgressEvent extends ScpEvent {

  /**
   * Value returned by {@link #getMode} if uploading data.
   */
  public final static int UPLOAD = 0;

  /**
   * Value returned by {@link #getMode} if downloading data.
   */
  public final static int DOWNLOAD = 1;

  private final String filename;
  private final long transferredBytes;
  private final long size;
  private final int mode;
  private static final String errorMessage;

  // Decodes the message reported when the mode is out of range.
  static {
    char[] chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 15;
          break;
        case 1:
          key = 28;
          break;
        case 2:
          key = 124;
          break;
        case 3:
          key = 20;
          break;
        default:
          key = 111;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    errorMessage = new String(chars).intern();
  }

    public ScpTransferProgressEvent(Scp source, String filename, long transferredBytes, long size, int mode) {
    super(source);
    Flags.checkNotNull(filename);
    Flags.checkRange(mode, 0L, 1L, errorMessage);
    this.filename = filename;
    this.transferredBytes = transferredBytes;
    this.size = size;
    this.mode = mode;
  }

  /**
   * Get the name of the file being transferred.
   *
   * @return the name of the file being transferred.
   */
  public String getFilename() {
    return filename;
  }

  /**
   * Get the number of bytes transferred so far.
   *
   * @return the number of bytes transferred so far.
   */
  public long getTransferredBytes() {
    return transferredBytes;
  }

  /**
   * Get the file size.
   *
   * @return the file size.
   */
  public long getSize() {
    return size;
  }

  /**
   * Get the transfer mode.
   *
   * @return the transfer mode, as {@link #UPLOAD} or {@link #DOWNLOAD}.
   */
  public int getMode() {
    return mode;
  }

  @Override
  public void accept(ScpEventListener listener) {
    listener.progress(this);
  }

}
