/*
 * Shows a three-step progress hint made of three text labels. The constructor inflates the step
 * layout into this view and looks up the labels. setType then writes the label texts for one of
 * three flows, and setCurrentStep colors one label green and the rest grey. The two setters change
 * different properties, so they can be called in any order and repeatedly.
 */
package com.bravavel.financialmanagement.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;

public class MOpenAccountHint extends LinearLayout {
    private TextView tv_step1;
    private TextView tv_step2;
    private TextView tv_step3;
    final int COLOR_GREEN=0xff0dba8f;
    final int COLOR_GREY=0xff888888;

    public enum Step{
        step1,
        step2,
        step3
    }

    public enum  Type{
        openAccount,
        forgetPassword,
        addBankCard
    }

    public MOpenAccountHint(Context context,AttributeSet attrs){
        super(context,attrs);

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout, which is why the
        // findViewById calls below can find the three labels.
        inflater.inflate(R.layout.ui_openaccount_stephint,this);

        tv_step1=(TextView)this.findViewById(R.id.tv_openacc_step1);
        tv_step2=(TextView)this.findViewById(R.id.tv_openacc_step2);
        tv_step3=(TextView)this.findViewById(R.id.tv_openacc_step3);
    }

    /**
     * Only changes the label texts; the colors are left to setCurrentStep.
     */
    public void setType(Type type){
        switch(type){
            case openAccount:
                tv_step1.setText("1 填写个人信息");
                tv_step2.setText("2 关联银行卡");
                tv_step3.setText("3 开户完成");
                break;
            case forgetPassword:
                tv_step1.setText("1 验证个人信息");
                tv_step2.setText("2 设置新密码");
                tv_step3.setText("3 重新登录");
                break;
            case addBankCard:
                tv_step1.setText("1 选择发卡银行");
                tv_step2.setText("2 关联银行卡");
                tv_step3.setText("3 添加完成");

        }

    }

    //当前步骤显示为绿色，其余为灰色
    public void setCurrentStep(Step step){
        // All three labels are reset to grey first, so after any sequence of calls exactly one
        // label is green.
        tv_step1.setTextColor(COLOR_GREY);
        tv_step2.setTextColor(COLOR_GREY);
        tv_step3.setTextColor(COLOR_GREY);
        switch (step) {
            case step1:
                tv_step1.setTextColor(COLOR_GREEN);
                break;
            case step2:
                tv_step2.setTextColor(COLOR_GREEN);
                break;
            case step3:
                tv_step3.setTextColor(COLOR_GREEN);
                break;
        }
    }

}
