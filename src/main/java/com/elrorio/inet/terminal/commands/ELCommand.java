/*
 * Handles a control command that erases part or all of the cursor's line. execute treats each
 * numeric parameter as a mode for eraseLineByMode. send rebuilds the command text from the
 * parameters and passes it to Terminal.send. The static initializer sets the prefix and
 * CANONICAL_FORM strings before it creates the single instance returned by getInstance. All three
 * instance methods read RICommand.sharedFlag, and the notes below follow the path taken when it is
 * false.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class ELCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final String prefix;
  private static final ELCommand instance;

  static {
    // decode the masked strings
    char[] data = "".toCharArray();
    // Each character is XORed with a key picked by its index modulo 5, so the five keys repeat in
    // a cycle; the decoded result is interned.
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 83;
          break;
        case 1:
          data[i] ^= 105;
          break;
        case 2:
          data[i] ^= 115;
          break;
        case 3:
          data[i] ^= 125;
          break;
        default:
          data[i] ^= 26;
          break;
      }
    }
    prefix = (new String(data)).intern();
    data = "".toCharArray();
    j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 83;
          break;
        case 1:
          data[i] ^= 105;
          break;
        case 2:
          data[i] ^= 115;
          break;
        case 3:
          data[i] ^= 125;
          break;
        default:
          data[i] ^= 26;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new ELCommand();
  }

  public static ELCommand getInstance() {
    return instance;
  }

  private ELCommand() {
  }

  /**
   * A null or empty params array falls back to one eraseLineByMode(0). Otherwise each element is
   * applied in array order, so {1, 0} erases with mode 1 and then with mode 0.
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

        this.eraseLineByMode(0, terminal);
        if (!flag) {
          return;
        }
      }

      // This line is reached only when params has at least one element; starting at index 0 makes
      // the loop apply all of them.
      length = 0;
    }

    int index = length;
    while (index < params.length) {
      this.eraseLineByMode(params[index], terminal);
      ++index;
      if (flag) {
        break;
      }
    }

  }

  /**
   * Null or empty params send CANONICAL_FORM unchanged. Otherwise prefix is followed by the values
   * separated by ';' and then a closing 'K', so {2} gives prefix followed by 2K.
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

      strBuf.append('K');
      break;
    }

    terminal.send(strBuf.toString());
  }

  /**
   * The cursor column and the maximum column are read once, before the switch. Mode 0 erases from
   * the column to the width, mode 1 from 1 to the column, and mode 2 from 1 to the width. Any
   * other mode is ignored.
   */
  private void eraseLineByMode(int mode, Terminal terminal) {
    boolean flag = RICommand.sharedFlag;
    Screen screen = terminal.getScreen();
    int column = screen.getCursor().column();
    int width = screen.getMaxCol();

    toCursor:
    {
      if (!flag) {
        switch (mode) {
          case 0:
            screen.eraseLine(column, width);
            break;
          case 1:
            break toCursor;
          case 2:
            screen.eraseLine(1, width);
            return;
          default:
            return;
        }
      }

      if (!flag) {
        return;
      }
    }

    screen.eraseLine(1, column);
    if (!flag) {
      return;
    }

    screen.eraseLine(1, width);
  }
}
