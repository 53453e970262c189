/*
 * An EventObject that records the host and port of an SSH disconnection along with its source
 * object. Host and port are set only by the constructor and read through getters. toString
 * concatenates a constant prefix, the host, a second constant and the port.
 */
package com.elrorio.inet.ssh;

import java.util.EventObject;

public class SshDisconnectedEvent extends EventObject {

  private String host;
  private int port;
  private static final String[] strings;

  static {
    strings = new String[] {decode(""), decode("")};
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String encoded) {
    int[] key = {124, 31, 95, 5, 35};
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      chars[index] = (char) (chars[index] ^ key[index % 5]);
    }
    return new String(chars).intern();
  }

  /**
   * The host is stored as given, even if null. EventObject throws IllegalArgumentException when
   * source is null.
   */
  public SshDisconnectedEvent(Object source, String host, int port) {
    super(source);
    this.host = host;
    this.port = port;
  }


  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  @Override
  public String toString() {
    return strings[1] + host + strings[0] + port;
  }
}
