/*
 * Handles a control command that assigns the shared SpecialGraphic instance to the terminal's G0
 * slot through setG0. Parameters are ignored, and send always emits CANONICAL_FORM. The single
 * instance is created at class load and returned by getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class SCSG00Command implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final SCSG00Command instance;

  static {
    // decode the masked string
    char[] data = "".toCharArray();
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 44;
          break;
        case 1:
          data[i] ^= 76;
          break;
        case 2:
          data[i] ^= 85;
          break;
        case 3:
          data[i] ^= 115;
          break;
        default:
          data[i] ^= 79;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new SCSG00Command();
  }

  public static SCSG00Command getInstance() {
    return instance;
  }

  private SCSG00Command() {
  }

  public void execute(int[] params, Terminal terminal) {
    // SCSG0BCommand assigns USAscii through the same setter, so whichever of the two commands runs
    // last decides what G0 holds.
    terminal.setG0(SpecialGraphic.getInstance());
  }

  public void send(int[] params, Terminal terminal) {
    terminal.send(CANONICAL_FORM);
  }
}
