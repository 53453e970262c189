/*
 * Handles a control command that calls scrollUp on the cursor and then moves the cursor home.
 * Parameters are ignored, and send always emits CANONICAL_FORM. The shared instance is created in
 * the static initializer and returned by getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class NELCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final NELCommand instance;

  static {
    // decode the masked string
    char[] data = "".toCharArray();
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 93;
          break;
        case 1:
          data[i] ^= 96;
          break;
        case 2:
          data[i] ^= 108;
          break;
        case 3:
          data[i] ^= 90;
          break;
        default:
          data[i] ^= 60;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new NELCommand();
  }

  public static NELCommand getInstance() {
    return instance;
  }

  private NELCommand() {
  }

  public void execute(int[] params, Terminal terminal) {
    // The same Cursor object is used for both calls, so moveHome acts on the position that
    // scrollUp left behind.
    Screen.Cursor cursor = terminal.getScreen().getCursor();
    cursor.scrollUp();
    cursor.moveHome();
  }

  public void send(int[] params, Terminal terminal) {
    terminal.send(CANONICAL_FORM);
  }
}
