/*
 * Runtime annotation with one required name string.
 */
package com.torneto.service.net.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SpecialStringAnnotation {
	public String name();
}
