package com.bravavel.financialmanagement;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravavel.financialmanagement.standin.FinancialService;

import org.junit.BeforeClass;

import java.util.concurrent.Callable;

/**
 * Starts the service stand-in on the address the build gives the app, and idles the main looper
 * until the app's HTTP callbacks have run.
 */
public abstract class ServiceTestBase {

    @BeforeClass
    public static void startService() throws Exception {
        FinancialService.startOnce(FinancialService.DEFAULT_PORT);
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("timed out", done.call());
    }
}
