/*
 * Starts the splash screen with an empty intent, follows it to the activity it hands over to, and
 * checks that it is MainActivity and that its first tab loads the default search page.
 */
package com.fentador.jianyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentador.jianyu.constant.AppConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashHandsOverToMainWhoseFirstTabLoadsTheSearchPage() throws Exception {
        Intent next = TestSupport.nextStarted(TestSupport.startSplash(new Intent()));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The WebView shadow records the last URL passed to loadUrl, so this checks what was asked
        // for, not what rendered.
        assertEquals(AppConstant.DEFAULT_PAGE_URL_MAP.get(0), shadowOf(main.getWebView()).getLastLoadedUrl());
    }
}
