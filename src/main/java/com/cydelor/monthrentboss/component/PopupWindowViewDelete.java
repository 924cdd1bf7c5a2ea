/*
 * Shows a full-screen popup with review, delete and cancel choices as soon as it is constructed,
 * and reports the choice through a listener as an int flag. One click listener serves all four
 * views. Every tap closes the popup first, then REVIEW (1) or DELETE (2) is passed to the
 * listener; cancel and background taps only close it.
 */
package com.cydelor.monthrentboss.component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.cydelor.monthrentboss.R;

/**
 * 
 * @menu 弹窗控件---------------提示是否移除弹窗
 *
 */
public class PopupWindowViewDelete {
	public interface OnPopupWindowViewDeleteListener{
		/**
		 * flag is REVIEW or DELETE; this method is not called when the user cancels or taps the
		 * background.
		 */
		public void handler(int flag);
	}
	private OnPopupWindowViewDeleteListener mOnPopupWindowViewDeleteListener;
	
	private View mView;
    private PopupWindow pop;
    private LinearLayout layoutPopDelte = null;
    private Button btnReview = null;
    private Button btnDelete = null;
    private Button btnCancel = null;
    private Context mContext;
    private View view;
    
    /**
     * Flag values passed to the listener's handler method.
     */
    public static final int REVIEW=1;
    public static final int DELETE=2;
    
    public PopupWindowViewDelete(Context context,View view,OnPopupWindowViewDeleteListener mOnPopupWindowViewDeleteListener) {
		mContext = context;
		this.view = view;
		this.mOnPopupWindowViewDeleteListener=mOnPopupWindowViewDeleteListener;
		// The popup is shown immediately from the constructor.
		initViews();
	}
    
    private void initViews(){
    	 mView = LayoutInflater.from(mContext).inflate(R.layout.pop_delete_photo, null);
         
         layoutPopDelte = (LinearLayout)mView.findViewById(R.id.layoutPopDelte);
         btnReview = (Button)mView.findViewById(R.id.btnReview);
         btnDelete = (Button)mView.findViewById(R.id.btnDelete);
         btnCancel = (Button)mView.findViewById(R.id.btnCancel);
         
         layoutPopDelte.setOnClickListener(listener);
         btnReview.setOnClickListener(listener);
         btnDelete.setOnClickListener(listener);
         btnCancel.setOnClickListener(listener);
         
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
			// The popup is dismissed before the listener runs, whichever view was tapped.
			closePop();
			switch (v.getId()) {
			// The choice is decided by view id; layoutPopDelte and btnCancel fall through to the
			// default branch.
			case R.id.btnReview:
							mOnPopupWindowViewDeleteListener.handler(PopupWindowViewDelete.REVIEW);
						break;
			case R.id.btnDelete:
							mOnPopupWindowViewDeleteListener.handler(PopupWindowViewDelete.DELETE);
						break;
			default:
				break;
			}
		}
	};	
    
}
