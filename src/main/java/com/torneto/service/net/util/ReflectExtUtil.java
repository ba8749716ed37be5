/*
 * Returns a class's own fields, leaving out those both static and final, sorted by
 * DefinitionOrder.
 */
package com.torneto.service.net.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;

public class ReflectExtUtil {

	public static Field[] getDeclaredSortedFileds(Class<?> classType) {
		Field[] fields = classType.getDeclaredFields();
		ArrayList<Field> fieldList = new ArrayList<Field>();
		for (Field field : fields) {
			int modifier = field.getModifiers();
			// Only fields that are both static and final are dropped; a static non-final field or
			// a final instance field is kept.
			if (!(Modifier.isFinal(modifier) && Modifier.isStatic(modifier)))
				fieldList.add(field);
		}
		Collections.sort(fieldList, new FieldComparator());
		return fieldList.toArray(new Field[0]);
	}
}
