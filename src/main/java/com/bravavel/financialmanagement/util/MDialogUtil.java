/*
 * Builds and shows dialogs and toasts for one Context. The system, tip and no-title create methods
 * share one dialog field. Each cancels the dialog still showing before replacing it, so only one
 * of them is on screen at a time, and each returns the new dialog unshown for the caller to pass
 * to show. showDialog and showToast post to the main looper, so they can be called from any
 * thread. createDialog is separate: it shows its MCustomDialog at once and does not track it.
 */
package com.bravavel.financialmanagement.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.bravavel.financialmanagement.ui.MCustomDialog;

public class MDialogUtil {
    //是上下文
    private Context context;
    //是生成一个创建器
    private AlertDialog.Builder builder;
    //显示的dialog
    private Dialog dialog;

    /**
     * 构造方法，通过外传数据参数
     *
     * @param context
     */
    public MDialogUtil(Context context) {
        // The context supplies the main looper for posted work, the parent for every dialog and
        // the target for toasts.
        this.context = context;
    }

    /**
     * create 系统提供的提醒框（提供两个按钮的那种）：
     * 此方法适合的场景是在一些页面需要进行提交操作，提交之前以达到提醒用户重要信息的作用
     * 支持自定义：标题、内容、确认、取消
     *
     * @param mTitle
     * @param mTextMessage
     * @param mPositiveButtonName  //左侧按钮名称且包含相应的点击事件
     * @param mNagetiveButtonName  //右侧按钮名称且包含相应的点击事件
     * @param mPositiveLsn
     * @param mNagetiveLsn
     * @return
     */
    public Dialog createSystemDialog(String mTitle, String mTextMessage, String mPositiveButtonName,
                                     String mNagetiveButtonName, DialogInterface.OnClickListener mPositiveLsn,
                                     DialogInterface.OnClickListener mNagetiveLsn) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
        this.dialog = this.builderSystemDialog(mTitle, mTextMessage, mPositiveButtonName, mNagetiveButtonName, mPositiveLsn, mNagetiveLsn).setMessage(mTextMessage).create();
        return this.dialog;
    }

    /**
     * create 快速的提示框(只有一个确定按钮的dialog)：
     * 此方法适合的场景是用于一些快速 友好的提示
     * 支持自定义：标题、提示语、确认按钮
     *
     * @param mTitle
     * @param mTextMessage
     * @param mNagetiveButtonName //右侧按钮名称且包含相应的点击事件
     * @param mNagetiveLsn
     * @return
     */
    public Dialog createTipDialog(String mTitle, String mTextMessage, String mNagetiveButtonName,
                                  DialogInterface.OnClickListener mNagetiveLsn) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
        this.dialog = this.builderTipDialog(mTitle, mTextMessage, mNagetiveButtonName, mNagetiveLsn).create();
        return this.dialog;
    }

    /**
     * 快速弹出友好提示框(不能作为一种 权限验证的信息哦)
     *
     * @param mTextMessage
     */
    public void showDialog(final String mTextMessage) {
        new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main thread. The single button gets a null listener, so clicking it
                // only closes the dialog.
                show(createTipDialog("温馨提示：", mTextMessage, "确定", null));
            }
        }.sendEmptyMessage(0);
    }

    public void showToast(final String text) {
        new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        }.sendEmptyMessage(0);
    }

    /**
     * 显示（自定义的dialog必须继承自Dialog）
     *
     * @param dialog
     */
    public void show(Dialog dialog) {
        try {
            // Any exception from show is discarded, so a dialog that cannot be shown fails
            // silently.
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 自定义dialog
     *
     * @param title
     * @param content
     * @return
     */
    public MCustomDialog createDialog(String title, String content, String[] btnNames, View.OnClickListener... onClickListener) {
        MCustomDialog addBankCardDialog = new MCustomDialog(context, title, content, btnNames, onClickListener);
        // Not cancelable by the back key or an outside touch, so the caller must close it, for
        // example through dismissDialog.
        addBankCardDialog.setCancelable(false);
        addBankCardDialog.show();
        return addBankCardDialog;
    }

    /**
     * Expects a non-null dialog; one that is already hidden is left alone.
     */
    public void dismissDialog(MCustomDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 内容部分我们用自定义布局
     *
     * @param layoutId
     * @return
     */
    public Dialog createCustomDialogNoTitle(int layoutId) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
        this.dialog = new Dialog(this.context);
        // Android requires window features to be requested before content is set, so this call
        // must stay before setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(layoutId);
        return this.dialog;
    }

    /**
     * 我们自己的dialog就不放View了
     *
     * @return
     */
    private AlertDialog.Builder builderSystemDialog(String mTitle, String mTextMessage, String mPositiveButtonName,
                                                    String mNagetiveButtonName, DialogInterface.OnClickListener mPositiveLsn,
                                                    DialogInterface.OnClickListener mNagetiveLsn) {
        //创建一个builder
        this.builder = new AlertDialog.Builder(this.context);
        //注意： 当调用setTitle()或setIcon()时，不能再调用setCustomTitle()，只能选其一。
        //添加title
        if (mTitle != null) {
            // A null title or message is skipped, so the builder leaves that part out.
            this.builder.setTitle(mTitle);
        }
        //添加内容
        if (mTextMessage != null) {
            this.builder.setMessage(mTextMessage);
        }
        //添加左侧按钮以及其触发方法（点击事件，类似于按钮的onclick）
        this.builder.setPositiveButton(mPositiveButtonName, mPositiveLsn);
        //添加右侧按钮以及其触发方法（点击事件，类似于按钮的onclick）
        this.builder.setNegativeButton(mNagetiveButtonName, mNagetiveLsn);
        //返回创建的Builder
        return this.builder;
    }

    private AlertDialog.Builder builderTipDialog(String mTitle, String mTextMessage, String mNagetiveButtonName,
                                                 DialogInterface.OnClickListener mNagetiveLsn) {
        // A fresh builder is made on every call, so no settings carry over from an earlier dialog.
        this.builder = new AlertDialog.Builder(this.context);
        //注意： 当调用setTitle()或setIcon()时，不能再调用setCustomTitle()，只能选其一。
        //添加title
        if (mTitle != null) {
            this.builder.setTitle(mTitle);
        }
        //添加内容
        if (mTextMessage != null) {
            this.builder.setMessage(mTextMessage);
        }
        //添加右侧按钮以及其触发方法（点击事件，类似于按钮的onclick）
        this.builder.setNegativeButton(mNagetiveButtonName, mNagetiveLsn);

        // Only the negative button is set, so a tip dialog has a single button.
        return this.builder;
    }
}
