/*
 * Runtime-retained marker annotation with no members.
 */
package com.torneto.service.net.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NewFieldAnnotation {
}
