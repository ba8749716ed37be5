/*
 * Orders reflected fields by ascending DefinitionOrder value; ReflectExtUtil sorts declared fields
 * with it.
 */
package com.torneto.service.net.util;

import java.lang.reflect.Field;
import java.util.Comparator;

class FieldComparator implements Comparator<Field> {

	@Override
	public int compare(Field field1, Field field2) {
		DefinitionOrder order1 = field1.getAnnotation(DefinitionOrder.class);
		DefinitionOrder order2 = field2.getAnnotation(DefinitionOrder.class);
		// Any pair where either field lacks the annotation compares as equal.
		return ((order1 == null || order2 == null) ? 0 : order1.order() - order2.order());
	}

}
