package com.syrovia.common;

import android.os.Bundle;
import android.os.Message;

public class DzMessage {
    /**
     * Return a new Message instance from the global pool. Allows us to
     * avoid allocating new objects in many cases.
     */
    static public Message obtain(final Message orig) {
        if (orig == null) {
            return null;
        }
        // The Bundle is detached before copying so that Message.obtain does not copy it; it is
        // then restored on the original, and the copy shares the same Bundle instance.
        final Bundle data = orig.peekData();
        orig.setData(null);
        Message msg = Message.obtain(orig);
        orig.setData(data);
        if (msg == null) {
            return null;
        }
        msg.setData(data);
        return msg;
    }
}
