package com.elrorio.util;

/**
 * An object that carries an underlying exception.
 */
public interface ExceptionWrapper {

    Exception getException();
}
