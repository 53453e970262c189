/*
 * Handles a control command that erases all or part of the screen. execute treats each numeric
 * parameter as an erase mode and applies it to the terminal's Screen through eraseDisplay. send
 * rebuilds the command text from the parameters and passes it to Terminal.send. The static
 * initializer builds the two strings first and then the single shared instance, which callers get
 * from getInstance. execute, send and eraseDisplay each read RICommand.sharedFlag on entry, and
 * the notes below describe the path taken when that flag is false.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EDCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final String prefix;
  private static final EDCommand instance;

  static {
    // decode the masked strings
    char[] data = "".toCharArray();
    // Each character is XORed with one of five keys, chosen by its position modulo 5, so the key
    // sequence repeats every five characters; the result is then interned.
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 31;
          break;
        case 1:
          data[i] ^= 11;
          break;
        case 2:
          data[i] ^= 72;
          break;
        case 3:
          data[i] ^= 20;
          break;
        default:
          data[i] ^= 4;
          break;
      }
    }
    prefix = (new String(data)).intern();
    data = "".toCharArray();
    j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 31;
          break;
        case 1:
          data[i] ^= 11;
          break;
        case 2:
          data[i] ^= 72;
          break;
        case 3:
          data[i] ^= 20;
          break;
        default:
          data[i] ^= 4;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new EDCommand();
  }

  public static EDCommand getInstance() {
    return instance;
  }

  private EDCommand() {
  }

  /**
   * A null or empty params array becomes a single eraseDisplay(0). Otherwise every element is
   * applied in order, so {0, 2} runs mode 0 and then mode 2.
   */
  public void execute(int[] params, Terminal terminal) {
    boolean flag = RICommand.sharedFlag;
    int length;

    startIndexSet:
    {
      allParams:
      {
        noParams:
        {
          if (!flag) {
            if (params == null) {
              break noParams;
            }
          }

          length = params.length;
          if (flag) {
            break startIndexSet;
          }

          if (length != 0) {
            break allParams;
          }
        }

        this.eraseDisplay(0, terminal);
        if (!flag) {
          return;
        }
      }

      // This line is reached only through the break out of allParams, which means params has
      // elements; resetting the index to 0 makes the loop below cover the whole array.
      length = 0;
    }

    int index = length;
    while (index < params.length) {
      this.eraseDisplay(params[index], terminal);
      ++index;
      if (flag) {
        break;
      }
    }

  }

  /**
   * With null or empty params the fixed CANONICAL_FORM is sent. Otherwise the text is prefix, then
   * the parameters joined by ';', then 'J', so {1, 2} yields prefix followed by 1;2J.
   */
  public void send(int[] params, Terminal terminal) {
    boolean flag = RICommand.sharedFlag;

    withParams:
    {
      noParams:
      {
        if (!flag) {
          if (params == null) {
            break noParams;
          }
        }

        if (params.length != 0) {
          break withParams;
        }
      }

      terminal.send(CANONICAL_FORM);
      if (!flag) {
        return;
      }
    }

    StringBuffer strBuf = new StringBuffer(prefix);
    int index = 0;

    while (true) {
      if (index < params.length) {
        strBuf.append(params[index]);
        if (flag) {
          break;
        }

        if (index < params.length - 1) {
          strBuf.append(';');
        }

        ++index;
        continue;
      }

      strBuf.append('J');
      break;
    }

    terminal.send(strBuf.toString());
  }

  /**
   * Mode 0 calls erase with the screen's maximum row and column. Mode 1 jumps out of the labelled
   * block to erase(1, 1). Mode 2 uses the no-argument erase. Any other value returns without
   * touching the screen.
   */
  private void eraseDisplay(int value, Terminal terminal) {
    boolean flag = RICommand.sharedFlag;
    Screen screen = terminal.getScreen();

    toCursor:
    {
      if (!flag) {
        switch (value) {
          case 0:
            screen.erase(screen.getMaxRow(), screen.getMaxCol());
            break;
          case 1:
            break toCursor;
          case 2:
            screen.erase();
            return;
          default:
            return;
        }
      }

      if (!flag) {
        return;
      }
    }

    screen.erase(1, 1);
    if (!flag) {
      return;
    }

    screen.erase();
  }
}
