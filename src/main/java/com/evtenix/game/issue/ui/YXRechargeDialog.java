/*
 * Shows a full-screen dialog built from one layout, with a title and content or content only, that
 * closes on a tap outside or on its own view. The last dialog is kept in mDialog so dimiss can
 * close it from outside.
 */
package com.evtenix.game.issue.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evtenix.game.issue.util.YXUtil;

public class YXRechargeDialog {
	/**
	 * Holds only the latest dialog; a second showDialog replaces the reference without closing the
	 * first.
	 */
	private Dialog mDialog;

	public void showDialog(Context context, String title, String content) {
		final View v = YXUtil.getLayout(context,
				"yx_recharge_resume_dialog");
		mDialog = new Dialog(context, YXUtil.getStyle(context,
				"yx_FullScreenDialog"));
		mDialog.setCanceledOnTouchOutside(true);
		final TextView tv = (TextView) YXUtil.getView(context,
				"yx_recharge_resume_dialog_title", v);
		tv.setText(title);
		final TextView ctv = (TextView) YXUtil.getView(context,
				"yx_recharge_resume_dialog_content", v);
		ctv.setText(content);
		v.requestFocus();
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the reference so a later dimiss does nothing.
				mDialog.dismiss();
				mDialog = null;
			}
		});

		mDialog.setContentView(v);
		mDialog.show();
	}

	/**
	 * Sets no title, so the title view keeps whatever text the layout gives it.
	 */
	public void showDialog(Context context, String content) {
		final View v = YXUtil.getLayout(context,
				"yx_recharge_resume_dialog");
		mDialog = new Dialog(context, YXUtil.getStyle(context,
				"yx_FullScreenDialog"));
		mDialog.setCanceledOnTouchOutside(true);
		final TextView ctv = (TextView) YXUtil.getView(context,
				"yx_recharge_resume_dialog_content", v);
		ctv.setText(content);
		v.requestFocus();
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mDialog = null;
			}
		});

		mDialog.setContentView(v);
		mDialog.show();
	}
	
	/**
	 * Does nothing when no dialog is open or it was already closed by a tap.
	 */
	public void dimiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
