/*
 * Handles a control command that switches the terminal's active character set to the shared
 * SpecialGraphic instance. Parameters are ignored, and send always emits the fixed CANONICAL_FORM.
 * The single instance is created in the static initializer and returned by getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class GMCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final GMCommand instance;

  static {
    // decode the masked string
    char[] data = "".toCharArray();
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 101;
          break;
        case 1:
          data[i] ^= 50;
          break;
        case 2:
          data[i] ^= 69;
          break;
        case 3:
          data[i] ^= 75;
          break;
        default:
          data[i] ^= 38;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new GMCommand();
  }

  public static GMCommand getInstance() {
    return instance;
  }

  private GMCommand() {
  }

  public void execute(int[] params, Terminal terminal) {
    // This replaces the active set through setCharSet, whereas SCSG00Command assigns the same set
    // through setG0.
    terminal.setCharSet(SpecialGraphic.getInstance());
  }

  public void send(int[] params, Terminal terminal) {
    terminal.send(CANONICAL_FORM);
  }
}
