/*
 * Handles a control command that marks the cell under the cursor as a tab stop. Both methods
 * ignore their parameters, and send always emits CANONICAL_FORM. The one shared instance comes
 * from getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class HTSCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final HTSCommand instance;

  static {
    // decode the masked string
    char[] data = "".toCharArray();
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 71;
          break;
        case 1:
          data[i] ^= 122;
          break;
        case 2:
          data[i] ^= 6;
          break;
        case 3:
          data[i] ^= 6;
          break;
        default:
          data[i] ^= 38;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new HTSCommand();
  }

  public static HTSCommand getInstance() {
    return instance;
  }

  private HTSCommand() {
  }

  public void execute(int[] params, Terminal terminal) {
    // The flag is stored on the cell itself, so the tab stop stays at that position when the
    // cursor moves away.
    terminal.getScreen().getCursor().getCell().setTabstop(true);
  }

  public void send(int[] params, Terminal terminal) {
    terminal.send(CANONICAL_FORM);
  }
}
