package com.bravavel.financialmanagement;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavel.financialmanagement.module.main.MMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServiceTestBase {

    @Test
    public void startShowsTitleTabsAndInternetList() throws Exception {
        final MMainActivity main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        assertEquals("拇指金融", ((TextView) main.findViewById(R.id.titleName)).getText().toString());
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.product_expand_list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 3);
        System.out.println(list.getAdapter().getCount());
    }
}
