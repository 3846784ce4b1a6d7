/*
 * Checks the product detail screens and the profit calculator against the running service, using
 * helpers inherited from ServiceTestBase. A test either taps the first row of a main-screen tab or
 * builds a detail activity directly with a "pid" extra. It then waits until the asynchronous load
 * has filled the views, and only then compares the displayed text. The main-screen path has a
 * fixed order: the tap records an intent, next(...) turns that intent into the opened screen, and
 * that screen's buttons lead on to the calculator.
 */
package com.bravavel.financialmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bravavel.financialmanagement.module.detail.MProductDetailCaculateActivity;
import com.bravavel.financialmanagement.module.detail.MProductDetailOneActivity;
import com.bravavel.financialmanagement.module.detail.MProductDetailThreeActivity;
import com.bravavel.financialmanagement.module.detail.MProductDetailTwoActivity;
import com.bravavel.financialmanagement.module.main.MMainActivity;
import com.bravavel.financialmanagement.ui.linearlistview.MLinearListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A row opens its detail screen; the profit calculator. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends ServiceTestBase {

    /**
     * Assigned by each test that taps rows; openFirstRow reads it, so it must be set before that
     * helper is called.
     */
    private MMainActivity main;

    /** Taps the first row of a tab and returns the intent of the screen it starts. */
    private Intent openFirstRow(int page) throws Exception {
        // list(main, page) is the list of the tab at that index, and row 0 is its first product.
        row(list(main, page), 0).performClick();
        // peek leaves the intent queued, so a caller can still take it with next(main) or
        // getNextStartedActivity afterwards.
        return shadowOf(main).peekNextStartedActivity();
    }

    /**
     * Joins each row's texts with a newline between rows and none after the last. Two rows holding
     * a,b and c,d give "[a, b]\n[c, d]", the form the expected strings below are written in.
     */
    private static String lines(MLinearListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            b.append(texts(list.getChildAt(i))).append(i + 1 < list.getChildCount() ? "\n" : "");
        }
        return b.toString();
    }

    /**
     * The rows are added only after the load answers, so asserting earlier would find zero
     * children.
     */
    private static void waitForChildren(final MLinearListView list) throws Exception {
        waitFor(() -> list.getChildCount() > 0);
    }

    @Test
    public void rowsOpenTheDetailScreenOfTheirKind() throws Exception {
        main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        // Indexed by tab: tabs 0 and 2 share detail screen one, tabs 1 and 4 share screen two, and
        // tab 3 uses screen three. pids holds the first product of each tab.
        Class<?>[] screens = {MProductDetailOneActivity.class, MProductDetailTwoActivity.class,
                MProductDetailOneActivity.class, MProductDetailThreeActivity.class, MProductDetailTwoActivity.class};
        String[] pids = {"1001", "2001", "3001", "4001", "5001"};
        for (int page = 0; page < 5; page++) {
            Intent intent = openFirstRow(page);
            assertEquals(screens[page].getName(), intent.getComponent().getClassName());
            assertEquals(pids[page], intent.getStringExtra("pid"));
            // Takes the peeked intent off the queue; without this, the next loop's peek would
            // return this same intent again.
            shadowOf(main).getNextStartedActivity();
        }
    }

    @Test
    public void detailOneShowsProductInfoAndProfitList() throws Exception {
        main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        openFirstRow(0);
        MProductDetailOneActivity detail = next(main);
        // Two separately filled lists: ls_product holds the profit rows and ls_info the labeled
        // facts, so the test waits on both before reading.
        MLinearListView profits = (MLinearListView) detail.findViewById(R.id.ls_product);
        MLinearListView info = (MLinearListView) detail.findViewById(R.id.ls_info);
        waitForChildren(profits);
        waitForChildren(info);
        assertEquals("活期宝1号", text(detail, R.id.titleName));
        assertEquals("(200100)", text(detail, R.id.tv_pid));
        assertEquals("4.800%", text(detail, R.id.value2));
        // Each profit row shows three values, and the three rows must keep the service's order.
        assertEquals("[近一周, 0.09%, 3/320]\n[近一月, 0.40%, 5/318]\n[近三月, 1.20%, 8/310]", lines(profits));
        assertEquals("[基金名称:青禾货币A]", texts(info.getChildAt(0)).toString());

        // Built directly, not from a tab, with ptype "0" as the type extra, so the screen loads
        // product 1011 alone.
        final MProductDetailOneActivity unrated = Robolectric.buildActivity(MProductDetailOneActivity.class,
                new Intent().putExtra("pid", "1011").putExtra("ptype", "0")).setup().get();
        // No list is waited on here, so the filled title marks the end of the load.
        waitFor(() -> "活期宝11号".equals(text(unrated, R.id.titleName)));
        assertEquals("", text(unrated, R.id.value2)); // the service gives "Rate":"null"
        unrated.findViewById(R.id.caculate_btn).performClick();
        // The calculator still opens when the rate field is empty, and the assertion below
        // requires the result to be 0.00 rather than a failure.
        MProductDetailCaculateActivity calculator = next(unrated); // opens with no rate to parse
        ((android.widget.EditText) calculator.findViewById(R.id.et_1)).setText("10000");
        ((android.widget.EditText) calculator.findViewById(R.id.et_2)).setText("30");
        calculator.findViewById(R.id.cal_btn).performClick();
        assertEquals("0.00", text(calculator, R.id.lastday_value));
    }

    @Test
    public void fundDetailShowsNetValueWithoutCalculator() throws Exception {
        main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        // The third tab's first row opens detail screen one too, but this kind shows a net value
        // instead of the profit figures.
        openFirstRow(2);
        MProductDetailOneActivity detail = next(main);
        waitForChildren((MLinearListView) detail.findViewById(R.id.ls_info));
        assertEquals("最新净值(元)", text(detail, R.id.show1));
        assertEquals("12.50%", text(detail, R.id.value2));
        assertEquals("1.2000", text(detail, R.id.value3));
        // This product kind hides the calculator button entirely.
        assertEquals(View.GONE, detail.findViewById(R.id.caculate_btn).getVisibility());
    }

    @Test
    public void detailTwoSkipsEmptyAndNullFields() throws Exception {
        // Opened directly with pid 2002; only five labeled rows are expected, so fields without a
        // value must produce no row at all.
        MProductDetailTwoActivity detail = Robolectric.buildActivity(MProductDetailTwoActivity.class,
                new Intent().putExtra("pid", "2002")).setup().get();
        MLinearListView info = (MLinearListView) detail.findViewById(R.id.ls_info);
        waitForChildren(info);
        assertEquals("通宝支付", text(detail, R.id.titleName));
        assertEquals("8.5%", text(detail, R.id.tv_value1));
        assertEquals("[成立时间:2014-06-02]\n[投资平台:通宝支付]\n[产品特点:本息保障，到期还本付息]\n[投资领域:个人消费贷款]\n[起投金额:200元]",
                lines(info));
    }

    @Test
    public void detailThreeShowsBankProductTerms() throws Exception {
        // Screen three has no list, so the test waits on detail_two, which the load fills.
        final MProductDetailThreeActivity detail = Robolectric.buildActivity(MProductDetailThreeActivity.class,
                new Intent().putExtra("pid", "4001")).setup().get();
        waitFor(() -> text(detail, R.id.detail_two).length() > 0);
        assertEquals("东岸银行", text(detail, R.id.titleName));
        // The four term values are joined into one bracketed string, so a single failure message
        // shows all of them.
        assertEquals("[2026-12-01, 2027-03-30, 5万元, 1000元]", "[" + text(detail, R.id.date_1) + ", " + text(detail, R.id.date_2)
                + ", " + text(detail, R.id.value1) + ", " + text(detail, R.id.value2) + "]");
        assertEquals("债券及货币市场工具", text(detail, R.id.detail_two));
    }

    @Test
    public void unknownProductShowsNetworkError() throws Exception {
        // pid 9999 is unknown to the service, so the load fails.
        final MProductDetailTwoActivity detail = Robolectric.buildActivity(MProductDetailTwoActivity.class,
                new Intent().putExtra("pid", "9999")).setup().get();
        waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failure path must hide the loading indicator just as success does.
        assertEquals(View.GONE, detail.findViewById(R.id.loading_iv).getVisibility());
    }

    @Test
    public void calculatorGivesAmountTimesRateTimesDaysOver365() throws Exception {
        main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        openFirstRow(0);
        final MProductDetailOneActivity detail = next(main);
        // The calculator takes the rate shown in value2, so the test waits until it is filled
        // before opening the calculator.
        waitFor(() -> text(detail, R.id.value2).length() > 0);
        detail.findViewById(R.id.caculate_btn).performClick();
        MProductDetailCaculateActivity calculator = next(detail);
        calculator.findViewById(R.id.cal_btn).performClick();
        assertEquals("0.00", text(calculator, R.id.lastday_value)); // nothing typed yet
        ((android.widget.EditText) calculator.findViewById(R.id.et_1)).setText("10000");
        ((android.widget.EditText) calculator.findViewById(R.id.et_2)).setText("30");
        calculator.findViewById(R.id.cal_btn).performClick();
        // 10000 × 0.048 = 480, times 30 = 14400, divided by 365 = 39.452…, shown with two
        // decimals.
        assertEquals("39.45", text(calculator, R.id.lastday_value)); // 10000 * 4.8% * 30 / 365
        ((android.widget.EditText) calculator.findViewById(R.id.et_1)).setText(".");
        calculator.findViewById(R.id.cal_btn).performClick();
        assertEquals("39.45", text(calculator, R.id.lastday_value)); // no number: the result stays
        // aa closes only the calculator, leaving the detail screen that opened it alive.
        calculator.findViewById(R.id.aa).performClick();
        assertTrue(calculator.isFinishing());
        assertFalse(detail.isFinishing());
    }
}
