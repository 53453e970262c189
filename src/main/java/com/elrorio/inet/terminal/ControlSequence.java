package com.elrorio.inet.terminal;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the characters of an escape sequence after ESC, by the generic syntax of
 * ECMA-48 (CSI parameters, intermediates, final character) or of the VT52 (ESC Y row column).
 * The canonical form is ESC with the sequence less its parameters.
 */
public class ControlSequence {

    private static final char ESC = 0x1B;

    private final StringBuilder form = new StringBuilder();
    private final List<Integer> parameters = new ArrayList<Integer>();
    private final StringBuilder number = new StringBuilder();
    private boolean inProgress;
    private boolean complete;
    private boolean csi;
    private boolean vt52;
    private int arguments;

    /** In VT52 mode ESC Y takes a row and a column byte. */
    public void setVT52Mode(boolean vt52) {
        this.vt52 = vt52;
    }

    public void startNew() {
        reset();
        inProgress = true;
        form.append(ESC);
    }

    public void reset() {
        form.setLength(0);
        parameters.clear();
        number.setLength(0);
        inProgress = false;
        complete = false;
        csi = false;
        arguments = 0;
    }

    public boolean inProgress() {
        return inProgress;
    }

    public boolean isComplete() {
        return complete;
    }

    public void append(char ch) {
        if (!inProgress) {
            return;
        }
        if (arguments > 0) {
            parameters.add(ch - 31);
            complete = --arguments == 0;
        } else if (csi && (ch >= '0' && ch <= '9')) {
            number.append(ch);
        } else if (csi && ch == ';') {
            endParameter();
        } else {
            form.append(ch);
            if (form.length() == 2 && ch == '[' && !vt52) {
                csi = true;
            } else if (form.length() == 2 && ch == 'Y' && vt52) {
                arguments = 2;
            } else if (ch < 0x20 || ch > 0x2F) {
                // not an intermediate: ends the sequence unless it is a CSI private marker
                if (!(csi && ch >= 0x3C && ch <= 0x3F)) {
                    if (csi && (number.length() > 0 || !parameters.isEmpty())) {
                        endParameter();
                    }
                    complete = true;
                }
            }
        }
        if (complete) {
            inProgress = false;
        }
    }

    private void endParameter() {
        parameters.add(number.length() > 0 ? Integer.parseInt(number.toString()) : 0);
        number.setLength(0);
    }

    public String getCanonicalForm() {
        return form.toString();
    }

    public int[] getParameters() {
        int[] result = new int[parameters.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = parameters.get(i);
        }
        return result;
    }
}
