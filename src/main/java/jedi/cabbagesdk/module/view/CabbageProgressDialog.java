/*
 * Shows a loading message in a dialog that the user cannot dismiss. Its style, layout and view id
 * are looked up by name at runtime. showDialog calls show() before setting the text because show()
 * runs onCreate the first time, and the message view only exists after that.
 */
package jedi.cabbagesdk.module.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jedi.cabbagesdk.module.util.CabbageResFinder;

public class CabbageProgressDialog extends Dialog {

	protected Context mContext;
	private TextView progress_msg;
	private View layout;

	public CabbageProgressDialog(Context context, AttributeSet attrs) {
		// The attrs argument is ignored; the theme comes from the named style resource.
		super(context, CabbageResFinder.getId(context, "style","cbg_sdk_dialog"));
		this.mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = View.inflate(this.mContext, CabbageResFinder.getId(this.mContext, "layout","huchi_sdk_progress_dialog"), null);
		setCancelable(false);
		this.setContentView(layout);
		// Stays null until onCreate runs, so setting text before the first show() would fail.
		progress_msg = findViewById(CabbageResFinder.getId(this.mContext, "id","mango_sdk_progress_msg"));
	}
	
	/**
	 * Left empty so the Back key never closes the dialog; setCancelable(false) in onCreate adds to
	 * this.
	 */
	@Override
	public void onBackPressed() {}

	public void showDialog(String text) {
		try {
			this.show();
			progress_msg.setText(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeDialog() {
		this.cancel();
	}

}
