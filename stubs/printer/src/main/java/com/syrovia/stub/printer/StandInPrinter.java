package com.syrovia.stub.printer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the Bluetooth label printer, used because that device isn't here. Under
 * Robolectric's Bluetooth shadows it is a bonded remote device whose RFCOMM socket is served by
 * one thread: the thread reads the packets the app writes and answers them as a printer of
 * 203 dpi and 384 dots width would, and it rebuilds every page it receives from the bitmap rows,
 * so a run can look at what was printed.
 * <p>
 * Packets from the app are START CMD LEN [DATA...] CRC (START 0x1F, or 0xAA before the new start
 * is agreed; LEN of 0xC0 or more takes two bytes), except the raw bitmap forms START 0x2B/0x2C/
 * 0x2D/0x2E ... and ESC J (0x1B 0x4A n). Answers are 0x1F (0xBB to an 0xAA packet) CMD LEN DATA
 * CRC, where CRC is the complement of the byte sum of CMD, LEN and DATA.
 */
public class StandInPrinter {

    /**
     * The Bluetooth name. The code after the last '-' has eight digits and a '0' at index 3, so
     * the name rule takes it without a check digit; its digits 1..2 ("02") make it an SPP printer,
     * and eight digits give 203 dpi without WiFi.
     */
    public static final String NAME = "P1-10200000";
    public static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    public static final int DPI = 203;
    public static final int WIDTH = 384;

    /**
     * A status the app takes as a failure at once (no paper); see {@link #failNextPrint(int)}.
     */
    public static final int STATUS_NO_PAPER = 0x23;

