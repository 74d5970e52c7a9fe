package com.syrovia.bluetooth;

import com.syrovia.common.DzLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * Socket数据读取者，只负责读取数据并向子类回调通知
 */
public abstract class SocketReader {

	protected final InputStream mInputStream;
	protected final Thread mThread;

	public SocketReader(InputStream inputStream) {
		this(inputStream, 8);
	}

	public SocketReader(InputStream inputStream, int priority) {
		mInputStream = inputStream;

		// Reading blocks on a dedicated thread, started by start() once the subclass is set up.
		// onReadData is called there, once per byte and in order.
		mThread = new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						int b = mInputStream.read();
						if (b < 0) {
							Log.i("read() return -1.");
							break;
						}

						onReadData((byte)b);
					}
				} catch (IOException e) {
					Log.i("read() exception!");
				}

				// Runs exactly once, whether the stream ended or read() threw IOException.
				onReadEnd();
			}
		};
		mThread.setPriority(priority);
	}

	public void start() {
		mThread.start();
	}

	protected abstract void onReadData(byte b);
	protected abstract void onReadEnd();

	public static final DzLog Log = DzLog.getLog("Bluetooth.SocketReader");
}
