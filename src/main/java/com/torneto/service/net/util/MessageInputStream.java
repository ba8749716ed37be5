/*
 * Reads little-endian integers and zero-terminated UTF-8 strings from a byte array. Each
 * fixed-size read throws IndexOutOfBoundsException when too few bytes remain.
 */
package com.torneto.service.net.util;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class MessageInputStream extends ByteArrayInputStream {
	/**
	 * 此构造函数用于读取一个完整的字节数组
	 */
	public MessageInputStream(byte[] buf) {
		super(buf);
	}

	public MessageInputStream(byte[] buf, int offset, int length) {
		super(buf, offset, length);
	}

	public byte[] readbyte(int length) {
		// A length of -1 reads all remaining bytes; a short read leaves the tail of the array
		// zero.
		length = (length == -1) ? available() : length;
		byte[] data = new byte[length];
		read(data, 0, data.length);
		return data;
	}

	public byte readByte() {
		int data = read();
		if (data == -1)
			throw new IndexOutOfBoundsException();
		return (byte) data;
	}

	public short readShort() {
		short ret = 0;
		byte[] buf = new byte[2];
		if (read(buf, 0, buf.length) != 2)
			throw new IndexOutOfBoundsException();

		// Combines bytes from the last to the first, so the first byte is least significant: bytes
		// 0x34 0x12 give 0x1234. readInt and readUInt use the same order.
		for (int i = buf.length - 1; i >= 0; --i) {
			ret <<= 8;
			ret |= buf[i] & 0xff;
		}
		return ret;
	}

	public int readUShort() {
		int value = readShort();
		// Adds 65536 to negative values: 0xFFFF, read as -1, becomes 65535.
		if (value < 0)
			value += 1 << 16;
		return value;
	}

	public int readInt() {
		int ret = 0;
		byte[] buf = new byte[4];
		if (read(buf, 0, buf.length) != 4)
			throw new IndexOutOfBoundsException();

		for (int i = buf.length - 1; i >= 0; --i) {
			ret <<= 8;
			ret |= buf[i] & 0xff;
		}
		return ret;
	}

	public long readUInt() {
		long ret = 0;
		byte[] buf = new byte[4];
		if (read(buf, 0, buf.length) != 4)
			throw new IndexOutOfBoundsException();

		// Accumulating in a long keeps the value unsigned: four 0xFF bytes give 4294967295 rather
		// than -1.
		for (int i = buf.length - 1; i >= 0; --i) {
			ret <<= 8;
			ret |= buf[i] & 0xff;
		}
		return ret;
	}

	public String readString(int length) throws UnsupportedEncodingException {
		boolean fixLength = true;
		// With -1, scans all remaining bytes and consumes only through the terminator; with a
		// fixed length, the whole field is consumed.
		if (length == -1) {
			length = available();
			fixLength = false;
		}

		byte[] data = new byte[length];
		int i;
		for (i = 0; i < length; i++) {
			int ch = read();
			if (ch == -1)
				throw new IndexOutOfBoundsException();
			else if (ch == '\0')
				break;
			data[i] = (byte) ch;
		}
		// Throws if no zero byte occurs within length bytes, so a field needs room for its
		// terminator.
		if (i == length)
			throw new IndexOutOfBoundsException("Can't find '\\0'");

		// Skips the padding after the terminator: length 8 with 3 text bytes skips 4.
		if (fixLength)
			skip(length - i - 1);

		return new String(data, 0, i, "UTF-8");
	}
}
