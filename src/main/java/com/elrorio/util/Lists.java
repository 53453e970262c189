/*
 * Creates an empty, growable ArrayList with the element type inferred.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class Lists {

    private Lists() {
    }

    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }
}
