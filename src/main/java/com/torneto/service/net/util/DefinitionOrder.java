/*
 * Runtime annotation giving a field's position, -1 by default; FieldComparator sorts by it.
 */
package com.torneto.service.net.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DefinitionOrder {
	public int order() default -1;
}