    protected static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Run lengths selected by the low four bits of a five-bit RLEX/RLED code.
     */
    protected static final int[] RUN_LENGTHS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 24, 36, 48, 120};

    protected final BluetoothDevice mDevice;
    protected final List<boolean[][]> mPages = new ArrayList<>();
    /**
     * Answers to the queries, by command; the settings 0x42..0x49 keep the last value set.
     */
    protected final Map<Integer, byte[]> mAnswers = new HashMap<>();
    protected volatile int mNextPrintStatus = 0;

    protected OutputStream mFeeder;
    protected InputStream mSink;
    protected List<boolean[]> mRows;
    protected boolean[] mPreviousRow;
    protected int mPageWidth;

    /**
     * Enables the adapter, bonds the printer's device and starts serving its socket.
     */
    public static StandInPrinter install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));

        StandInPrinter printer = new StandInPrinter(device);
        printer.start();
        return printer;
    }

    protected StandInPrinter(BluetoothDevice device) {
        mDevice = device;

        mAnswers.put(0x42, new byte[]{2});                       // gap type: gap paper
        mAnswers.put(0x43, new byte[]{5});                       // density
        mAnswers.put(0x44, new byte[]{2});                       // speed
        mAnswers.put(0x45, new byte[]{(byte) 0xC1, 0x2C});       // gap length 300 (EBV)
        mAnswers.put(0x47, new byte[]{0});                       // motor mode
        mAnswers.put(0x48, new byte[]{15});                      // auto power off (EBV)
        mAnswers.put(0x49, new byte[]{0x01});                    // language: English
        mAnswers.put(0x52, new byte[]{0, 2, 3});                 // supported gap types
        mAnswers.put(0x57, new byte[]{0x16, 0x0C});              // supported motor modes
        mAnswers.put(0x59, new byte[]{0x11, 0x01});              // supported languages
        mAnswers.put(0x71, new byte[]{(byte) (DPI >>> 8), (byte) DPI});
        mAnswers.put(0x72, new byte[]{(byte) (WIDTH >>> 8), (byte) WIDTH});
        mAnswers.put(0x78, new byte[]{2});                       // device type: thermal printer
        mAnswers.put(0x7A, new byte[]{0x20});                    // hardware version 2.0
        mAnswers.put(0x7C, zeroTerminated("2.0.0"));             // software version
        byte[] module = new byte[7];
        module[0] = 0x10;                                        // address type: Bluetooth SPP
        String[] parts = ADDRESS.split(":");
        for (int i = 0; i < 6; i++) {
            module[i + 1] = (byte) Integer.parseInt(parts[i], 16);
        }
        mAnswers.put(0x7D, module);
        mAnswers.put(0x80, new byte[]{(byte) 0x81});              // takes the new package start
        mAnswers.put(0x83, new byte[]{0});                       // peripheral flags
        // Hardware flags: super bitmap (0x10) and classic Bluetooth (0x020000); software flags:
        // RLEX (0x10) and RLED (0x40) rows, so every row form of the bitmap package is used.
        mAnswers.put(0x84, new byte[]{0, 0x02, 0, 0x10, 0, 0, 0, 0x50});
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * The pages received so far, each as [row][column] dots (true prints), as wide as the page
     * width the app sent (in bytes, times 8) and as high as the rows it sent.
     */
    public List<boolean[][]> getPages() {
        synchronized (mPages) {
            return new ArrayList<>(mPages);
        }
    }

    /**
     * Lets time pass (see {@link #idleMainLooper(long)}) until count pages have arrived or
     * timeoutMillis has passed.
     *
     * @return the pages received so far.
     */
    public List<boolean[][]> waitForPages(int count, long timeoutMillis) {
        for (long waited = 0; getPages().size() < count && waited < timeoutMillis; waited += 10) {
            idleMainLooper(10);
        }
        return getPages();
    }

    /**
     * Answers the next status query (0x70, the first one of the next print) with status, once.
     * Statuses above 20 other than 30, 33 and 39 fail the print at once, e.g. STATUS_NO_PAPER.
     */
    public void failNextPrint(int status) {
        mNextPrintStatus = status;
    }

    /**
     * Sends the broadcasts of a discovery that finds this printer, then idles the main looper.
     */
    public void sendDiscovery() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, mDevice));
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleMainLooper();
    }

    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets millis pass in steps of 10 ms, both of real time and of the clock that the app's
     * threads time their delayed messages by (Robolectric's, which stands still otherwise), and
     * runs the main looper's tasks at each step.
     */
    public static void idleMainLooper(long millis) {
        for (long step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void start() {
        Thread thread = new Thread("StandInPrinter") {
            @Override
            public void run() {
                serve();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Serves one connection after another: when the app closes a socket, a fresh one takes its
     * place, since the shadows hand out the same socket until reset and a closed one cannot
     * connect again.
     */
    protected void serve() {
        try {
            while (true) {
                BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(SERIAL_UUID);
                Field field = BluetoothSocket.class.getDeclaredField("mDevice");
                field.setAccessible(true);
                field.set(socket, mDevice);
                ShadowBluetoothSocket shadow = shadowOf(socket);
                mFeeder = shadow.getInputStreamFeeder();
                mSink = shadow.getOutputStreamSink();
                try {
                    while (true) {
                        readPackage();
                    }
                } catch (EOFException e) {
                    ShadowBluetoothDevice.reset();
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            // The app's side is gone.
        }
    }

    protected void readPackage() throws IOException {
        int start = next();
        if (start == 0x1B) {
            // ESC J n: n blank lines.
            if (next() == 0x4A) {
                addBlankRows(next());
            }
            return;
        }
        if (start != 0x1F && start != 0xAA) {
            return;
        }
        int command = next();
        switch (command) {
            case 0x2B: {
                // A row: leading zero bytes, then the remaining bytes.
                int leading = nextEBV();
                byte[] bytes = next(nextEBV());
                addRow(toRow(leading, bytes, 0));
                return;
            }
            case 0x2C:
            case 0x2D: {
                // A row as five-bit run codes: RLEX gives the dots, RLED the dots that differ
                // from the row before.
                int codes = nextEBV();
                byte[] packed = next((codes * 5 + 7) / 8);
                boolean[] row = command == 0x2C ? new boolean[mPageWidth] : mPreviousRow.clone();
                int column = 0;
                for (int i = 0; i < codes; i++) {
                    int code = 0;
                    for (int bit = i * 5; bit < i * 5 + 5; bit++) {
                        code = (code << 1) | ((packed[bit / 8] >>> (7 - bit % 8)) & 1);
                    }
                    for (int j = 0; j < RUN_LENGTHS[code & 0x0F]; j++, column++) {
                        if ((code & 0x10) != 0 && column < row.length) {
                            row[column] = command == 0x2C || !row[column];
                        }
                    }
                }
                addRow(row);
                return;
            }
            case 0x2E: {
                // The row before, count - 1 more times.
                int count = nextEBV() + 1;
                for (int i = 0; i < count; i++) {
                    mRows.add(mPreviousRow);
                }
                return;
            }
            default:
                break;
        }
        int length = next();
        if (length >= 0xC0) {
            length = ((length & 0x3F) << 8) | next();
        }
        byte[] data = next(length);
        next(); // CRC
        onPackage(start == 0xAA ? 0xBB : 0x1F, command, data);
    }

    protected void onPackage(int answerStart, int command, byte[] data) throws IOException {
        int[] offset = {0};
        switch (command) {
            case 0x20: // page start
                mRows = new ArrayList<>();
                mPageWidth = 0;
                mPreviousRow = new boolean[0];
                break;

            case 0x27: // page width in bytes
                mPageWidth = ebv(data, offset) * 8;
                mPreviousRow = new boolean[mPageWidth];
                break;

            case 0x21: { // a row printed count times: count - 1, leading zero bytes, bytes
                int count = ebv(data, offset) + 1;
                int leading = ebv(data, offset);
                boolean[] row = toRow(leading, data, offset[0]);
                for (int i = 0; i < count; i++) {
                    addRow(row);
                }
                break;
            }

            case 0x22: // count - 1 blank lines
                addBlankRows(ebv(data, offset) + 1);
                break;

            case 0x28: // page end
                synchronized (mPages) {
                    mPages.add(mRows.toArray(new boolean[0][]));
                    mPages.notifyAll();
                }
                break;

            case 0x70: // status: 0 is ready, 1 printing
                answer(answerStart, command, new byte[]{(byte) mNextPrintStatus});
                mNextPrintStatus = 0;
                break;

            case 0x77: // free buffer in units of 500 bytes; ends every group of queries
                answer(answerStart, command, new byte[]{0x3F});
                break;

            case 0x79: // device name, or with 'S' the series name, with 'D' the internal name
                answer(answerStart, command, zeroTerminated(data.length == 0 ? NAME : "P1"));
                break;

            default:
                if (command >= 0x42 && command <= 0x49 && data.length > 0) {
                    mAnswers.put(command, data);
                } else if (mAnswers.containsKey(command)) {
                    answer(answerStart, command, mAnswers.get(command));
                }
                break;
        }
    }

    protected void answer(int start, int command, byte[] data) throws IOException {
        byte[] bytes = new byte[data.length + 4];
        bytes[0] = (byte) start;
        bytes[1] = (byte) command;
        bytes[2] = (byte) data.length;
        System.arraycopy(data, 0, bytes, 3, data.length);
        int sum = 0;
        for (int i = 1; i < data.length + 3; i++) {
            sum += bytes[i] & 0xFF;
        }
        bytes[data.length + 3] = (byte) ~sum;
        mFeeder.write(bytes);
        mFeeder.flush();
    }

    protected boolean[] toRow(int leading, byte[] bytes, int from) {
        boolean[] row = new boolean[mPageWidth];
        for (int i = from; i < bytes.length; i++) {
            for (int bit = 0; bit < 8; bit++) {
                int column = (leading + i - from) * 8 + bit;
                if (column < row.length && (bytes[i] & (0x80 >>> bit)) != 0) {
                    row[column] = true;
                }
            }
        }
        return row;
    }

    protected void addRow(boolean[] row) {
        mRows.add(row);
        mPreviousRow = row;
    }

    protected void addBlankRows(int count) {
        for (int i = 0; i < count; i++) {
            addRow(new boolean[mPageWidth]);
        }
    }

    protected int next() throws IOException {
        int b = mSink.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    protected byte[] next(int count) throws IOException {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) next();
        }
        return bytes;
    }

    /**
     * A value the way the app writes it: one byte below 0xC0, else two bytes with the top two
     * bits set.
     */
    protected int nextEBV() throws IOException {
        int b = next();
        return b >= 0xC0 ? ((b & 0x3F) << 8) | next() : b;
    }

    protected static int ebv(byte[] data, int[] offset) {
        int b = data[offset[0]++] & 0xFF;
        return b >= 0xC0 ? ((b & 0x3F) << 8) | (data[offset[0]++] & 0xFF) : b;
    }

    protected static byte[] zeroTerminated(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        return result;
    }
}
