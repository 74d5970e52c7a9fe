package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 工作线程处理类，继承该类之后，就具备了一个最基础的工作线程
 * <p>
 * 工作线程集成了Handler，因此，可以接收Android的消息机制，消息在工作线程内按顺序统一处理
 *
 */
public abstract class WorkThread implements Runnable {
    public static final DzLog Log = DzLog.getLog("DzWorkThread");

    // 工作线程的Handler，线程未启动或已退出时为null
    protected Handler mThisHandler = null;

    protected final WaitEvent LOCK = new WaitEvent();

    // 初始化流程（成功或失败）是否已结束
    private volatile boolean mInitDone = false;

	/*
	 * 启动线程接口：用于启动工作线程
	 */

    /**
     * 启动线程
     */
    public boolean start() {
        return start(Thread.NORM_PRIORITY);
    }

    /**
     * 启动指定优先级别的线程
     *
     * @param priority 线程优先级:
     *                 <pre>
     *                     * Thread.MIN_PRIORITY        (1).
     *                     * Thread.NORM_PRIORITY       (5).
     *                     * Thread.MAX_PRIORITY        (10).
     *                 </pre>
     */
    public boolean start(int priority) {
        // The thread runs this object's run(), which prepares a Looper, calls init() and wakes
        // LOCK; start() blocks until that wake so the handler is set before it returns.
        mInitDone = false;
        Thread t = new Thread(this);
        t.setPriority(priority);
        t.start();

        // Blocks until run() calls LOCK.wakeupAll(), on both the success and the failed-init path,
        // so start() returns only after init() has finished either way.
        waitInit();

        // False when init() returned false, since run() then clears mThisHandler before waking
        // waiters.
        return isValid();
    }

    /**
     * 等待线程初始化完毕
     */
    public void waitInit() {
        if (!mInitDone) LOCK.waitUntil();
    }

    /**
     * 线程是否已启动并初始化完毕
     */
    public boolean isValid() {
        // Reads under LOCK because mThisHandler is written from the worker thread in init, quit
        // and fini.
        synchronized (LOCK) {
            return mThisHandler != null;
        }
    }


	/*
	 *  消息处理相关接口
	 */

    /**
     * Returns a new {@link android.os.Message Message} from the global message
     * pool.
     */
    public Message obtainMessage() {
        synchronized (LOCK) {
            return mThisHandler == null ? null : mThisHandler.obtainMessage();
        }
    }

    /**
     * Same as {@link #obtainMessage()}, except that it also sets the what
     * member of the returned Message.
     *
     * @param what Value to assign to the returned Message.what field.
     * @return A Message from the global message pool.
     */
    public Message obtainMessage(int what) {
        synchronized (LOCK) {
            return mThisHandler == null ? null : mThisHandler.obtainMessage(what);
        }
    }

    /**
     * Same as {@link #obtainMessage()}, except that it also sets the what and
     * arg1 members of the returned Message.
     *
     * @param what Value to assign to the returned Message.what field.
     * @param arg1 Value to assign to the returned Message.arg1 field.
     * @return A Message from the global message pool.
     */
    public Message obtainMessage(int what, int arg1) {
        synchronized (LOCK) {
            return mThisHandler == null ? null : mThisHandler.obtainMessage(what, arg1, 0);
        }
    }

    /**
     * Same as {@link #obtainMessage()}, except that it also sets the what and
     * obj members of the returned Message.
     *
     * @param what Value to assign to the returned Message.what field.
     * @param obj  Value to assign to the returned Message.obj field.
     * @return A Message from the global message pool.
     */
    public Message obtainMessage(int what, Object obj) {
        synchronized (LOCK) {
            return mThisHandler == null ? null : mThisHandler.obtainMessage(what, obj);
        }
    }

    /**
     * Same as {@link #obtainMessage()}, except that it also sets the what, arg1
     * and obj members of the returned Message.
     *
     * @param what Value to assign to the returned Message.what field.
     * @param arg1 Value to assign to the returned Message.arg1 field.
     * @param obj  Value to assign to the returned Message.obj field.
     * @return A Message from the global message pool.
     */
    public Message obtainMessage(int what, int arg1, Object obj) {
        synchronized (LOCK) {
            return mThisHandler == null ? null : mThisHandler.obtainMessage(what, arg1, 0, obj);
        }
    }

