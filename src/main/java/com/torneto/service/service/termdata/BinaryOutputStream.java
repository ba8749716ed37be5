/*
 * Writes binary values to a wrapped stream: 32-bit integers in little-endian byte order, whole
 * files, and strings as raw bytes with no length prefix or terminator.
 */
package com.torneto.service.service.termdata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryOutputStream extends FilterOutputStream {

	public BinaryOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Emits the lowest byte first, so 0x12345678 is written as 78 56 34 12; negative values work
	 * the same way through their two's-complement bits.
	 */
	public void writeInt(int value) throws IOException {
		byte[] buf = new byte[4];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = (byte) (value & 0xFF);
			value >>= 8;
		}
		write(buf, 0, buf.length);
	}

	public void writeUInt(long value) throws IOException {
		// Only the low 32 bits survive the cast, so 0x1FFFFFFFF is written the same as 0xFFFFFFFF.
		writeInt((int) value);
	}

	public void writeFile(File file) throws IOException {
		InputStream input = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int readSize;
			// Copies the file in chunks of up to 8192 bytes into this stream.
			while (input.available() > 0 && (readSize = input.read(buf)) >= 0) {
				write(buf, 0, readSize);
			}
		} finally {
			input.close();
		}
	}

	public void writeString(String str, String encoding) throws IOException {
		byte[] bytes = str.getBytes(encoding);
		write(bytes);
	}

	public void writeString(String str) throws IOException {
		// Uses the platform default charset, so the bytes can differ between machines; the
		// overload above takes an explicit encoding.
		byte[] bytes = str.getBytes();
		write(bytes);
	}
}
