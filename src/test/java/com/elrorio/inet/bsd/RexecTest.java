/*
 * Checks that each Rexec constructor fails with a RuntimeException carrying the licence refusal
 * text.
 */
package com.elrorio.inet.bsd;

import com.elrorio.util.Validator;
import org.junit.Test;

import static org.junit.Assert.*;

public class RexecTest {

    @Test
    public void bothConstructorsAreRefusedWithoutALicence() {
        // Reading the text from Validator keeps the assertions tied to whatever message it
        // returns.
        String refusal = new Validator().getMessage();
        try {
            new Rexec(false);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(refusal, expected.getMessage());
        }
        try {
            new Rexec("127.0.0.1", "user", "secret", "true", true);
            fail();
        } catch (RuntimeException expected) {
            assertEquals(refusal, expected.getMessage());
        }
    }
}
