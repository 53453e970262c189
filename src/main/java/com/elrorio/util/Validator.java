package com.elrorio.util;

/**
 * Licence check. No licence is installed, so it refuses.
 */
public class Validator {

    private static final String REFUSAL = "No valid licence is installed.";

    public boolean isValid() {
        return false;
    }

    public String getMessage() {
        return REFUSAL;
    }

    public String getErrorMessage() {
        return REFUSAL;
    }
}
