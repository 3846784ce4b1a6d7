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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** Jobs 1 and 2: the start screen and the five product lists. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServiceTestBase {

    private MMainActivity main;

    @Test
    public void startShowsTitleTabsAndInternetList() throws Exception {
        main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        assertEquals("拇指金融", ((TextView) main.findViewById(R.id.titleName)).getText().toString());
        assertEquals("[互联网, P2P , 基金, 银行, 信托]", texts(main.findViewById(R.id.category_strip)).toString());
        assertEquals("[1, 活期宝1号, 稳盈平台, 青禾货币A, 4.800%, 1.3151]", texts(row(list(main, 0), 0)).toString());
        main.findViewById(R.id.leftSpecialBtn).performClick(); // the user icon opens the side menu
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
        main.findViewById(R.id.leftSpecialBtn).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menu_frame).getVisibility());
    }

    @Test
    public void eachTabLoadsItsTypeIntoItsColumns() throws Exception {
        main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        assertEquals("[1., 月月盈-\n101期, 掌上理财, 9.5%, 3个月, 100元, 起投金额]", texts(row(list(main, 1), 0)).toString());
        assertEquals("[1., 成长优选-\n混合, (110010), 1.2000, +0.50%]", texts(row(list(main, 2), 0)).toString());
        assertEquals("[1., 东岸银行-\n稳得利1号, 东岸银行, 4.30%, 91天, 2027-03-30, 停售日期]", texts(row(list(main, 3), 0)).toString());
        assertEquals("[1., 青松-\n安盈1号集合信托, 青松信托, 8.8%, 12个月, 100万元, 起投金额]", texts(row(list(main, 4), 0)).toString());
    }

    @Test
    public void pullingDownReloadsTheList() throws Exception {
        main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        final PullToRefreshListView list = list(main, 0);
        texts(row(list, 0));
        pull(list, 40);
        assertTrue(list.isRefreshing());
        waitFor(() -> !list.isRefreshing());
        TextView updated = (TextView) list.findViewById(com.handmark.pulltorefresh.library.R.id.pull_to_refresh_sub_text);
        assertFalse(updated.getText().toString().isEmpty());
        assertEquals("[1, 活期宝1号, 稳盈平台, 青禾货币A, 4.800%, 1.3151]", texts(row(list, 0)).toString());
    }

    @Test
    public void failedRequestShowsNetworkErrorAndStopsTheSpinner() throws Exception {
        FinancialService.stopRunning();
        try {
            main = Robolectric.buildActivity(MMainActivity.class).setup().get();
            final PullToRefreshListView list = list(main, 0);
            waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            waitFor(() -> !list.isRefreshing());
        } finally {
            FinancialService.startOnce(FinancialService.DEFAULT_PORT);
        }
    }

    @Test
    public void logosLoadAsynchronouslyAndAreCached() throws Exception {
        final Drawable[] loaded = new Drawable[1];
        MAsyncImageLoader loader = new MAsyncImageLoader();
        String url = MConst.URL + "Logo/bank.png";
        assertNull(loader.loadDrawable(url, "cached-logo", (drawable, imageUrl, key) -> loaded[0] = drawable));
        waitFor(() -> loaded[0] != null);
        assertTrue(loaded[0].getIntrinsicWidth() > 0);
        assertNotNull(loader.loadDrawable(url, "cached-logo", (drawable, imageUrl, key) -> { throw new AssertionError("loaded again"); }));
    }
}
