package com.elrorio.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type that belongs to the public API.
 */
@Target(ElementType.TYPE)
public @interface PublicApi {
}
