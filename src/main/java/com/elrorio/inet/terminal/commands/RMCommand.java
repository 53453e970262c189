/*
 * Handles a control command that turns terminal modes off. execute passes each numeric parameter
 * to resetMode, which changes the matching setting on the Terminal or its Screen. send rebuilds
 * the command text from the parameters. The static initializer builds prefix and CANONICAL_FORM
 * before it creates the single instance returned by getInstance. The methods read
 * RICommand.sharedFlag, and the notes below follow the path taken when it is false.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.VT52Set;

public class RMCommand implements ControlCommand {
  public static final String CANONICAL_FORM;
  private static final String prefix;
  private static final RMCommand instance;

  static {
    // decode the masked strings
    char[] data = "".toCharArray();
    // Each character is XORed with a key that cycles through five values by index modulo 5, and
    // the result is interned.
    int j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 66;
          break;
        case 1:
          data[i] ^= 26;
          break;
        case 2:
          data[i] ^= 70;
          break;
        case 3:
          data[i] ^= 107;
          break;
        default:
          data[i] ^= 105;
          break;
      }
    }
    prefix = (new String(data)).intern();
    data = "".toCharArray();
    j = data.length;
    for (int i = 0; j > i; i++) {
      switch (i % 5) {
        case 0:
          data[i] ^= 66;
          break;
        case 1:
          data[i] ^= 26;
          break;
        case 2:
          data[i] ^= 70;
          break;
        case 3:
          data[i] ^= 107;
          break;
        default:
          data[i] ^= 105;
          break;
      }
    }
    CANONICAL_FORM = (new String(data)).intern();
    instance = new RMCommand();
  }

  public static RMCommand getInstance() {
    return instance;
  }

  private RMCommand() {
  }

  /**
   * Unlike the erase commands, a null or empty params array does nothing here. Otherwise each
   * element goes to resetMode in order, so {6, 7} turns origin mode off and then auto-wrap.
   */
  public void execute(int[] params, Terminal terminal) {
    boolean flag = RICommand.sharedFlag;
    int length;

    startIndexSet:
    {
      allParams:
      {
        if (!flag) {
          if (params == null) {
            return;
          }
        }

        length = params.length;
        if (flag) {
          break startIndexSet;
        }

        if (length > 0) {
          break allParams;
        }

        return;
      }

      length = 0;
    }

    int index = length;
    while (index < params.length) {
      this.resetMode(params[index], terminal);
      ++index;
      if (flag) {
        break;
      }
    }

  }

  /**
   * Null or empty params send CANONICAL_FORM. Otherwise the text is prefix, then the values joined
   * by ';', then 'l', so {2, 20} gives prefix followed by 2;20l.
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

      strBuf.append('l');
      break;
    }

    terminal.send(strBuf.toString());
  }

  /**
   * Mode 2 switches the terminal's command set to the VT52Set instance. Mode 6 turns origin mode
   * off, mode 7 turns auto-wrap off, and mode 20 turns LNM mode off. Any other number is ignored.
   */
  private void resetMode(int mode, Terminal terminal) {
    boolean flag = RICommand.sharedFlag;

    autoWrap:
    {
      switch (mode) {
        case 2:
          terminal.setCommandSet(VT52Set.getInstance());
          if (flag) {
            break;
          }
          return;
        case 6:
          break;
        case 7:
          break autoWrap;
        case 20:
          terminal.setLNMMode(false);
          return;
        default:
          return;
      }

      // Reached only from case 6, which breaks out of the switch.
      terminal.getScreen().setOriginMode(false);
      if (!flag) {
        return;
      }
    }

    // Reached from case 7, which jumps past the origin-mode step.
    terminal.setAutoWrapMode(false);
    if (!flag) {
      return;
    }

    terminal.setLNMMode(false);
  }
}
