/*
 * Runtime annotation carrying a Class value, Object.class when none is given.
 */
package com.torneto.service.net.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ElementTypeAnnotation {
	Class<?> type() default Object.class;
}
