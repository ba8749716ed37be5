/*
 * Writes little-endian integers and zero-padded UTF-8 strings in the layout MessageInputStream
 * reads.
 */
package com.torneto.service.net.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MessageOutputStream extends ByteArrayOutputStream {

	public MessageOutputStream() {
		super();
	}

	public MessageOutputStream(int size) {
		super(size);
	}

	public void writeUShort(int value) {
		// Keeps only the low 16 bits, so 65535 is written as FF FF.
		writeShort((short) value);
	}

	public void writeShort(short value) {
		byte[] buf = new byte[2];
		// Emits the least significant byte first: 0x1234 is written as 34 12.
		for (int i = 0; i < buf.length; ++i) {
			buf[i] = (byte) (value & 0xff);
			value >>= 8;
		}
		write(buf, 0, buf.length);
	}

	public void writeInt(int value) {
		byte[] buf = new byte[4];
		for (int i = 0; i < buf.length; ++i) {
			buf[i] = (byte) (value & 0xff);
			value >>= 8;
		}
		write(buf, 0, buf.length);
	}

	public void writeUInt(long value) {
		// Keeps only the low 32 bits.
		writeInt((int) value);
	}

	/**
	 * With -1, writes the text and one zero byte; otherwise pads with zeros to exactly length
	 * bytes, which must exceed the UTF-8 byte count: two text bytes with length 5 are followed by
	 * three zeros.
	 */
	public void writeZeroEndString(String str, int length) throws UnsupportedEncodingException {
		byte[] strData = str.getBytes("UTF-8");

		if (length == -1)
			length = strData.length + 1;
		if (length < strData.length + 1)
			throw new IllegalArgumentException("length(" + length + ") is too small");

		byte[] zeroArray = new byte[length - strData.length];
		Arrays.fill(zeroArray, (byte) 0);

		write(strData, 0, strData.length);
		write(zeroArray, 0, zeroArray.length);
	}
	
	public void writeXMLString(String key, String value){
		
	}

}
