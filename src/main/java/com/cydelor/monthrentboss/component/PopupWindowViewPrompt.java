/*
 * Shows a full-screen confirmation popup with a title, a Cancel button and a Confirm button as
 * soon as it is constructed. Every tap closes it, and only Confirm calls the listener's
 * no-argument handler.
 */
package com.cydelor.monthrentboss.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydelor.monthrentboss.R;

/**
 * 
 * @menu 弹窗控件---------------移除抵押金弹窗
 *
 */
public class PopupWindowViewPrompt {
	public interface OnPopupWindowViewPromptListener{
		/**
		 * Called once for each Confirm tap, after the popup has been dismissed.
		 */
		public void handler();
	}
	private OnPopupWindowViewPromptListener mOnPopupWindowViewPromptListener;
	
	private View mView;
    private PopupWindow pop;
    private LinearLayout layoutPopBg = null;
    private Button btnCancel = null;
    private Button btnConfirm = null;
    private TextView tvPopTitle=null;
    private Context mContext;
    private View view;
    /**
     * Shown in tvPopTitle only when non-empty; otherwise the title text from the layout stays.
     */
    private String title;
    
    public PopupWindowViewPrompt(Context context,View view,String title,OnPopupWindowViewPromptListener mOnPopupWindowViewPromptListener) {
		mContext = context;
		this.view = view;
		this.title=title;
		this.mOnPopupWindowViewPromptListener=mOnPopupWindowViewPromptListener;
		initViews();
	}
    
    private void initViews(){
    	 mView = LayoutInflater.from(mContext).inflate(R.layout.pop_back_cash_pledge, null);
         
         layoutPopBg = (LinearLayout)mView.findViewById(R.id.layoutPopBg);
         btnCancel = (Button)mView.findViewById(R.id.btnCancel);
         btnConfirm = (Button)mView.findViewById(R.id.btnConfirm);
         tvPopTitle=(TextView)mView.findViewById(R.id.tvPopTitle);
         // A null or empty title leaves the layout's own text in place.
         if(!TextUtils.isEmpty(title)){
        	 tvPopTitle.setText(title);
         }
         layoutPopBg.setOnClickListener(listener);
         btnCancel.setOnClickListener(listener);
         btnConfirm.setOnClickListener(listener);
         
         showPopupWindow();
    }
	
	private void closePop() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
	}
	
	private void showPopupWindow() {
		closePop();
        pop = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        pop.setOutsideTouchable(true);
        // As with the other popups, the empty background drawable is what lets outside touches
        // take effect.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAtLocation(view,
                Gravity.CENTER, 0, 0);
	}
private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dismissed before the switch, so Cancel and background taps close the popup without
			// calling the listener.
			closePop();
			switch (v.getId()) {
			// Only the Confirm button's id reaches the listener; every other view id falls through
			// to the default branch.
			case R.id.btnConfirm:
							mOnPopupWindowViewPromptListener.handler();
						break;
			default:
				break;
			}
		}
	};	
    
}
