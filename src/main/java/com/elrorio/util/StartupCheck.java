package com.elrorio.util;

/**
 * Licence check run at start-up. No licence is installed, so it refuses.
 */
public class StartupCheck {

    private final Validator validator = new Validator();

    public boolean isValid() {
        return validator.isValid();
    }

    public String getMessage() {
        return validator.getMessage();
    }
}
