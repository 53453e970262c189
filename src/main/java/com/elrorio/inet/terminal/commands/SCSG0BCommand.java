/*
 * Handles a control command that assigns the shared USAscii instance to the terminal's G0 slot.
 * Parameters are ignored, and send always emits CANONICAL_FORM. One instance is built in the
 * static initializer and handed out by getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

public class SCSG0BCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final SCSG0BCommand instance;

  static {
    // decode the masked string
    char[] data = "".toCharArray();
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 75;
          break;
        case 1:
          data[i] ^= 115;
          break;
        case 2:
          data[i] ^= 13;
          break;
        case 3:
          data[i] ^= 60;
          break;
        default:
          data[i] ^= 91;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new SCSG0BCommand();
  }

  public static SCSG0BCommand getInstance() {
    return instance;
  }

  private SCSG0BCommand() {
  }

  public void execute(int[] params, Terminal terminal) {
    // This overwrites whatever set SCSG00Command or an earlier call stored in G0.
    terminal.setG0(USAscii.getInstance());
  }

  public void send(int[] params, Terminal terminal) {
    terminal.send(CANONICAL_FORM);
  }
}
