/*
 * Builds a tab bar from caller-supplied views: setView stores a background layout and an array of
 * button views, and gives every button one shared click listener. On a click, that listener turns
 * the view's tag into an integer position, saves it as the current selection and passes it to the
 * registered ClickListener. The background drawable is loaded in the constructor and applied to
 * the background layout during setView, so clicks are reported only after setView has run.
 */
package dou.winscredit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import dou.winscredit.util.Resource;

public class DragButton extends LinearLayout {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	private int startLeft, startTop;
	private LinearLayout bg;
	private Drawable bgDrawable;
	private View[] layouts;
	private int orientation;
	private int select_width, select_height;
	private int current = 0;
	private ClickListener clickListener;
	private AnimationListener animationListener;

	public DragButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		bgDrawable = Resource.buttonImage(context, "tab_bottom.png");
		orientation = HORIZONTAL;
		// VERTICAL is 1, the same value as LinearLayout.VERTICAL, so children stack top to bottom;
		// the separate orientation field keeps its own HORIZONTAL value.
		this.setOrientation(VERTICAL);
	}

	/**
	 * 设置背景布局和各个选择按钮
	 * 
	 * @param bg
	 *            背景图
	 * @param layouts
	 *            选择按钮，tag 为其位置
	 */
	public void setView(LinearLayout bg, View[] layouts) {
		this.bg = bg;
		this.layouts = layouts;
		this.initUI(layouts);
	}

	/**
	 * Both layouts and bg must be non-null here, since each button and the background are used
	 * directly.
	 */
	private void initUI(View[] layouts) {
		for (int i = 0; i < layouts.length; i++) {
			
			layouts[i].setOnClickListener(onClickListener);
		}
		bg.setBackgroundDrawable(bgDrawable);
	}

	private OnClickListener onClickListener = new OnClickListener() {

		public void onClick(View v) {
			// The tag is turned into text and then parsed, so a tag of 2 or "2" both give position
			// 2; a null or non-numeric tag makes Integer.valueOf throw.
			if (current != Integer.valueOf(String.valueOf(v.getTag()))) {
				current = Integer.valueOf(String.valueOf(v.getTag()));
			}
			// The listener is told even when the clicked position equals the current one, so
			// tapping the selected tab reports it again.
			if (clickListener != null) {
				clickListener.onClick(current);
			}

		}
	};


	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}


	public static interface ClickListener {
		public void onClick(int position);

	}

	public static interface AnimationListener {
		public void onBegin(int position);

		public void onMoving(int position);

		public void onStop(int position);
	}
}
