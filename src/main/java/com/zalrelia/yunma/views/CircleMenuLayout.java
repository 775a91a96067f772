/*
 * Places items on a circle round the middle of the right edge, each at an angle, and turns the
 * circle under touch. mStartAngle is the angle of item 0, and each further item sits 360 divided
 * by the item count further round. onLayout turns the angles into positions, a drag changes
 * mStartAngle by the change in the finger's angle, and settle snaps it so that one item sits at
 * 180 degrees. Touches go to children until the finger moves past the touch slop, after which this
 * view takes them.
 */
package com.zalrelia.yunma.views;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelia.yunma.R;

/**
 * Half-wheel menu on the right edge of the screen. The wheel's centre is the middle of the
 * right edge, where the child new_home_circle_menu_item_center sits; the items stand evenly round
 * it and the selected one faces left. Dragging turns the wheel; on release it settles on the item
 * nearest the left and calls OnScrollListener.scrollFinish. A tap on an item calls itemClick,
 * on the centre itemCenterClick.
 */
public class CircleMenuLayout extends ViewGroup {

	public interface OnScrollListener {
		void scrollFinish(int selectedItem, List<ImageView> itemImages, List<TextView> itemTexts);
	}

	public interface OnMenuItemClickListener {
		void itemClick(View view, int position);

		void itemCenterClick(View view);
	}

	/**
	 * 180 degrees points left from the centre, because angles run from the positive x axis with y
	 * growing downward.
	 */
	private static final double SELECTED_ANGLE = 180;

	private final List<View> mItems = new ArrayList<View>();
	private final List<ImageView> mItemImages = new ArrayList<ImageView>();
	private final List<TextView> mItemTexts = new ArrayList<TextView>();
	/**
	 * Angle of item 0 in degrees. Further items follow clockwise on screen.
	 */
	private double mStartAngle = SELECTED_ANGLE;
	/**
	 * Index that faced left after the last settle. It starts at 0 because mStartAngle starts at
	 * 180.
	 */
	private int mSelectedItem = 0;
	private OnScrollListener mOnScrollListener;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private final int mTouchSlop;
	private float mDownX, mDownY, mLastX, mLastY;

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** One item per icon, its text from the string id at the same index. */
	public void setMenuItemIconsAndTexts(int[] iconResIds, int[] textResIds) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < iconResIds.length; i++) {
			final int position = i;
			View item = inflater.inflate(R.layout.circle_menu_item, this, false);
			ImageView image = (ImageView) item.findViewById(R.id.id_circle_menu_item_image);
			TextView text = (TextView) item.findViewById(R.id.id_circle_menu_item_text);
			image.setImageResource(iconResIds[i]);
			text.setText(textResIds[i]);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.itemClick(v, position);
					}
				}
			});
			mItems.add(item);
			mItemImages.add(image);
			mItemTexts.add(text);
			addView(item);
		}
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
		// The centre child must already be attached when this is called, or it gets no click
		// listener.
		View center = findViewById(R.id.new_home_circle_menu_item_center);
		if (center != null) {
			center.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.itemCenterClick(v);
					}
				}
			});
		}
	}

	private double itemAngle() {
		// Four items sit 90 degrees apart. With no items the step is 0, so layout never divides by
		// zero.
		return mItems.isEmpty() ? 0 : 360.0 / mItems.size();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Items are a quarter of the width square, and every other child, such as the centre, is a
		// third.
		int itemSize = width / 4;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int size = mItems.contains(child) ? itemSize : width / 3;
			child.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// The centre is the right edge itself, so items on the right half of the circle are placed
		// beyond the view's bounds.
		int centerX = width;
		int centerY = (b - t) / 2;
		// The radius is 72% of the smaller of the width and half the height; a 400 by 1000 view
		// gives 288.
		double radius = Math.min(width, (b - t) / 2) * 0.72;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int index = mItems.indexOf(child);
			if (index < 0) {
				// Non-item children sit with their right edge on the centre point, centred
				// vertically.
				child.layout(centerX - cw, centerY - ch / 2, centerX, centerY + ch / 2);
				continue;
			}
			// With 4 items and a start of 180, item 1 sits at 270, straight up, because sin(270)
			// is -1.
			double angle = Math.toRadians(mStartAngle + index * itemAngle());
			int x = (int) (centerX + radius * Math.cos(angle));
			int y = (int) (centerY + radius * Math.sin(angle));
			child.layout(x - cw / 2, y - ch / 2, x + cw / 2, y + ch / 2);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = mLastY = ev.getY();
				return false;
			case MotionEvent.ACTION_MOVE:
				// The view intercepts only once the finger is farther than the slop from the down
				// point, so taps still reach an item's click listener.
				return Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true for the down event keeps the rest of the gesture coming to this
				// view when no child took it.
				mDownX = mLastX = x;
				mDownY = mLastY = y;
				return true;
			case MotionEvent.ACTION_MOVE:
				// Adding the change in finger angle makes the wheel follow the finger. Crossing
				// the left, where atan2 jumps between 180 and -180, adds a 360-degree jump, which
				// moves no item.
				mStartAngle += angleOf(x, y) - angleOf(mLastX, mLastY);
				mLastX = x;
				mLastY = y;
				requestLayout();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				settle();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	/** Angle in degrees of a point round the wheel's centre. */
	private double angleOf(float x, float y) {
		// Angles are measured from the middle of the right edge, the same centre onLayout uses.
		return Math.toDegrees(Math.atan2(y - getHeight() / 2.0, x - getWidth()));
	}

	/** Turns the wheel so that the item nearest the left faces it, then reports it. */
	private void settle() {
		if (mItems.isEmpty()) {
			return;
		}
		int count = mItems.size();
		// Counts the whole steps needed to bring an item to 180, rounded to the nearest. With 4
		// items and a start of 100, (180-100)/90 is about 0.89, which rounds to 1, so item 1 is
		// selected and the start becomes 90.
		long steps = Math.round((SELECTED_ANGLE - mStartAngle) / itemAngle());
		// The double modulo maps negative step counts into 0 to count-1; with 4 items, -1 gives 3.
		mSelectedItem = (int) (((steps % count) + count) % count);
		// Rebuilding the start from the index drops the whole turns built up while dragging,
		// keeping it above -180 and at most 180.
		mStartAngle = SELECTED_ANGLE - mSelectedItem * itemAngle();
		requestLayout();
		if (mOnScrollListener != null) {
			mOnScrollListener.scrollFinish(mSelectedItem, mItemImages, mItemTexts);
		}
	}
}
