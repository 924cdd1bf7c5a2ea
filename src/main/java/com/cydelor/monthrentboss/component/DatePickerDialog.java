/*
 * Inflates the date_dialog layout and shows it in an AlertDialog as soon as it is constructed.
 * Confirm formats the picker's current values and passes them to the listener; cancel only closes.
 */
package com.cydelor.monthrentboss.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.cydelor.monthrentboss.R;

import java.util.Locale;

/**
 * 日期选择框，创建时即显示，确定后返回yyyy-MM-dd
 */
public class DatePickerDialog {

	public interface OnDateTimePickerDialogListener {
		public void handler(String date);
	}

	private OnDateTimePickerDialogListener mListener;
	private DatePicker datePicker = null;

	public DatePickerDialog(Context context, OnDateTimePickerDialogListener listener) {
		mListener = listener;
		View view = LayoutInflater.from(context).inflate(R.layout.date_dialog, null);
		// Kept as a field so the click handler reads the picker's values at the moment of the tap,
		// not at construction.
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		new AlertDialog.Builder(context).setView(view)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					// Locale.US keeps the digits ASCII whatever the device locale; the format pads
					// to four, two and two digits.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 月份从0开始
						String date = String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth());
						// Without a listener the formatted date is discarded.
						if (mListener != null) {
							mListener.handler(date);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
