/*
 * Turns the byte-by-byte stream from SocketReader into framed input. Each byte is appended to a
 * 512-byte buffer and offered first to an optional OnDataCallback. It is then parsed as a
 * DataPackage when the buffer starts with the device-to-host start byte, or as a text command
 * ended by 0, CR or LF, and handed to onReadPackage or onReadCommand, after which the buffer is
 * reset. A partial buffer gets a 10 s deadline; after it expires, or after a parse failure, bytes
 * are dropped until the line has been quiet for 1 s.
 */
package com.syrovia.bluetooth;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.DataPackage;

import java.io.InputStream;
import java.io.InvalidObjectException;

/**
 * Socket数据包读取者，在SocketReader的基础上实现字符串和数据包的截取和分析
 *
 * @see com.syrovia.bluetooth.SocketReader
 */
public abstract class SocketPackageReader extends SocketReader {

	/**
	 * Socket数据回调接口
	 */
	public interface OnDataCallback {
		/**
		 * 回调接收到的Socket数据
		 *
		 * @param data     接收到的数据缓冲区
		 * @param start    本次回调数据的起始位置
		 * @param length   缓冲区中数据的总长度
		 * @return 返回负数时，表示数据已经处理过，不会再向子类传递；<br>
		 * 返回正数时，表示已处理的字节数，下一次回调从start加上该值处开始；<br>
		 * 返回0时，停止回调。
		 */
		int onData(byte[] data, int start, int length);
	}

	public SocketPackageReader(InputStream inputStream) {
		super(inputStream);
	}

	public SocketPackageReader(InputStream inputStream, int priority) {
		super(inputStream, priority);
	}

	protected final byte[] mPackageBuffer = new byte[MAX_PACKAGE_SIZE];
	protected int mPackageBufLen = 0;
	protected OnDataCallback mOnDataCallback = null;
	/**
	 * Zero when idle, a positive deadline (uptime plus 10 s) while a partial item is buffered, or
	 * the negated end time of a 1 s drop window.
	 */
	protected long mReadUptimeMillis = 0;
	protected static final long mReadIgnoreMillis = 1000;
	protected static final long mReadTimeoutMillis = 10000;

	public void clearBuffer() {
		mPackageBufLen = 0;
	}

	public synchronized void setOnDataCallback(OnDataCallback callback) {
		mOnDataCallback = callback;
		processOnDataCallback();
	}

	@Override
	protected synchronized void onReadData(byte b) {
		long uptimeMillis = SystemClock.uptimeMillis();
		if (mReadUptimeMillis != 0) {
			if (mReadUptimeMillis > 0) {
				// Example: a partial package at 0 ms sets the deadline to 10000; a byte at 10500
				// drops both buffer and byte and drops input until 11500; a byte at 11200 is also
				// dropped and pushes the window to 12200, so only a 1 s gap resumes parsing.
				if (uptimeMillis >= mReadUptimeMillis) {
					if (mPackageBufLen != 0) {
						Log.e("Ignored data: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
						mPackageBufLen = 0;
					}
					if (uptimeMillis < mReadUptimeMillis + mReadIgnoreMillis) {
						Log.e("Ignored data: 0x" + DzInteger.toHexString(b));
						mReadUptimeMillis = - (uptimeMillis + mReadIgnoreMillis);
						return;
					}
				}
			} else {
				if (uptimeMillis < - mReadUptimeMillis) {
					Log.e("Ignored data: 0x" + DzInteger.toHexString(b));
					mReadUptimeMillis = - (uptimeMillis + mReadIgnoreMillis);
					return;
				}
			}
		}

		if (appendAndProcessData(b)) {
			if (mPackageBufLen > 0) {
				mReadUptimeMillis = uptimeMillis + mReadTimeoutMillis;
			} else {
				mReadUptimeMillis = 0;
			}
		} else {
			mReadUptimeMillis = - (uptimeMillis + mReadIgnoreMillis);
			mPackageBufLen = 0;
		}
	}

	protected boolean appendAndProcessData(byte b) {
		if (mPackageBufLen >= MAX_PACKAGE_SIZE) {
			Log.e("Package exceeds max package size!");
			return false;
		}

		mPackageBuffer[mPackageBufLen++] = b;

		if (mOnDataCallback != null) {
			if (processOnDataCallback())
				return true;
			// The callback consumed every buffered byte with positive counts, so nothing is left
			// to parse.
			if (mPackageBufLen <= 0)
				return true;
		}

		if (mPackageBuffer[0] == DataPackage.DEVICE_TO_HOST_DATA_START) {
			try {
				// A null result leaves the bytes buffered so later bytes can complete the package;
				// an InvalidObjectException falls through to return false.
				DataPackage dp = DataPackage.valueOf(mPackageBuffer, 0, mPackageBufLen);
				if (dp != null) {
					if (Log.vEnabled())
						Log.v("onReadPackage: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
					try {
						onReadPackage(dp);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mPackageBufLen = 0;
				}
				return true;
			} catch (InvalidObjectException e) {
				Log.e("Invalid package: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
				e.printStackTrace();
			}
		} else if (mPackageBuffer[0] >= 0 && mPackageBuffer[0] < 127) {
			// Text accumulates until a 0, CR or LF byte; a buffer holding only that terminator is
			// discarded without a callback.
			if (b != 0 && b != '\r' && b != '\n') return true;

			if (mPackageBufLen > 1) {
				String cmd = DzString.createStringWithTailZero(mPackageBuffer, 0, mPackageBufLen);
				if (cmd == null) {
					Log.e("Invalid command: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
					return false;
				}
				cmd = cmd.trim();
				if (!TextUtils.isEmpty(cmd)) {
					if (Log.vEnabled())
						Log.v("onReadCommand: " + cmd);
					try {
						onReadCommand(cmd);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			mPackageBufLen = 0;
			return true;
		} else {
			Log.e("Invalid leading byte: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
		}

		return false;
	}

	protected boolean processOnDataCallback() {
		boolean needClipBuffer = false;
		int start = 0;
		int ret = 0;
		while (start < mPackageBufLen) {
			ret = 0; // 没有回调时直接退出

			if (mOnDataCallback == null)
				break;

			// length is the end index of valid bytes, not a count from start; a positive return
			// advances start, zero stops, and a negative one makes appendAndProcessData return
			// true without parsing.
			ret = mOnDataCallback.onData(mPackageBuffer, start, mPackageBufLen);
			if (ret <= 0) break;

			start += ret;
		}

		if (start > 0) {
			if (start < mPackageBufLen) {
				DzArrays.copyTo(mPackageBuffer, 0, mPackageBuffer, start, mPackageBufLen);
				mPackageBufLen -= start;
			} else {
				mPackageBufLen = 0;
			}
		}

		return ret < 0 || needClipBuffer;
	}

	protected abstract void onReadPackage(DataPackage dp);

	protected abstract void onReadCommand(String cmd);

	protected static final int MAX_PACKAGE_SIZE = 512;
}
