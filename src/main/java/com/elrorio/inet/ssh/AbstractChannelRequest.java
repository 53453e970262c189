/*
 * Holds the flow-control window size and maximum packet size shared by channel request types.
 * Subclasses either pass both values, each checked by Flags.checkArgument against a 0L bound
 * before being stored, or use the no-argument constructor's defaults.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Flags;

public abstract class AbstractChannelRequest implements ChannelRequest {

  protected long windowSize;
  protected int packetSize;
  private static final String[] strings;

  static {
    strings = new String[] {decode(""), decode("")};
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String encoded) {
    int[] key = {40, 21, 24, 19, 85};
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      chars[index] = (char) (chars[index] ^ key[index % 5]);
    }
    return new String(chars).intern();
  }

  protected AbstractChannelRequest(long windowSize, int packetSize) {
    Flags.checkArgument(windowSize, 0L, strings[1]);
    this.windowSize = windowSize;

    // The int packet size is widened to long so it uses the same check as the window size.
    Flags.checkArgument(packetSize, 0L, strings[0]);
    this.packetSize = packetSize;
  }

  protected AbstractChannelRequest() {
    // The defaults are 2097152 = 2 × 1024 × 1024 for the window and 32768 = 32 × 1024 for the
    // packet size.
    this(2097152, 32768);
  }

  public long getWindowSize() {
    return this.windowSize;
  }

  public int getPacketSize() {
    return this.packetSize;
  }
}
