package com.tellenix.portal.unig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tellenix.portal.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    @Test
    public void launcherActivityShowsSplashWithVersion() throws Exception {
        phone.launch();
        assertTrue(phone.activity instanceof WebViewActivity);
        assertEquals(View.VISIBLE, phone.view("splash_view").getVisibility());
        assertEquals("Ver:2.0.9(20210705001)", ((TextView) phone.view("verText")).getText().toString());
    }
}
