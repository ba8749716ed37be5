/*
 * Base of the P2P messages: it adds a sequence number and a toString that lists every field by
 * reflection. Fields are printed from the topmost class below MPlanetMessage down to the runtime
 * class.
 */
package com.torneto.service.net.msg.term;

import com.torneto.service.net.msg.MPlanetMessage;
import com.torneto.service.net.util.ReflectExtUtil;

import java.lang.reflect.Field;

/**
 * P2P消息公共定义。
 *
 */
public class P2PMessage extends MPlanetMessage {
	
	// 消息序列号
	private long sequenceNum;

	/**
	 * The sequence number is a plain long and is not part of any ordered payload.
	 */
	public long getSequenceNum() {
		return sequenceNum;
	}

	public void setSequenceNum(long sequenceNum) {
		this.sequenceNum = sequenceNum;
	}
	
	@Override
	public String toString() {
		// The output looks like "Name: [sequenceNum:5, result:0, ]", with a trailing comma before
		// the bracket.
		StringBuffer buf = new StringBuffer();
		
		Class<?> msgClass = this.getClass();
		buf.append(msgClass.getName() + ": [");
		
		// Starts from the runtime class, so subclass fields are included.
		this.recursivePrintElements(msgClass, buf);
		
		buf.append("]");
		
		return buf.toString();
	}
	
	// 先输出父类字段（直到MPlanetMessage为止），再输出本类字段
	private void recursivePrintElements(Class<?> msgClass, StringBuffer buf) {
		// The recursion stops when the parent is MPlanetMessage, so P2PMessage's own fields print
		// first, then the fields of each subclass level.
		Class<?> fatherClass = msgClass.getSuperclass();
		if(!fatherClass.equals(MPlanetMessage.class)) {
			this.recursivePrintElements(fatherClass, buf);
		}
		
		// Fields come in the order ReflectExtUtil returns for each class.
		for(Field field : ReflectExtUtil.getDeclaredSortedFileds(msgClass)) {
			// setAccessible is needed because the fields are private.
			field.setAccessible(true);
			try {
				buf.append(field.getName() + ":" + field.get(this) + ", ");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
