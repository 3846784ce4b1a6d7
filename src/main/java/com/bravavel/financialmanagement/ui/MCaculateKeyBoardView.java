/*
 * A KeyboardView that acts as an in-app calculator keypad for one bound EditText; its layout is
 * chosen by screen orientation at construction. Key presses insert at the cursor, delete the
 * character before it, or, for key code 4896, call the OnCaculate callback, while text keys go
 * through onText. setEditText stops the system soft keyboard from appearing, and a click on the
 * field then shows this view and calls OnToggleKeyboard. The field, maxLength and both callbacks
 * must be set before use, because the key and click handlers call them directly.
 */
package com.bravavel.financialmanagement.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bravavel.financialmanagement.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MCaculateKeyBoardView extends KeyboardView {
	private Keyboard symbolsKeyboard;
	private EditText mEditText;
	private Context mContext;
	/**
	 * Mirrors the visibility set by show and hide; the click handlers use it so the keypad is
	 * shown and onToggle fires only while the keypad is hidden.
	 */
	private boolean bShowing = false;
	/**
	 * Upper bound on the field's length, where a negative value means unlimited. It starts at 0,
	 * which blocks all insertion until setMaxLength is called.
	 */
	private int maxLength;
	
	private OnToggleKeyboard onToggleKeyboard;
	private OnCaculate onCaculate;

	public interface OnToggleKeyboard{
		public void onToggle();
	}
	
	public interface OnCaculate{
		public void onCaculate();
	}

	public MCaculateKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public MCaculateKeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		int orientaion = getResources().getConfiguration().orientation;
		if (orientaion == Configuration.ORIENTATION_LANDSCAPE) {
			symbolsKeyboard = new Keyboard(getContext(), R.xml.symbols_land);
		} else {
			symbolsKeyboard = new Keyboard(getContext(), R.xml.symbols);
		}
		setKeyboard(symbolsKeyboard);

		this.setOnKeyboardActionListener(new OnKeyboardActionListener() {

			@Override
			public void swipeUp() {

			}

			@Override
			public void swipeRight() {

			}

			@Override
			public void swipeLeft() {

			}

			@Override
			public void swipeDown() {

			}

			@Override
			public void onText(CharSequence text) {
				// Inserts the whole text only if it fits: with maxLength 8 and 6 characters
				// present, "00" is inserted and "000" is dropped.
				if (null != mEditText) {
					if (maxLength < 0
							|| (mEditText.length() + text.length()) <= maxLength) {
						int cusor = mEditText.getSelectionStart();
						mEditText.getText().insert(cusor, text);
					}

				}
			}

			@Override
			public void onRelease(int primaryCode) {

			}

			@Override
			public void onPress(int primaryCode) {

			}

			@Override
			public void onKey(int primaryCode, int[] keyCodes) {

				Editable editable = mEditText.getText();
				int start = mEditText.getSelectionStart();
				// Delete removes the character just before the cursor; at position 0 nothing
				// changes.
				if (primaryCode == Keyboard.KEYCODE_DELETE) {
					if (editable != null && editable.length() > 0) {
						if (start > 0) {
							editable.delete(start - 1, start);
						}
					}
				} else if (primaryCode == 4896) {// 计算
					// Code 4896 is the keypad's compute key, and the OnCaculate listener does the
					// evaluation.
					onCaculate.onCaculate();
				} else {
					// Any other code is inserted at the cursor as the character with that code,
					// but only while the text is shorter than maxLength; at 8 of 8 the key is
					// ignored.
					if (editable.length() == maxLength) {

					} else if (maxLength < 0 || editable.length() < maxLength) {
						editable.insert(start,
								Character.toString((char) primaryCode));
					}

				}
			}
		});
	}

	public void setEditText(EditText editText) {
		mEditText = editText;

		// Up to API 10, setInputType(0) keeps the system keyboard from opening on focus, and the
		// long-click listener consumes long presses so no selection or paste menu appears.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			mEditText.setCursorVisible(true);
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();

			mEditText.setInputType(0);
			mEditText.setLongClickable(false);

			mEditText.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

			mEditText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mEditText.setInputType(0);
					// Only while the keypad is hidden is the system keyboard dismissed, the keypad
					// shown and onToggle called; clicks while it is visible do nothing more.
					if (!bShowing) {
						InputMethodManager imm = (InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
								0);
						show();
						onToggleKeyboard.onToggle();
					}
					
				}
			});
		} else {
			// On newer versions setShowSoftInputOnFocus(false) is looked up by reflection, so the
			// field keeps its cursor and input type while focus no longer opens the system
			// keyboard.
			try {
				Class<EditText> cls = EditText.class;
				Method setSoftInputShownOnFocus;
				setSoftInputShownOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(mEditText, false);
			} catch (Exception e) {
				// Where the method is missing, the click below still hides the system keyboard.
				e.printStackTrace();
			}

			    mEditText.setCursorVisible(true);
				mEditText.setFocusable(true);
				mEditText.setFocusableInTouchMode(true);
				mEditText.requestFocus();

				mEditText.setLongClickable(false);
				
				mEditText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
					    // Repeated on every click before the keypad is shown; any failure is only
					    // logged.
					    try {
					    	Class<EditText> cls = EditText.class;
							Method setSoftInputShownOnFocus = cls
									.getMethod("setShowSoftInputOnFocus",
											boolean.class);
							setSoftInputShownOnFocus.setAccessible(true);
							setSoftInputShownOnFocus.invoke(mEditText, false);
							
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						if (!bShowing) {
							
							InputMethodManager imm = (InputMethodManager) getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
									0);
							show();
							onToggleKeyboard.onToggle();
						}
						
					}
				});

		}

	}

	public void setMaxLength(int length) {
		maxLength = length;
	}

	/**
	 * GONE rather than INVISIBLE, so the keypad frees its layout space.
	 */
	public void hide() {
		bShowing = false;
		setVisibility(View.GONE);
	}

	public boolean isShowing() {
		return bShowing;
	}

	public void show() {
		bShowing = true;
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onDetachedFromWindow() {
		// Drops the reference to the field on detach so the view no longer holds the EditText;
		// onText then ignores text keys.
		mEditText = null;
		super.onDetachedFromWindow();
	}
	
	public void setOnCaculate(OnCaculate onCaculate){
		this.onCaculate = onCaculate;
	}
	
	public void setToggleKeyboard(OnToggleKeyboard onToggleKeyboard){
		this.onToggleKeyboard = onToggleKeyboard;
	}
	
}
