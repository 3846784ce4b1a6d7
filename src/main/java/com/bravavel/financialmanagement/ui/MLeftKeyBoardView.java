/*
 * A KeyboardView whose layout depends on the orientation at construction and which edits a bound
 * EditText only through onText, the callback KeyboardView uses for keys that output text. onKey is
 * empty, so keys that report a single code have no effect here. Text is inserted at the cursor
 * only if the whole string fits within maxLength.
 */
package com.bravavel.financialmanagement.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bravavel.financialmanagement.R;

public class MLeftKeyBoardView extends KeyboardView {
	private Keyboard leftSymbolsKeyboard;

	private EditText mEditText;
	/**
	 * A negative value means unlimited, and the default of 0 blocks every insertion until
	 * setMaxLength is called. Example: a limit of 6 with 4 characters present accepts "00" and
	 * rejects "000".
	 */
	private int maxLength;

	public MLeftKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MLeftKeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		int orientaion = getResources().getConfiguration().orientation;
		if (orientaion == Configuration.ORIENTATION_LANDSCAPE) {
			leftSymbolsKeyboard = new Keyboard(getContext(), R.xml.left_symbos_land);
		} else {
			leftSymbolsKeyboard = new Keyboard(getContext(), R.xml.left_symbos);
		}
		setKeyboard(leftSymbolsKeyboard);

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
				// Text keys are ignored while no field is bound.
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
			}
		});
	}

	public void setEditText(EditText editText) {
		mEditText = editText;
	}

	public void setMaxLength(int length) {
		maxLength = length;
	}
}
