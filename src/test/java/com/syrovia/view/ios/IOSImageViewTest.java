/*
 * Builds an IOSImageView under Robolectric with only the application Context and checks that both
 * its foreground colour and its normal lighting colour come out as the opaque colour #FF007AFF.
 */
package com.syrovia.view.ios;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IOSImageViewTest {
    @Test
    public void readsItsColorsThroughThePinnedIds() {
        Context context = RuntimeEnvironment.getApplication();
        IOSImageView view = new IOSImageView(context);
        assertEquals(Color.parseColor("#FF007AFF"), view.getForegroundColor());
        assertEquals(Color.parseColor("#FF007AFF"), view.getLightingColorNormal());
    }
}