    /**
     * Pushes a message onto the end of the message queue after all pending messages
     * before the current time. It will be received in {@link #handleMessage},
     * in the thread attached to this handler.
     */
    public boolean sendMessage(Message msg) {
        // A null message returns false without taking the lock; otherwise false also once the
        // handler is cleared by quit or fini.
        if (msg != null) synchronized (LOCK) {
            return mThisHandler != null && mThisHandler.sendMessage(msg);
        }

        return false;
    }

    /**
     * Enqueue a message at the front of the message queue, to be processed on
     * the next iteration of the message loop. You will receive it in
     * {@link #handleMessage}, in the thread attached to this handler.
     */
    public boolean sendMessageAtFrontOfQueue(Message msg) {
        if (msg != null) synchronized (LOCK) {
            return mThisHandler != null && mThisHandler.sendMessageAtFrontOfQueue(msg);
        }

        return false;
    }

    /**
     * Pushes a message onto the end of the message queue after all pending messages
     * before the current time. It will be received in {@link #handleMessage},
     * in the thread attached to this handler.
     */
    public boolean sendMessage(int what) {
        synchronized (LOCK) {
            // The nested sendMessage re-enters LOCK on the same thread, which Java monitors allow,
            // so obtain and send see the same handler.
            return mThisHandler != null && sendMessage(mThisHandler.obtainMessage(what));
        }
    }

