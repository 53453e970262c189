/*
 * Exception for an SshTask that ran out of time waiting for its end prompt; it keeps the task so
 * callers can inspect it.
 */
package com.elrorio.inet.ssh;

public class SshTaskTimeoutException extends SshException {
  /**
   * Because the field is transient, getTask returns null on a deserialized copy.
   */
  private transient SshTask task = null;
  private static final String[] strings;

  static {
    strings = new String[] {decode(""), decode("")};
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String encoded) {
    int[] key = {64, 46, 113, 19, 60};
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      chars[index] = (char) (chars[index] ^ key[index % 5]);
    }
    return new String(chars).intern();
  }

  public SshTaskTimeoutException(SshTask task) {
    // The message places the task's end-prompt timeout between two constant strings. A null task
    // fails here with a NullPointerException.
    super(strings[0] + task.getEndPromptTimeout() + strings[1]);
    this.task = task;
  }

  public SshTask getTask() {
    return task;
  }
}
