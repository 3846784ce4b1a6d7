/*
 * A dialog with an optional title and message and either one or two buttons, built from the
 * parallel btnNames and onClickListeners arrays given to the five-argument constructor. The layout
 * is set and filled in onCreate. A null title or content hides its view, and the number of
 * listeners picks the single-button or the two-button row.
 */
package com.bravavel.financialmanagement.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;

public class MCustomDialog extends Dialog {
    
    private String title;
    private String content;
    private String[] btnNames;
    private Button btnOne;
    private Button btnTwo;
    private Button btnSingle;
    
    private LinearLayout doubleBtn;
    
    /**
     * Parallel to btnNames: the listener at index i goes on the button labelled btnNames[i], so
     * btnNames must be at least as long as the entries that are used.
     */
    private View.OnClickListener[] onClickListeners;
    
    public MCustomDialog(Context context) {
        super(context);
    }

    public MCustomDialog(Context context, int theme) {
        super(context, theme);
    }
    
    /**
     * Uses R.style.dialog_theme. The other constructors leave every field null, which hides the
     * title, the content and all buttons.
     */
    public MCustomDialog(Context context, String title, String content,String[] btnNames,
            View.OnClickListener[] onClickListeners) {
        super(context, R.style.dialog_theme);
        this.title = title;
        this.content = content;
        this.onClickListeners = onClickListeners;
        this.btnNames = btnNames;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m_layout_custom_dialog);
        initializeView();
    }
    
    private void initializeView(){
        setCancelable(true);
        TextView title = (TextView) findViewById(R.id.dialog_title);
        TextView content = (TextView) findViewById(R.id.dialog_content);
        doubleBtn = (LinearLayout) findViewById(R.id.double_btn);
        btnOne = (Button) findViewById(R.id.dialog_btn_one);
        btnTwo = (Button) findViewById(R.id.dialog_btn_two);
        btnSingle = (Button) findViewById(R.id.single_btn);
        if(this.title != null){
            title.setText(this.title);
        }else{
            title.setVisibility(View.GONE);
        }
        
        if(this.content != null){
            content.setText(this.content);
        }else{
            content.setVisibility(View.GONE);
        }
        
        isOnlyOneButton();
    }
    
    /**
     * Two or more listeners show the pair of buttons using only entries 0 and 1, and exactly one
     * shows the single button. A non-null empty array also reaches the single-button branch and
     * reads index 0, so it must hold at least one entry.
     */
    private void isOnlyOneButton(){
        if(onClickListeners == null){
            // Built without buttons: none is shown.
            doubleBtn.setVisibility(View.GONE);
            btnSingle.setVisibility(View.GONE);
        }else if(onClickListeners.length > 1){
            doubleBtn.setVisibility(View.VISIBLE);
            btnSingle.setVisibility(View.GONE);
            
            btnOne.setOnClickListener(onClickListeners[0]);
            btnOne.setText(btnNames[0]);
            btnTwo.setOnClickListener(onClickListeners[1]);
            btnTwo.setText(btnNames[1]);
        }else{
            doubleBtn.setVisibility(View.GONE);
            btnSingle.setVisibility(View.VISIBLE);
            btnSingle.setText(btnNames[0]);
            btnSingle.setOnClickListener(onClickListeners[0]);
        }
    }
    
}
