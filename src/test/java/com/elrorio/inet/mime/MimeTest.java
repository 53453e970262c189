/*
 * Unit tests for the MIME and e-mail address helpers. Each test builds its objects directly and
 * checks getters or output strings, and no state is shared between tests. The tests cover the
 * licence check in the MimeMessage constructor, splitting an address into name, address and
 * domain, address lists with quoted commas and groups, the fields and messages of
 * InvalidEmailException, the word splitting of RFC2047Encoder.encode, a null attribute value, and
 * repeated folding of a long header.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.inspect.InvalidEmailException;
import com.elrorio.util.StartupCheck;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

public class MimeTest {

    @Test
    public void composingAMessageIsRefusedWithoutALicence() {
        try {
            new MimeMessage();
            fail();
        } catch (RuntimeException expected) {
            // The constructor must throw a RuntimeException whose message equals the one a fresh
            // StartupCheck reports, so the test is tied to that message rather than to fixed text.
            assertEquals(new StartupCheck().getMessage(), expected.getMessage());
        }
    }

    @Test
    public void anAddressSplitsIntoNameUserAndDomain() {
        // The quotes stay part of the name, the comma inside them does not split the address, and
        // the domain is whatever follows the @.
        EmailAddress address = new EmailAddress("\"Doe, Jane\" <jane.doe@mail.example.org>");
        assertEquals("\"Doe, Jane\"", address.getName());
        assertEquals("jane.doe@mail.example.org", address.getEmail());
        assertEquals("mail.example.org", address.getDomain());
        // The surrounding spaces and the trailing parenthesised comment are dropped, and with no
        // display name toString gives only the bare address.
        EmailAddress plain = new EmailAddress(" bob@example.net (Bob) ");
        assertNull(plain.getName());
        assertEquals("bob@example.net", plain.toString());
    }

    @Test
    public void anAddressListKeepsQuotedCommasAndDropsGroupNames() {
        EmailAddressList list = new EmailAddressList(
                "\"Doe, Jane\" <jane@example.org>, team: a@example.org, b@example.org;, c@example.org");
        List<String> emails = new ArrayList<String>();
        for (EmailAddress address : Collections.list(list.getEmailAddresses())) {
            emails.add(address.getEmail());
        }
        assertEquals("[jane@example.org, a@example.org, b@example.org, c@example.org]", emails.toString());
    }

    @Test
    public void invalidEmailExceptionCarriesAddressCodeMessageAndCause() {
        InvalidEmailException byCode = new InvalidEmailException("x@bad.example", InvalidEmailException.INVALID_MX_ERROR);
        // INVALID_MX_ERROR maps to error code 400, and with this constructor the message is the
        // domain part of the address.
        assertEquals(400, byCode.getErrorCode());
        assertEquals("x@bad.example", byCode.getEmail());
        assertEquals("bad.example", byCode.getMessage());
        // The two-string constructor takes the message first and the address second, the reverse
        // of the code constructor's order.
        assertEquals("no such user", new InvalidEmailException("no such user", "x@y.example").getMessage());
        IOException cause = new IOException("down");
        InvalidEmailException wrapped = new InvalidEmailException("lookup failed", "x@y.example", cause);
        assertSame(cause, wrapped.getCause());
        // getException and getCause return the same wrapped object, and the message given first is
        // kept unchanged.
        assertSame(cause, wrapped.getException());
        assertEquals("lookup failed", wrapped.getMessage());
    }

    @Test
    public void encodedWordsAlwaysAdvanceAndANullCharsetPassesTextThrough() throws Exception {
        // With a width of 72, the expected result is three space-separated pieces, one for each
        // input character.
        String pieces = RFC2047Encoder.encode("abc", "UTF-8", 72);
        assertEquals("UTF-8YQ== UTF-8Yg== UTF-8Yw==", pieces);
        // A null charset returns the text unchanged, even with a width of 0.
        assertEquals("abc", RFC2047Encoder.encode("abc", null, 0));
        // the last piece is split like the others: no word longer than the 66 left on the line
        String[] words = RFC2047Encoder.encode("0123456789012345678901234567890123456789012345", "UTF-8", 9).split(" ");
        // The 46-character input must come back as exactly two words, so the final piece gets the
        // same length limit as the others.
        assertEquals(2, words.length);
        for (String word : words) {
            assertTrue(word, word.length() < 66);
        }
    }

    @Test
    public void anAttributeWithoutValueHasANullValue() throws Exception {
        MimeHeaderAttr attribute = new MimeHeaderAttr("boundary", "b1");
        attribute.setValue(null);
        // After setValue(null), both getters return null rather than an empty string.
        assertNull(attribute.getValueString());
        assertNull(attribute.getValue());
    }

    @Test
    public void aLongHeaderIsFoldedAlikeEachTime() throws Exception {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            value.append('a');
        }
        MimeHeader header = new MimeHeader("X-Long", value.toString());
        // A 200-character value is too long for one line, and two calls to toString must give
        // equal strings, so folding may not change what a later call produces.
        assertEquals(header.toString(), header.toString());
    }
}
