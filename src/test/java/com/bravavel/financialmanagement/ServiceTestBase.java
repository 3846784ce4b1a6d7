package com.bravavel.financialmanagement;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavel.financialmanagement.standin.FinancialService;
import com.bravavel.financialmanagement.util.MGoBack;
import com.bravavel.financialmanagement.util.MSessionManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the service stand-in on the address the build gives the app, keeps a copy of its console
 * (where the captchas go), resets the app's singletons between tests, and idles the main looper
 * until the app's HTTP callbacks have run.
 */
public abstract class ServiceTestBase {

    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();
    private static boolean teeing;

    @BeforeClass
    public static synchronized void startService() throws Exception {
        FinancialService.startOnce(FinancialService.DEFAULT_PORT);
        if (teeing) {
            return;
        }
        teeing = true;
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true, "UTF-8"));
    }

    @Before
    public void resetApp() {
        MSessionManager.getInstance().getSession().clear();
        MGoBack.getInstance().activityList.clear();
        MGoBack.getInstance().initialize();
        MFinancialApp.isFirstRun = true;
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

    /**
     * Stops the stand-in and answers every request on its address with this status and JSON body
     * once the gate is open; restore() brings the stand-in back.
     */
    protected static HttpServer answerWith(final int status, final String json, final CountDownLatch gate) throws Exception {
        FinancialService.stopRunning();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", FinancialService.DEFAULT_PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    protected static void restore(HttpServer server) throws Exception {
        server.stop(0);
        FinancialService.startOnce(FinancialService.DEFAULT_PORT);
    }

    /** What the service has printed on its console. */
    protected static String console() {
        synchronized (console) {
            return new String(console.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The newest captcha the service printed for this phone, as its SMS would carry it. */
    protected static String captchaFor(String phone) {
        Matcher m = Pattern.compile("SMS to " + phone + "\\] \\D*(\\d{6})").matcher(console());
        String captcha = null;
        while (m.find()) {
            captcha = m.group(1);
        }
        return captcha;
    }

    /** Starts the screen that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger drag over the view: down, ten moves of step pixels (up when negative), release. */
    protected static void pull(View view, int step) {
        long t = SystemClock.uptimeMillis();
        int y = step > 0 ? 20 : view.getHeight() - 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int k = 1; k <= 10; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 100, y + k * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + 10 * step, 0));
    }

    /** Shows a tab's page of the main screen and returns its list. */
    protected static PullToRefreshListView list(FragmentActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.first_pager)).setCurrentItem(page);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.first_pager + ":" + page);
        return (PullToRefreshListView) shown.getView().findViewById(R.id.product_expand_list);
    }

    /** A product row of the list, as its adapter binds it once the list has loaded. */
    protected static View row(final PullToRefreshListView list, int index) throws Exception {
        final ListView rows = list.getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() > 3 && !list.isRefreshing());
        return rows.getAdapter().getView(rows.getHeaderViewsCount() + index, null, rows);
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString() : null;
    }

    protected static void clickDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    protected static void waitForDialog(final String text) throws Exception {
        waitFor(() -> text.equals(dialogText()));
    }
}
