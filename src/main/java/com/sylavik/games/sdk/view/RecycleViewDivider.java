/*
 * Draws dividers for RecyclerView children from either a Drawable (the theme's listDivider or a
 * given resource) or a solid Paint color. getItemOffsets reserves the gap, and onDraw paints bars
 * into it beneath the items. VERTICAL orientation puts a vertical bar to the right of each child.
 * The other orientation puts a bar under each child, plus one along the parent's top padding edge.
 * drawHalf limits the under-child bars to the first half of the children.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * RecyclerView 的分割线
 */

public class RecycleViewDivider extends RecyclerView.ItemDecoration {

	/**
	 * Theme attribute read by the default constructor to fetch the platform list divider.
	 */
	private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

	/**
	 * Set by the two drawable constructors; paint is set by the two color constructors. The draw
	 * methods null-check both, so whichever one was set is used.
	 */
	private Drawable divider;

	private int orientation;

	private Paint paint;

	/**
	 * Only honoured in HORIZONTAL orientation; the color constructors ignore the argument
	 * otherwise.
	 */
	private boolean drawHalf = false;

	/**
	 * The theme constructor keeps this 1-pixel default rather than reading the drawable's own
	 * size.
	 */
	private int dividerSize = 1;

	/**
	 * Only the vertical drawing uses it, inset from each child's top and bottom.
	 */
	private int padding = 0;

	/**
	 * Default divider will be used
	 */
	public RecycleViewDivider(Context context, int orientation) {
		// Only this constructor checks orientation; any value other than VERTICAL or HORIZONTAL
		// throws.
		if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
			throw new IllegalArgumentException("请输入正确的参数！");
		}
		this.orientation = orientation;

		final TypedArray array = context.obtainStyledAttributes(ATTRS);
		divider = array.getDrawable(0);
		array.recycle();
	}

	/**
	 * Custom divider will be used
	 */
	public RecycleViewDivider(Context context, int orientation, int drawableId) {
		this.orientation = orientation;
		divider = ContextCompat.getDrawable(context, drawableId);
		// Thickness comes from the drawable's intrinsic height and is used as the bar width in
		// VERTICAL orientation as well.
		dividerSize = divider.getIntrinsicHeight();

	}

	public RecycleViewDivider(Context context, int orientation, int dividerSize, @ColorInt int dividerColor, boolean drawHalf) {
		this.orientation = orientation;
		this.dividerSize = dividerSize;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.FILL);
		if (orientation == LinearLayoutManager.HORIZONTAL) {
			this.drawHalf = drawHalf;
		}
	}

	public RecycleViewDivider(Context context, int orientation, int dividerSize, @ColorInt int dividerColor, int padding, boolean drawHalf) {
		this.orientation = orientation;
		this.dividerSize = dividerSize;
		this.padding = padding;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(dividerColor);
		paint.setStyle(Paint.Style.FILL);
		if (orientation == LinearLayoutManager.HORIZONTAL) {
			this.drawHalf = drawHalf;
		}
	}

	//垂直
	private void drawVerticalDivider(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop() ;
		final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// Example: a child with right 300, rightMargin 0, top 0 and bottom 100, with
			// dividerSize 2 and padding 10, gets a bar at (300, 10)–(302, 90).
			final int left = child.getRight() + params.rightMargin;
			final int right = left + dividerSize;
			int top1 = child.getTop() + padding;
			int buttom = child.getBottom() - padding;
			if (divider != null) {
				divider.setBounds(left, top1, right, buttom);
				divider.draw(c);
			}

			if (paint != null) {
				c.drawRect(left, top1, right, buttom, paint);
			}
		}
	}

	//水平
	private void drawHorizontalDivider(Canvas c, RecyclerView parent) {
		int left = parent.getPaddingLeft();
		int right = parent.getMeasuredWidth() - parent.getPaddingRight() ;
		int top = parent.getPaddingTop();

		int childCount = parent.getChildCount();

		// This first bar sits at the parent's top padding across the full inner width, above the
		// first child, whatever the children's positions.
		if (divider != null) {
			divider.setBounds(left, top, right, top + dividerSize);
			divider.draw(c);
		}

		if (paint != null) {
			c.drawRect(left, top, right, top + dividerSize, paint);
		}


		if (drawHalf) {
			// Integer division: 7 attached children give bars under only the first 3.
			childCount /= 2;
		}
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Each bar starts just below the child's bottom margin, inside the gap reserved by
			// getItemOffsets.
			final int top1 = child.getBottom() + params.bottomMargin;
			final int bottom = top1 + dividerSize;
			if (divider != null) {
				divider.setBounds(left, top1, right, bottom);
				divider.draw(c);
			}

			if (paint != null) {
				c.drawRect(left, top1, right, bottom, paint);
			}
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Reserves dividerSize where the bars are drawn: to the right of every item for VERTICAL,
		// below it otherwise.
		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, dividerSize, 0);
		} else {
			outRect.set(0, 0, 0, dividerSize);
		}
	}


	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// ItemDecoration.onDraw paints before the children, so any part of a bar overlapping an
		// item is covered by it.
		super.onDraw(c, parent, state);

		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVerticalDivider(c, parent);
		} else {
			drawHorizontalDivider(c, parent);
		}
	}
}
