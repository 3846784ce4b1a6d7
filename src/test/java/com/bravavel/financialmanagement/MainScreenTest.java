/*
 * Exercises the start screen, the five tab lists, pull-to-refresh, failure handling and the logo
 * loader against the service. Tests that replace the service, by stopping it or swapping in
 * answerWith, restore it in a finally block, so later tests find it running again. Each list is
 * read through list(main, page) and row(list, 0). The failure tests only require that every list
 * stops refreshing and, where a message is expected, that the network-error toast appears.
 */
package com.bravavel.financialmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.bravavel.financialmanagement.module.main.MMainActivity;
import com.bravavel.financialmanagement.standin.FinancialService;
import com.bravavel.financialmanagement.util.MAsyncImageLoader;
import com.bravavel.financialmanagement.util.MConst;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;


/** The start screen and the five product lists. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServiceTestBase {

    /**
     * Set by each test after the screen is built.
     */
    private MMainActivity main;

    @Test
    public void startShowsTitleTabsAndInternetList() throws Exception {
        ActivityController<MMainActivity> start = Robolectric.buildActivity(MMainActivity.class).setup();
        // After recreate, the title, tabs and first row must still come out right, so the rebuilt
        // fragments load their lists again.
        main = start.recreate().get(); // as a rotation does: the system rebuilds its fragments first
        assertEquals("拇指金融", ((TextView) main.findViewById(R.id.titleName)).getText().toString());
        // The tab labels in order; the trailing space in "P2P " is part of the displayed text.
        assertEquals("[互联网, P2P , 基金, 银行, 信托]", texts(main.findViewById(R.id.category_strip)).toString());
        assertEquals("[1, 活期宝1号, 稳盈平台, 青禾货币A, 4.800%, 1.3151]", texts(row(list(main, 0), 0)).toString());
        main.findViewById(R.id.leftSpecialBtn).performClick(); // the user icon opens the side menu
        // The same button toggles the menu: the first click shows it, the second hides it with
        // INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
        main.findViewById(R.id.leftSpecialBtn).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
    }

    @Test
    public void eachTabLoadsItsTypeIntoItsColumns() throws Exception {
        main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        // Tabs 1 to 4 use another row layout, in which the product name is split at "-" onto two
        // lines.
        assertEquals("[1., 月月盈-\n101期, 掌上理财, 9.5%, 3个月, 100元, 起投金额]", texts(row(list(main, 1), 0)).toString());
        assertEquals("[1., 成长优选-\n混合, (110010), 1.2000, +0.50%]", texts(row(list(main, 2), 0)).toString());
        assertEquals("[1., 东岸银行-\n稳得利1号, 东岸银行, 4.30%, 91天, 2027-03-30, 停售日期]", texts(row(list(main, 3), 0)).toString());
        assertEquals("[1., 青松-\n安盈1号集合信托, 青松信托, 8.8%, 12个月, 100万元, 起投金额]", texts(row(list(main, 4), 0)).toString());
    }

    @Test
    public void pullingDownReloadsTheList() throws Exception {
        main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        final PullToRefreshListView list = list(main, 0);
        // The row's text is discarded; the call only makes sure the first row exists before the
        // pull starts.
        texts(row(list, 0));
        pull(list, 40);
        // The pull starts a refresh at once; the test then waits for the reload to end.
        assertTrue(list.isRefreshing());
        waitFor(() -> !list.isRefreshing());
        TextView updated = (TextView) list.findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text);
        // A finished refresh fills the header's sub-text, which stays empty before that.
        assertFalse(updated.getText().toString().isEmpty());
        assertEquals("[1, 活期宝1号, 稳盈平台, 青禾货币A, 4.800%, 1.3151]", texts(row(list, 0)).toString());
    }

    @Test
    public void failedRequestShowsNetworkErrorAndStopsTheSpinner() throws Exception {
        // The service is stopped before the screen is built, so the screen's first load already
        // fails.
        FinancialService.stopRunning();
        try {
            main = Robolectric.buildActivity(MMainActivity.class).setup().get();
            final PullToRefreshListView list = list(main, 0);
            waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> !list.isRefreshing());
        } finally {
            // Restarted on the default port even when an assertion fails, so tests that run later
            // are not broken.
            FinancialService.startOnce(FinancialService.DEFAULT_PORT);
        }
    }

    @Test
    public void answersThatAreNoListStopTheSpinnerOfEveryTab() throws Exception {
        // Every request gets a 200 answer whose JSON holds no product list; a latch already at
        // zero lets the answers out at once.
        HttpServer server = answerWith(200, "{\"Status\":0,\"Msg\":\"服务维护中\"}", new CountDownLatch(0));
        try {
            main = Robolectric.buildActivity(MMainActivity.class).setup().get();
            // Every tab, not just the first, must end its refresh even though no list arrived.
            for (int page = 0; page < 5; page++) {
                final PullToRefreshListView list = list(main, page);
                waitFor(() -> !list.isRefreshing());
            }
        } finally {
            restore(server);
        }
    }

    @Test
    public void failuresArrivingAfterTheScreenIsGoneAreIgnored() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // The answers are held at the gate, so the 500 failures can only arrive after the screen
        // is destroyed.
        HttpServer server = answerWith(500, "{}", gate);
        try {
            ActivityController<MMainActivity> start = Robolectric.buildActivity(MMainActivity.class).setup();
            // The lists are collected while the activity is alive, because list(...) reads them
            // from it.
            final List<PullToRefreshListView> lists = new ArrayList<PullToRefreshListView>();
            for (int page = 0; page < 5; page++) {
                lists.add(list(start.get(), page));
            }
            // Destroyed before the gate opens, so every failure is handled by a screen that is
            // already gone, and it must not fail the test.
            start.pause().stop().destroy();
            gate.countDown();
            for (final PullToRefreshListView list : lists) {
                waitFor(() -> !list.isRefreshing());
            }
        } finally {
            restore(server);
        }
    }

    @Test
    public void logosLoadAsynchronouslyAndAreCached() throws Exception {
        final Drawable[] loaded = new Drawable[1];
        MAsyncImageLoader loader = new MAsyncImageLoader();
        String url = MConst.URL + "Logo/bank.png";
        // A first load of a key returns null and delivers the drawable later through the callback.
        assertNull(loader.loadDrawable(url, "cached-logo", (drawable, imageUrl, key) -> loaded[0] = drawable));
        waitFor(() -> loaded[0] != null);
        assertTrue(loaded[0].getIntrinsicWidth() > 0);
        // The same key now comes back at once, and the throwing callback proves no second download
        // happens.
        assertNotNull(loader.loadDrawable(url, "cached-logo", (drawable, imageUrl, key) -> { throw new AssertionError("loaded again"); }));

        // Port 0 takes any free port on loopback, and the backlog of 5 lets both connections wait.
        final ServerSocket cutOff = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread server = new Thread(() -> {
            for (int i = 0; i < 2; i++) { // the loader opens the address twice
                try (Socket s = cutOff.accept()) {
                    // Sends one four-byte chunk and then closes the socket without the final
                    // zero-size chunk, so the body ends early.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                            + "Transfer-Encoding: chunked\r\n\r\n4\r\n\u0089PNG\r\n").getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    // accept fails once the socket is closed, which ends the thread.
                    return;
                }
            }
        });
        server.start();
        MAsyncImageLoader.loadpicFromUrl("http://127.0.0.1:" + cutOff.getLocalPort() + "/Logo/cut.png", "cut-logo");
        // Waits until both connections have been served before checking the cache file.
        server.join();
        cutOff.close();
        assertFalse(new File(new File(MConst.ROOT_FILE, "image"), "cut-logo").exists()); // nothing half-saved is cached
    }
}
