/*
 * Handles a control command that erases the cursor's line from the cursor column to the last
 * column. execute ignores its parameters, and send always emits the fixed CANONICAL_FORM whatever
 * parameters it gets. The single instance is built in the static initializer and returned by
 * getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EELCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final EELCommand instance;

  static {
    // decode the masked string
    char[] data = "".toCharArray();
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 17;
          break;
        case 1:
          data[i] ^= 57;
          break;
        case 2:
          data[i] ^= 111;
          break;
        case 3:
          data[i] ^= 66;
          break;
        default:
          data[i] ^= 50;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new EELCommand();
  }

  public static EELCommand getInstance() {
    return instance;
  }

  private EELCommand() {
  }

  public void execute(int[] params, Terminal terminal) {
    Screen screen = terminal.getScreen();
    // The column is read from the cursor at call time, so the erased span depends on where earlier
    // commands left the cursor.
    screen.eraseLine(screen.getCursor().column(), screen.getMaxCol());
  }

  public void send(int[] params, Terminal terminal) {
    terminal.send(CANONICAL_FORM);
  }
}
