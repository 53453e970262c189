package com.elrorio.inspect;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.util.ExceptionWrapper;

/**
 * <p>InvalidEmailException is thrown when an email address fails validation. Failure can occur for several reasons:
 * </p> <ul> <li><code>IO_ERROR</code> - validator encountered an I/O error when trying to validate the email.</li>
 * <li><code>INVALID_SYNTAX_ERROR</code> - email address does not conform to specification and therefore cannot be
 * validated.</li> <li><code>INVALID_DOMAIN_ERROR</code> - the domain where the email is supposed to be delivered to
 * does not exists.</li> <li><code>INVALID_USER_ERROR</code> - email user does not exists at the domain.</li>
 * </ul>
 * <p/>
 */

public class InvalidEmailException extends Exception implements ExceptionWrapper {
    /**
     * IO Error occured during validation.
     */
    public final static int IO_ERROR = 0;

    /**
     * Email address is a syntax error.
     */
    public final static int INVALID_SYNTAX_ERROR = 100;

    /**
     * Email address domain is denied.
     */
    public final static int DENIED_DOMAIN_ERROR = 200;

    /**
     * Domain does not exists.
     */
    public final static int INVALID_DOMAIN_ERROR = 300;

    /**
     * Domain exists but MX entry does not.
     */
    public final static int INVALID_MX_ERROR = 400;

    /**
     * Email user does not exists at the domain.
     */
    public final static int INVALID_USER_ERROR = 500;

    private EmailAddress email;
    private int errorCode = IO_ERROR;
    private Exception cause;
    public static int mode = 0;
    private final static String[] messages = {
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
            unmask(""),
    };

    /**
     * Creates a new invalid email exception with a specified message.
     *
     * @param message the exception message.
     * @param email   an email address string.
     */
    public InvalidEmailException(String message, String email) {
        super(message);

        this.email = new EmailAddress(email);
    }

    /**
     * Creates a new invalid email exception with the specified message, email address and nested exception.
     *
     * @param message the exception message.
     * @param email   an email address string.
     * @param cause   the nested exception.
     */
    public InvalidEmailException(String message, String email, Exception cause) {
        super(message, cause);
        this.email = new EmailAddress(email);

        this.cause = cause;
    }

    /**
     * Creates a new invalid email exception from with email address and error code.
     *
     * @param email     the email address.
     * @param errorCode an error code.
     */
    public InvalidEmailException(String email, int errorCode) {
        this.email = new EmailAddress(email);

        this.errorCode = errorCode;
    }

    /**
     * Returns the failed email address.
     *
     * @return the failed email address.
     */
    public String getEmail() {
        return email.toString();
    }

    /**
     * Returns the error code.
     *
     * @return the error code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the detailed info for exception.
     *
     * @return the string detailing the exception.
     */
    @Override
    public String getMessage() {
        if (mode == 0) {
            String errMessage = messages[5];

            if (cause != null || super.getMessage() != null) {
                return super.getMessage();
            } else // E-mail address validation failed
            {
                if (mode == 0) {
                    switch (errorCode) {
                        case INVALID_SYNTAX_ERROR:
                            errMessage = messages[7] + email.getEmail() + messages[2];
                            if (mode == 0) {
                                break;
                            }
                        case DENIED_DOMAIN_ERROR:
                            errMessage = messages[1] + email.getDomain();
                            if (mode == 0) {
                                break;
                            }
                        case INVALID_DOMAIN_ERROR:
                            errMessage = messages[3] + email.getDomain();
                            if (mode == 0) {
                                break;
                            }
                        case INVALID_MX_ERROR:
                            errMessage = messages[6] + email.getDomain();
                            if (mode == 0) {
                                break;
                            }
                        case INVALID_USER_ERROR:
                            errMessage = messages[4] + email.getEmail() + messages[0];
                            break;
                        default:
                            errMessage = messages[5];
                    }
                }
            }

            return errMessage;
        }

        return super.getMessage();
    }

    /**
     * Returns the nested exception that caused the validation to IO_ERROR.
     *
     * @return the nested exception that caused the validation to IO_ERROR or <code>null</code> if no nested exception
     * exists.
     */
    public Exception getException() {
        return cause;
    }

    /**
     * Unmasks a message string.
     */
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
