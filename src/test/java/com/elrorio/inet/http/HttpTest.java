package com.elrorio.inet.http;

import com.elrorio.util.Validator;
import org.junit.Test;

import static org.junit.Assert.*;

public class HttpTest {

    @Test
    public void theClientCannotLoadAndTheLicenceCheckRefuses() throws Exception {
        assertFalse(new Validator().isValid());
        try {
            new Http();
            fail();
        } catch (LinkageError expected) {
            // HttpRequest's static initializer indexes an empty table of masked strings
        }
        try {
            new HttpRequest("http://127.0.0.1/");
            fail();
        } catch (LinkageError expected) {
            // the class stays uninitialised
        }
    }
}
