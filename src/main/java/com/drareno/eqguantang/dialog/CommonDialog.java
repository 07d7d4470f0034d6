package com.drareno.eqguantang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A Dialog in the given style whose content is the given layout. The caller fills in and wires
 * up the views in DialogContentListener.contentExecute, which is called with the inflated view
 * when the dialog is created (on its first show).
 */
public class CommonDialog extends Dialog {
	private View mContentView;
	private DialogContentListener mDialogContentListener;

	public CommonDialog(Context context, int layoutId, int styleId) {
		super(context, styleId);
		mContentView = LayoutInflater.from(context).inflate(layoutId, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mContentView);
		if (mDialogContentListener != null) {
			mDialogContentListener.contentExecute(mContentView, this, new Object[0]);
		}
	}

	public void setDialogContentListener(DialogContentListener listener) {
		mDialogContentListener = listener;
	}

	/**
	 * 设置对话框内容
	 */
	public interface DialogContentListener {
		/**
		 * @param view    the inflated layout
		 * @param dialog  this dialog
		 * @param objects no extra objects are passed: always empty
		 */
		void contentExecute(View view, Dialog dialog, Object[] objects);
	}
}
