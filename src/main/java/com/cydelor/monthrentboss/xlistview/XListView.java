/*
 * A ListView that adds one header holding a pull-to-refresh row and one footer holding a load-more
 * row, and listens to its own scrolling. Drags at the top resize the header; letting go past the
 * content height starts a refresh and calls onRefresh. A footer tap, or stopping after an upward
 * scroll with the last position visible, calls onLoadMore when loading is enabled. Refreshing and
 * loading exclude each other, and only stopRefresh clears them, so the owner must call it after
 * either finishes.
 */
package com.cydelor.monthrentboss.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelor.monthrentboss.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部（下拉刷新行）是唯一的header，所以条目点击的position要减1；footer在数据之后。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新和加载更多的回调，id为setXListViewListener时传入的值
	 */
	public static interface IXListViewListener {
		public void onRefresh(int id);

		public void onLoadMore(int id);
	}

	// 下拉距离与头部增高的比例
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	/**
	 * Handed back in both callbacks so one listener can serve several lists.
	 */
	private int mId;
	/**
	 * -1 means no gesture is being tracked; the next event starts tracking from its own position.
	 */
	private float mLastY = -1;
	// 本次手势是否在向上拖动
	private boolean mPullUp = false;

	// 头部：容器的高度随下拉变化，内容高度为刷新时显示的高度
	private View mHeaderContainer;
	/**
	 * Its layout height is both the release threshold and the height held while refreshing.
	 */
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private boolean mEnablePullRefresh = true;
	/**
	 * Set on a release past the threshold; cleared only by stopRefresh.
	 */
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Off until setPullLoadEnable(true); the footer row starts hidden.
	 */
	private boolean mEnablePullLoad = false;
	/**
	 * Set by startLoadMore; cleared only by stopRefresh.
	 */
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The list is its own scroll listener so that onScrollStateChanged can trigger loading; a
		// later setOnScrollListener call would replace it.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：外层包一层，容器高度为0时不占位置
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// The container starts at height 0, so the header takes no space until pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		// The header is not selectable; being the only header, it shifts adapter positions by one.
		addHeaderView(header, null, false);

		// 底部：点击加载更多
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// GONE, so the footer takes no space until loading is enabled.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l, int id) {
		mListener = l;
		mId = id;
	}

	/**
	 * 停止刷新，同时结束正在进行的加载更多
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// The header collapses at once, with no animation.
			setHeaderHeight(0);
			setHeaderState(0);
		}
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights from upward drags are clamped to 0.
		mHeaderContainer.getLayoutParams().height = Math.max(height, 0);
		// Changing the LayoutParams height in place does not relayout by itself, so a layout pass
		// is requested.
		mHeaderContainer.requestLayout();
	}

	/**
	 * 头部状态：0下拉刷新，1松开刷新，2正在刷新
	 */
	private void setHeaderState(int state) {
		// State 1 turns the arrow 180 degrees; state 2 swaps the arrow for the progress bar.
		mHeaderArrow.setVisibility(2 == state ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(1 == state ? 180 : 0);
		mHeaderProgress.setVisibility(2 == state ? View.VISIBLE : View.INVISIBLE);
		if (0 == state) {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		} else if (1 == state) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Ignored while disabled, already loading or refreshing, so repeated taps or scroll stops
		// send onLoadMore only once.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			setFooterLoading(true);
			if (mListener != null) {
				mListener.onLoadMore(mId);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose DOWN this view never received.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A zero move keeps the previous direction.
			if (deltaY != 0) {
				mPullUp = deltaY < 0;
			}
			// 在顶部下拉（或头部已拉出）时改变头部高度；加载更多时不下拉刷新
			if (mEnablePullRefresh && !mPullRefreshing && !mPullLoading && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// Dragging is damped by 1.8: from height 0, a 180px drag down makes it 100px; from
				// 100, a 36px drag up makes it 80px.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderHeight() > mHeaderContent.getLayoutParams().height ? 1 : 0);
				// Keeps the list pinned to its top while the header grows.
				setSelection(0);
			}
			break;
		default:
			// Up, cancel and every other action end the gesture here.
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && !mPullLoading) {
				// 超过头部高度松开则刷新，否则收回
				if (getHeaderHeight() > mHeaderContent.getLayoutParams().height) {
					mPullRefreshing = true;
					// The header snaps to its content height while refreshing.
					setHeaderHeight(mHeaderContent.getLayoutParams().height);
					setHeaderState(2);
					if (mListener != null) {
						mListener.onRefresh(mId);
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 向上滑到底部停下时加载更多
		if (SCROLL_STATE_IDLE == scrollState && mPullUp && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	/**
	 * Nothing to do here; the interface requires the method.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
