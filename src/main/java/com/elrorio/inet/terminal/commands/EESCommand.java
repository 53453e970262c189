/*
 * Handles a control command that calls Screen.erase with the screen's maximum row and column, the
 * same call EDCommand makes for mode 0. Both execute and send ignore their parameters, and send
 * always emits CANONICAL_FORM. The single instance comes from getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EESCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final EESCommand instance;

  static {
    // decode the masked string
    char[] data = "".toCharArray();
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 126;
          break;
        case 1:
          data[i] ^= 97;
          break;
        case 2:
          data[i] ^= 103;
          break;
        case 3:
          data[i] ^= 82;
          break;
        default:
          data[i] ^= 73;
          break;
      }
    }
    // Interning lets this constant share one String object with any equal interned string.
    CANONICAL_FORM = (new String(data)).intern();
    instance = new EESCommand();
  }

  public static EESCommand getInstance() {
    return instance;
  }

  private EESCommand() {
  }

  public void execute(int[] params, Terminal terminal) {
    Screen screen = terminal.getScreen();
    screen.erase(screen.getMaxRow(), screen.getMaxCol());
  }

  public void send(int[] params, Terminal terminal) {
    terminal.send(CANONICAL_FORM);
  }
}
