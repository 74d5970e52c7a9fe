/*
 * Inflates the message hint layout and puts a message into its text view; the Context overload
 * only obtains an inflater and forwards.
 */
package com.syrovia.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public abstract class DzMessageHint {

    public static View createMessageHint(Context context, Object message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return createMessageHint(inflater, message);
    }

    public static View createMessageHint(LayoutInflater inflater, Object message) {
        View view = inflater.inflate(R.layout.layout_message_hint, null);
        TextView tvHint = (TextView) view.findViewById(R.id.tv_message_hint);
        DzView.setViewContent(tvHint, message);

        return view;
    }

}
