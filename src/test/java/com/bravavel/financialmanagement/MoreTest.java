/*
 * Covers the More screen's four entries: version update, feedback, the agreement and about us.
 * more() reaches the More screen from the main screen, and open(...) taps one list item and
 * returns the screen it started. The update test also drives the download service by hand, because
 * Robolectric only records the service start. It then checks the finished notification and the
 * saved package.
 */
package com.bravavel.financialmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.bravavel.financialmanagement.entity.MUser;
import com.bravavel.financialmanagement.module.main.MMainActivity;
import com.bravavel.financialmanagement.module.more.MAboutUsActivity;
import com.bravavel.financialmanagement.module.more.MDisclaimerActivity;
import com.bravavel.financialmanagement.module.more.MFeedbackActivity;
import com.bravavel.financialmanagement.module.more.MMoreMainActivity;
import com.bravavel.financialmanagement.module.more.MMoreVersionUpdateActivity;
import com.bravavel.financialmanagement.module.more.MVersionDownLoadService;
import com.bravavel.financialmanagement.util.MSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The More screen's version update, feedback, usage agreement and about us. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends ServiceTestBase {

    /**
     * The query button on the main screen opens the More screen, which next(main) returns.
     */
    private MMoreMainActivity more() throws Exception {
        MMainActivity main = Robolectric.buildActivity(MMainActivity.class).setup().get();
        main.findViewById(R.id.query).performClick();
        return next(main);
    }

    /**
     * Clicks with the adapter's own view for that row, passing the row number as both position and
     * id. Rows 0 to 3 are update, feedback, agreement and about us.
     */
    private static <T extends android.app.Activity> T open(MMoreMainActivity more, int item) throws Exception {
        ListView list = (ListView) more.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return next(more);
    }

    @Test
    public void versionUpdateDownloadsThePackageAndNotifies() throws Exception {
        final MMoreVersionUpdateActivity update = open(more(), 0);
        waitForDialog("发现新版本，点击确定更新");
        // dialog_btn_one confirms the update, which finishes the update screen and requests the
        // download service.
        clickDialog(R.id.dialog_btn_one);
        assertTrue(update.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        // The start is only recorded, so the service is built from that intent and started by
        // hand.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(MVersionDownLoadService.class.getName(), download.getComponent().getClassName());
        MVersionDownLoadService service = Robolectric.buildService(MVersionDownLoadService.class, download).create().get();
        Message tick = new Message();
        tick.what = 1000; // the progress tick that onProgress starts, before the package has arrived
        // The tick is handled before any package exists and must not fail.
        service.obtainMsg(tick);
        service.onStartCommand(null, 0, 1); // a sticky restart hands in no intent
        // A second start with the real intent, under start id 2, begins the download.
        service.onStartCommand(download, 0, 2);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 is reused; it gains FLAG_AUTO_CANCEL only in its finished form, whose
        // view carries the install text.
        waitFor(() -> {
            Notification n = shadowOf(notifications).getNotification(0);
            return n != null && (n.flags & Notification.FLAG_AUTO_CANCEL) != 0;
        });
        Notification done = shadowOf(notifications).getNotification(0);
        assertTrue(texts(done.contentView.apply(app, null)).contains("下载成功，点击安装"));
        File sd = new File(android.os.Environment.getExternalStorageDirectory(), "muzhi/financial-1.1.apk");
        File mem = new File(app.getFilesDir(), "financial-1.1.apk");
        // The package goes to external storage when that is writable, otherwise to the app's files
        // directory, so either file counts.
        assertTrue((sd.exists() ? sd : mem).length() > 0);
    }

    @Test
    public void upToDateVersionIsSaidSo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the installed version set to 1.1, the check finds nothing newer and shows the
        // up-to-date dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        MMoreVersionUpdateActivity update = open(more(), 0);
        waitForDialog("当前已是最新版本");
        clickDialog(R.id.single_btn);
        assertTrue(update.isFinishing());
    }

    @Test
    public void feedbackCountsDownFrom140AndGoesOutWithTheUserId() throws Exception {
        MUser user = new MUser();
        user.setId("7");
        // The feedback request takes its user id from the session entry under "userInfo".
        MSessionManager.getInstance().getSession().put("userInfo", user);
        MFeedbackActivity feedback = open(more(), 1);
        EditText content = (EditText) feedback.findViewById(R.id.feedBackContent);
        content.setSelection(0);
        // The 141st insert is refused, so the length stops at 140 and the counter shows 0.
        for (int i = 0; i < 141; i++) { // typed one by one, the cursor at the end
            content.getText().insert(content.getSelectionStart(), "好");
        }
        assertEquals(140, content.length());
        assertEquals("0", text(feedback, R.id.word_count));
        // An empty text must be refused with a dialog, which is dismissed before the next send.
        content.setText("");
        feedback.findViewById(R.id.submit_btn).performClick();
        waitForDialog("留言内容不能为空");
        feedback.dismissCustomDialog();

        content.setText("很好用");
        // 140 minus the 3 characters typed leaves 137.
        assertEquals("137", text(feedback, R.id.word_count));
        feedback.findViewById(R.id.submit_btn).performClick();
        waitFor(() -> "感谢您的留言".equals(ShadowToast.getTextOfLatestToast()));
        // console() holds the service's output, where the sent text appears with user id 7.
        assertTrue(console().contains("[feedback from user 7] 很好用"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void agreementAndAboutUsShowTheirTexts() throws Exception {
        MMoreMainActivity more = more();
        // Both screens are opened from the same More screen, items 2 and 3.
        MDisclaimerActivity disclaimer = open(more, 2);
        assertTrue(text(disclaimer, R.id.content).contains("理财有风险,投资需谨慎。"));
        MAboutUsActivity about = open(more, 3);
        assertTrue(text(about, R.id.content).contains("拇指金融汇集互联网、P2P、基金、银行和信托五类理财产品的收益数据,"));
    }
}
