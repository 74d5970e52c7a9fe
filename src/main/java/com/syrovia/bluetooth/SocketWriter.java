/*
 * Forwards writes and flushes straight to the wrapped OutputStream, adding no buffering of its
 * own, and lets any IOException reach the caller.
 */
package com.syrovia.bluetooth;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Socket数据写入者
 */
public class SocketWriter {

	protected final OutputStream mOutputStream;

	public SocketWriter(OutputStream outputStream) {
		mOutputStream = outputStream;
	}

	public void write(byte b) throws IOException {
		byte[] buffer = new byte[1];
		buffer[0] = b;
		mOutputStream.write(buffer);
	}

	public void write(byte[] buffer) throws IOException {
		mOutputStream.write(buffer);
	}

	/**
	 * Writes the first count bytes of buffer, starting at index 0.
	 */
	public void write(byte[] buffer, int count) throws IOException {
		mOutputStream.write(buffer, 0, count);
	}

	public void write(byte[] buffer, int offset, int count) throws IOException {
		mOutputStream.write(buffer, offset, count);
	}

	public void flush() throws IOException {
		mOutputStream.flush();
	}
}
