/*
 * Handles a control command that calls scrollUp on the screen's cursor. Parameters are ignored by
 * both execute and send, and send always emits CANONICAL_FORM. One instance is created at class
 * load and returned by getInstance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class INDCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final INDCommand instance;

  static {
    // decode the masked string
    char[] data = "".toCharArray();
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 66;
          break;
        case 1:
          data[i] ^= 124;
          break;
        case 2:
          data[i] ^= 88;
          break;
        case 3:
          data[i] ^= 72;
          break;
        default:
          data[i] ^= 28;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new INDCommand();
  }

  public static INDCommand getInstance() {
    return instance;
  }

  private INDCommand() {
  }

  public void execute(int[] params, Terminal terminal) {
    // Each call makes exactly one scrollUp call, regardless of what params holds.
    terminal.getScreen().getCursor().scrollUp();
  }

  public void send(int[] params, Terminal terminal) {
    terminal.send(CANONICAL_FORM);
  }
}
