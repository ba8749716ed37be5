/*
 * Message base whose toString lists each field name and value by reflection. It walks up the class
 * chain so that ancestor fields print before subclass fields, all inside "ClassName: [ ... ]".
 */
package com.torneto.service.net.msg.server;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.util.ReflectExtUtil;

import java.lang.reflect.Field;

public class HttpMessage extends MPlanetMessage{
	
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		Class<?> msgClass = this.getClass();
		
		buf.append(msgClass.getName() + ": [");
		recursivePrintElements(msgClass, buf);
		 
		buf.append("]");
		return buf.toString();
	}
	
	/**
	 * Recursion stops once the superclass is MPlanetMessage, so MPlanetMessage's own fields never
	 * print; every field, the last included, is followed by ", ".
	 */
	private void recursivePrintElements(Class<?> msgClass, StringBuffer buf){
		Class<?> fatherClass = msgClass.getSuperclass();
		if(!fatherClass.equals(MPlanetMessage.class)){
			recursivePrintElements(fatherClass, buf);
		}
		for(Field field : ReflectExtUtil.getDeclaredSortedFileds(msgClass)){
			// The fields are private, so access must be opened before get; a field that still
			// fails is logged and skipped.
			field.setAccessible(true);
			try {
				buf.append(field.getName() + ":" + field.get(this) + ", ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
