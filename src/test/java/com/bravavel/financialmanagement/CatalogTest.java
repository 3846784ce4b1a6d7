/*
 * Checks the three product catalog screens under Robolectric: the category popup and the pull
 * gestures of the plain list, and tab switching on the two paged catalogs. Rows are read back
 * through the list adapters. They arrive asynchronously, so lastRow waits for the expected count
 * instead of idling once.
 */
package com.bravavel.financialmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravavel.financialmanagement.module.ProductCataActivity;
import com.bravavel.financialmanagement.module.ProductMainCataActivity;
import com.bravavel.financialmanagement.module.ProductMainCatalogActivity;
import com.bravavel.financialmanagement.module.more.MMoreMainActivity;
import com.bravavel.financialmanagement.ui.MHomeCategoryTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The three catalog screens. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends ServiceTestBase {

    /** Waits until the list shows this many rows, then returns the name column of the last one. */
    private static String lastRow(final PullToRefreshListView list, final int rows) throws Exception {
        final ListView view = list.getRefreshableView();
        // The adapter counts two rows beyond the data, so 10 rows mean a count of 12. Waiting also
        // for the refresh to end avoids reading a list in the middle of a reload.
        waitFor(() -> view.getAdapter().getCount() - 2 == rows && !list.isRefreshing());
        // Position rows is then the last data row: with 10 rows, positions 1 to 10 hold data, and
        // index 3 of that row's texts is the name.
        List<String> texts = texts(view.getAdapter().getView(rows, null, view));
        return texts.get(3);
    }

    private static void tapTab(View strip, int tab) {
        ((android.view.ViewGroup) ((android.view.ViewGroup) strip).getChildAt(0)).getChildAt(tab).performClick();
        // Idling lets the click's effects on the pager settle before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoryMenuReloadsAndPullUpAddsTen() throws Exception {
        ProductCataActivity cata = Robolectric.buildActivity(ProductCataActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) cata.findViewById(R.id.product_expand_list);
        assertEquals("互联网n9", lastRow(list, 10));

        Button category = (Button) cata.findViewById(R.id.btn_view);
        category.performClick();
        PopupWindow popup = shadowOf(cata.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.list);
        // Choosing the second entry changes the button's text and reloads the list with 20 rows.
        choices.performItemClick(null, 1, 1);
        assertEquals("P2P理财产品", category.getText().toString());
        assertEquals("P2Pname19", lastRow(list, 20));

        list.getRefreshableView().setSelection(20); // scrolled to the last row
        shadowOf(Looper.getMainLooper()).idle();
        // A negative distance made at the last row pulls up and adds ten rows, to 30. A positive
        // one made at the top refreshes the list back to 20.
        pull(list, -40);
        assertEquals("P2Pnew9", lastRow(list, 30));
        list.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pull(list, 40);
        assertEquals("P2Pname19", lastRow(list, 20));
    }

    @Test
    public void tabPageIndicatorSwitchesTheFourPages() throws Exception {
        ProductMainCatalogActivity catalog = Robolectric.buildActivity(ProductMainCatalogActivity.class).setup().get();
        View indicator = catalog.findViewById(R.id.indicator);
        assertEquals("[互联网理财产品, P2P网贷产品, 银行理财产品, 信托理财产品]", texts(indicator).toString());
        tapTab(indicator, 2);
        ViewPager pager = (ViewPager) catalog.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form,
        // which finds the page's fragment.
        assertNotNull(catalog.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2"));
        PullToRefreshListView list = (PullToRefreshListView) catalog.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView().findViewById(R.id.product_expand_list);
        assertEquals("银行理财产品 name9", lastRow(list, 10));
    }

    @Test
    public void categoryTabsMenuAndMoreOfTheTabbedCatalog() throws Exception {
        ProductMainCataActivity cata = Robolectric.buildActivity(ProductMainCataActivity.class).setup().get();
        MHomeCategoryTabStrip tabs = (MHomeCategoryTabStrip) cata.findViewById(R.id.category_strip);
        assertEquals("[互联网理财, P2P理财, 基金理财, 银行理财产品, 信托]", texts(tabs).toString());
        tapTab(tabs, 3);
        ViewPager pager = (ViewPager) cata.findViewById(R.id.view_pager);
        assertEquals(3, pager.getCurrentItem());
        // The page's only text is its category name.
        assertEquals("[银行理财产品]", texts(cata.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":3").getView()).toString());

        // The first child of id_menu is what leftButton shows and hides in turn.
        View menu = ((android.view.ViewGroup) cata.findViewById(R.id.id_menu)).getChildAt(0);
        cata.findViewById(R.id.leftButton).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        cata.findViewById(R.id.leftButton).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        cata.findViewById(R.id.query).performClick();
        // query starts the more screen.
        assertEquals(MMoreMainActivity.class.getName(), shadowOf(cata).getNextStartedActivity().getComponent().getClassName());
    }
}