    /**
     * Pushes a message onto the end of the message queue after all pending messages
     * before the current time. It will be received in {@link #handleMessage},
     * in the thread attached to this handler.
     */
    public boolean sendMessage(int what, int arg1) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessage(mThisHandler.obtainMessage(what, arg1, 0));
        }
    }

    /**
     * Pushes a message onto the end of the message queue after all pending messages
     * before the current time. It will be received in {@link #handleMessage},
     * in the thread attached to this handler.
     */
    public boolean sendMessage(int what, Object obj) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessage(mThisHandler.obtainMessage(what, obj));
        }
    }

    /**
     * Pushes a message onto the end of the message queue after all pending messages
     * before the current time. It will be received in {@link #handleMessage},
     * in the thread attached to this handler.
     */
    public boolean sendMessage(int what, int arg1, Object obj) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessage(mThisHandler.obtainMessage(what, arg1, 0, obj));
        }
    }

    /**
     * Enqueue a message into the message queue after all pending messages
     * before (current time + delayMillis).
     *
     * @param msg         The message to send
     * @param delayMillis The delay (in milliseconds) before the message
     *                    should be delivered.
     */
    public boolean sendMessageDelayed(Message msg, long delayMillis) {
        if (msg != null) synchronized (LOCK) {
            return mThisHandler != null && mThisHandler.sendMessageDelayed(msg, delayMillis);
        }

        return false;
    }

    /**
     * 延时函数
     */
    public boolean sendMessageDelayed(int what, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessageDelayed(mThisHandler.obtainMessage(what), delayMillis);
        }
    }

    /**
     * 延时函数
     */
    public boolean sendMessageDelayed(int what, int arg1, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0), delayMillis);
        }
    }

    /**
     * 延时函数
     */
    public boolean sendMessageDelayed(int what, Object obj, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessageDelayed(mThisHandler.obtainMessage(what, obj), delayMillis);
        }
    }

    /**
     * 延时函数
     */
    public boolean sendMessageDelayed(int what, int arg1, Object obj, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler != null && sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0, obj), delayMillis);
        }
    }

    /**
     * 直接在工作线程上执行一段Runnable
     *
     * @see {@link Handler#post(Runnable)}
     */
    public boolean postRunnable(Runnable r) {
        synchronized (LOCK) {
            // Returns false after quit, so a Runnable posted late is dropped rather than queued on
            // a dead looper.
            return mThisHandler == null ? false : mThisHandler.post(r);
        }
    }

    /**
     * 直接在工作线程上延迟执行一段Runnable
     *
     * @see {@link Handler#postDelayed(Runnable, long)}
     */
    public boolean postRunnableDelayed(Runnable r, long delayMillis) {
        synchronized (LOCK) {
            return mThisHandler == null ? false : mThisHandler.postDelayed(r, delayMillis);
        }
    }

    public Handler getThisHandler() {
        synchronized (LOCK) {
            return mThisHandler;
        }

    }

    /**
     * Remove any pending posts of messages with code 'what' that are in the
     * message queue.
     */
    public void removeMessages(int what) {
        synchronized (LOCK) {
            if (mThisHandler != null) mThisHandler.removeMessages(what);
        }
    }

    /**
     * Remove any pending posts of callbacks and sent messages whose
     * <var>obj</var> is <var>token</var>. If <var>token</var> is null,
     * all callbacks and messages will be removed.
     */
    public void removeMessages(Object token) {
        synchronized (LOCK) {
            if (mThisHandler != null) mThisHandler.removeCallbacksAndMessages(token);
        }
    }

    /**
     * Remove any pending posts of messages with code 'what' and whose obj is
     * 'object' that are in the message queue. If <var>object</var> is null,
     * all messages with code 'what' will be removed.
     */
    public void removeMessages(int what, Object object) {
        synchronized (LOCK) {
            if (mThisHandler != null) mThisHandler.removeMessages(what, object);
        }
    }

    /**
     * 清除所有等待的消息
     */
    public void removeAllMessages() {
        // A null token makes removeCallbacksAndMessages drop every pending message and Runnable on
        // this handler.
        removeMessages(null);
    }

    /**
     * Remove any pending posts of Runnable r that are in the message queue.
     */
    public void removeCallbacks(Runnable r) {
        synchronized (LOCK) {
            if (mThisHandler != null) mThisHandler.removeCallbacks(r);

        }
    }

    /**
     * 线程退出
     */
    public void quit() {
        quit(true);
    }

    /**
     * 线程退出
     *
     * @param safely  安全退出
     */
    public void quit(boolean safely) {
        synchronized (LOCK) {
            if (mThisHandler != null) {
                // The looper is captured before mThisHandler is cleared so the posted Runnable can
                // still reach it.
                final Looper looper = mThisHandler.getLooper();

                // 如果是安全退出
                if (safely) {
                    // Posting quit to the end of the queue lets messages already queued run first;
                    // later sends fail because mThisHandler is cleared at once.
                    mThisHandler.post(new Runnable() { // 等待队列中已有的消息处理完之后再退出
                        public void run() {
                            looper.quit();
                        }
                    });
                } else {
                    looper.quit();
                }

                // Cleared immediately on both paths, so isValid() and every send or post turn
                // false before the looper actually stops.
                mThisHandler = null;
            }
        }
    }

    /**
     * 消息处理函数。默认情况下不处理。派生类可以重载。
     */
    protected boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 线程初始化函数，在{@link #handleMessage}之前被执行
     */
    protected boolean init() {
        Log.v("WorkThread.init()");

        // Built on the worker thread after Looper.prepare(), so the handler binds to this thread's
        // looper; an override must keep this or return false, otherwise the handler stays null.
        mThisHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                // Delegates to the overridable handleMessage; returning false lets Handler fall
                // through to its own handling.
                return WorkThread.this.handleMessage(msg);
            }});
        return true;
    }

    /**
     * init2在init之后执行. 派生类进行重载.
     */
    protected void init2() {
        Log.v("WorkThread.init2()");
    }

    /**
     * Call when thread exit
     */
    protected void fini() {
        // Runs on the worker thread after loop() returns, so senders see the thread as gone.
        synchronized (LOCK) {
            mThisHandler = null;
        }

        Log.v("WorkThread.fini()");
    }

	/*
	 * 工作线程实现。外部不要直接调用该接口。
	 */

    @Override
    public void run() {
        // Must precede init(), which creates a Handler that needs a looper on the current thread.
        Looper.prepare();

        if (!init()) {
            // Only has effect if init() set a handler before failing; without one, quit does
            // nothing.
            quit(false);

            synchronized (LOCK) {
                mThisHandler = null;
            }

            // Wakes start() even on failure so it does not block forever; start() then reports
            // false.
            mInitDone = true;
            LOCK.wakeupAll();
        } else {
            // Waiters are released before init2(), so start() can return while init2() is still
            // running on the worker thread.
            mInitDone = true;
            LOCK.wakeupAll();

            init2();

            // Blocks until the looper quits via quit(); fini() runs only after that.
            loop();

            fini();
        }
    }

    /**
     * 派生类可以在这里做消息循环处理， 默认执行Looper.loop()消息循环处理
     */
    public void loop() {
        // An override must still run the message loop or quit, or queued messages are never
        // handled and fini() runs at once.
        Looper.loop();
    }
}
