/*
 * Shows a full-screen numeric keypad for entering a six-digit payment password. Each digit tap
 * appends to pwd and the delete area removes the last digit. After every change, addPwd redraws
 * six boxes, putting an image span in each filled position. When the sixth digit arrives, the
 * listener receives the whole string and the popup closes; the cancel area closes it without
 * calling the listener. The constructor builds the image span before it inflates the views and
 * shows the popup, because addPwd relies on that span.
 */
package com.cydelor.monthrentboss.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydelor.monthrentboss.R;

/**
 * 
 * @menu 弹窗控件---------------支付
 * 
 */
public class PopupWindowViewPay {
	public interface OnPayListener {
		/**
		 * pwd is exactly six characters, each a digit from 0 to 9, in the order they were tapped.
		 */
		public void handler(String pwd);
	}

	private OnPayListener onPayListener;
	// 关闭支付框
	private LinearLayout layoutCancel;
	// 输入密码显示框
	private TextView tvPwdOne, tvPwdTwo, tvPwdThree, tvPwdFour, tvPwdFive,
			tvPwdSix;
	// 删除最后一位密码
	private LinearLayout layoutDel;

	private TextView tvOne, tvTwo, tvThree, tvFour, tvFive, tvSix, tvSeven,
			tvEight, tvNine, tvZero;
	private PopupWindow pop;
	private Context context;
	private View view;
	private View layout;
	/**
	 * Digits entered so far; setPwd makes it longer and backPwd makes it shorter.
	 */
	private String pwd = "";
	/**
	 * One SpannableString instance is set on every filled box.
	 */
	private SpannableString spanString;

	public PopupWindowViewPay(Context context, View layout,
			OnPayListener onPayListener) {
		this.context = context;
		this.layout = layout;
		this.onPayListener = onPayListener;
		setPwdImage();
		initViews();
		showPop();
	}

	private void setPwdImage() {
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_pay_pwd);
		ImageSpan imgSpan = new ImageSpan(context, b);
		// The four characters of "icon" are covered by the image span from index 0 to 4, so a box
		// shows the image and not the text.
		spanString = new SpannableString("icon");
		spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	}

	private void initViews() {
		// Inflated once; showPop places this same view in a new PopupWindow.
		view = LayoutInflater.from(context).inflate(R.layout.pop_tixian, null);

		layoutCancel = (LinearLayout) view.findViewById(R.id.layoutCancel);
		tvPwdOne = (TextView) view.findViewById(R.id.tvPwdOne);
		tvPwdTwo = (TextView) view.findViewById(R.id.tvPwdTwo);
		tvPwdThree = (TextView) view.findViewById(R.id.tvPwdThree);
		tvPwdFour = (TextView) view.findViewById(R.id.tvPwdFour);
		tvPwdFive = (TextView) view.findViewById(R.id.tvPwdFive);
		tvPwdSix = (TextView) view.findViewById(R.id.tvPwdSix);

		tvOne = (TextView) view.findViewById(R.id.tvOne);
		tvTwo = (TextView) view.findViewById(R.id.tvTwo);
		tvThree = (TextView) view.findViewById(R.id.tvThree);
		tvFour = (TextView) view.findViewById(R.id.tvFour);
		tvFive = (TextView) view.findViewById(R.id.tvFive);
		tvSix = (TextView) view.findViewById(R.id.tvSix);
		tvSeven = (TextView) view.findViewById(R.id.tvSeven);
		tvEight = (TextView) view.findViewById(R.id.tvEight);
		tvNine = (TextView) view.findViewById(R.id.tvNine);
		tvZero = (TextView) view.findViewById(R.id.tvZero);
		layoutDel=(LinearLayout)view.findViewById(R.id.layoutDel);

		// A single listener serves the cancel area, all ten digit keys and the delete area, and
		// tells them apart by view id.
		layoutCancel.setOnClickListener(listener);
		tvOne.setOnClickListener(listener);
		tvTwo.setOnClickListener(listener);
		tvThree.setOnClickListener(listener);
		tvFour.setOnClickListener(listener);
		tvFive.setOnClickListener(listener);
		tvSix.setOnClickListener(listener);
		tvSeven.setOnClickListener(listener);
		tvEight.setOnClickListener(listener);
		tvNine.setOnClickListener(listener);
		tvZero.setOnClickListener(listener);
		layoutDel.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutCancel:
				closePop();
				break;
			case R.id.tvOne:
				setPwd("1");
				break;
			case R.id.tvTwo:
				setPwd("2");
				break;
			case R.id.tvThree:
				setPwd("3");
				break;
			case R.id.tvFour:
				setPwd("4");
				break;
			case R.id.tvFive:
				setPwd("5");
				break;
			case R.id.tvSix:
				setPwd("6");
				break;
			case R.id.tvSeven:
				setPwd("7");
				break;
			case R.id.tvEight:
				setPwd("8");
				break;
			case R.id.tvNine:
				setPwd("9");
				break;
			case R.id.tvZero:
				setPwd("0");
				break;
			case R.id.layoutDel:
				backPwd();
				break;
			default:
				break;
			}
		}
	};

	private void closePop() {
		if (pop != null) {
			pop.dismiss();
		}
	}

	private void showPop() {
		closePop();
		// Created focusable and full size, and centred over the anchor's window.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Appends the digit, then redraws the boxes for the new length.
	 */
	private void setPwd(String str) {
		pwd += str;
		addPwd();
	}

	/**
	 * For length n, box n is filled and every box after it is cleared; boxes before n keep what
	 * they showed. For example, after "12" and a delete, the length-1 branch fills box one and
	 * clears boxes two to six. A length above six matches no branch.
	 */
	private void addPwd() {
		if (TextUtils.isEmpty(pwd)) {
			tvPwdOne.setText("");
			tvPwdTwo.setText("");
			tvPwdThree.setText("");
			tvPwdFour.setText("");
			tvPwdFive.setText("");
			tvPwdSix.setText("");
		} else if (pwd.length() == 1) {
			tvPwdOne.setText(spanString);
			tvPwdTwo.setText("");
			tvPwdThree.setText("");
			tvPwdFour.setText("");
			tvPwdFive.setText("");
			tvPwdSix.setText("");
		} else if (pwd.length() == 2) {
			tvPwdTwo.setText(spanString);
			tvPwdThree.setText("");
			tvPwdFour.setText("");
			tvPwdFive.setText("");
			tvPwdSix.setText("");
		} else if (pwd.length() == 3) {
			tvPwdThree.setText(spanString);
			tvPwdFour.setText("");
			tvPwdFive.setText("");
			tvPwdSix.setText("");
		} else if (pwd.length() == 4) {
			tvPwdFour.setText(spanString);
			tvPwdFive.setText("");
			tvPwdSix.setText("");
		} else if (pwd.length() == 5) {
			tvPwdFive.setText(spanString);
			tvPwdSix.setText("");
		} else if (pwd.length() == 6) {
			tvPwdSix.setText(spanString);
			// The listener is called with all six digits before the popup is dismissed.
			onPayListener.handler(pwd);
			closePop();
		}
	}

	/**
	 * Does nothing when pwd is empty. Otherwise it drops the last digit and redraws; for example,
	 * "123" becomes "12" and box three is cleared.
	 */
	private void backPwd() {
		if (!TextUtils.isEmpty(pwd)) {
			if (pwd.length() == 1) {
				pwd = "";
			} else {
				pwd = pwd.substring(0, pwd.length() - 1);
			}
			addPwd();
		}
	}

}
