/*
 * Runtime annotation carrying a length, -1 by default.
 */
package com.torneto.service.net.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface VarStringAnnotation {
	int length() default -1;
}
