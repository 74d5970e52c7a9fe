/*
 * Main screen of the app: hides the title's back icon and text, decides the iOS-style flag, and
 * shows the app icon in the title otherwise. Back needs two presses within 2000 ms; the first
 * shows a quit toast and arms the window, a second inside it hides the toast and performs the
 * normal back.
 */
package com.syrovia.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syrovia.common.DzConfig;
import com.syrovia.common.DzToast;

public class DzMainActivity extends DzActivity {

    /**
     * Starts from configuration and is overwritten with the activity's own choice in dzPostCreate.
     */
    protected static boolean sPreferIOSStyle = DzConfig.getBool(R.string.dzview_prefer_iosstyle);

    @Override
    protected void dzPostCreate(Bundle savedInstanceState) {
        View view = DzView.findViewById(this, R.id.title_backicon);

        if (view != null) view.setVisibility(View.GONE);

        view = DzView.findViewById(this, R.id.title_backtext);

        if (view != null) view.setVisibility(View.GONE);

        sPreferIOSStyle = isIOSStyle();

        if (!sPreferIOSStyle) setTitleIcon(R.drawable.app_icon);
    }

    @Override
    protected void onDestroy() {
        DzToast.hide();
        super.onDestroy();
    }

    public static boolean preferIOSStyle() {
        return sPreferIOSStyle;
    }

    protected boolean duringBackPressed = false;

    @Override
    public void performBack() {
        if (!duringBackPressed) {
            duringBackPressed = true;

            final Toast toast = DzToast.show(this, R.string.dzview_back_quit_toast, Toast.LENGTH_LONG, this);

            DzHandler.getMainHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Closes the two-second window and removes the hint toast.
                    duringBackPressed = false;

                    if (toast != null) toast.cancel();
                }

            }, 2000);
        } else {
            DzToast.hide();
            super.performBack();
        }
    }

}
