/*
 * Handles a control command that calls scrollDown on the screen's cursor; send always emits
 * CANONICAL_FORM. This class also holds the public static sharedFlag that EDCommand, ELCommand and
 * RMCommand read at the start of their methods to choose between branches.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class RICommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  // read by the command classes to steer their control flow
  public static boolean sharedFlag;
  private static final RICommand instance;

  static {
    // decode the masked string
    char[] data = "".toCharArray();
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 114;
          break;
        case 1:
          data[i] ^= 27;
          break;
        case 2:
          data[i] ^= 36;
          break;
        case 3:
          data[i] ^= 121;
          break;
        default:
          data[i] ^= 122;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new RICommand();
  }

  public static RICommand getInstance() {
    return instance;
  }

  private RICommand() {
  }

  public void execute(int[] params, Terminal terminal) {
    // Parameters are ignored, and each call makes exactly one scrollDown call.
    terminal.getScreen().getCursor().scrollDown();
  }

  public void send(int[] params, Terminal terminal) {
    terminal.send(CANONICAL_FORM);
  }
}
