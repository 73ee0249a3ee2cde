/*
 * Builds one list row entirely in code: a RelativeLayout holding three LinearLayout columns, with
 * the icon on the left, an install/progress/uninstall stack on the right, and the text column
 * filling the space between them. All constructors lead to init, which creates every child view,
 * gives it a fixed id and adds it with layout rules. The middle column's RIGHT_OF and LEFT_OF
 * rules point at the ids of the side columns. Image files are loaded from assets through
 * buttonImage.
 */
package dou.winscredit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dou.winscredit.util.Resource;

/**
 * The ids are fixed and distinct, 1000s for the column layouts and 2000s for leaf views, so that
 * RelativeLayout rules can name a sibling by id.
 */
public class ListItemView extends RelativeLayout {
	public static final String TAG = "ListItemView";
	public static final int LINEAR_ICON = 1000;
	public static final int LINEAR_CONTENT = 1001;
	public static final int LINEAR_INSTALL_CREDIT = 1002;
	public static final int IMAGE_ICON = 2001;
	public static final int TEXT_NAME = 2002;
	public static final int TEXT_CONTENT = 2003;
	public static final int TEXT_INSTALL_CREDIT = 2004;
	public static final int BTN_INSTALL = 2006;
	public static final int BTN_UNINSTALL = 2007;
	public static final int PROGRESSBAR=2008;
	private LinearLayout linear_icon;// 左侧图片
	private LinearLayout linear_content;// 中间区域的布局
	private LinearLayout linear_install_credit;// 右侧安装按钮
	private ImageView image_icon;// 应用图标
	public TextView getTextName() {
		return text_name;
	}

	private TextView text_name;// 应用名称
	private TextView text_content;// 应用内容
	private TextView text_install_credit;// 安装后奖励积分
	private Button btn_install;// 安装下载按钮
	private Button btn_uninstall;// 卸载按钮
	private ProgressBar progressBar;// 进度条

	public ListItemView(Context context) {
		this(context, null);
	}

	public ListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Stored before init runs, because every child view created there is built with this context.
	 */
	private Context context;

	public ListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.init();
	}

	/**
	 * Each call creates and adds a fresh set of child views, and replaces the references held in
	 * the fields.
	 */
	public void init() {		
		linear_icon = new LinearLayout(context);
		linear_icon.setId(LINEAR_ICON);
		linear_content = new LinearLayout(context);
		linear_content.setId(LINEAR_CONTENT);
		linear_install_credit = new LinearLayout(context);
		linear_install_credit.setId(LINEAR_INSTALL_CREDIT);

		/**** 左侧布局设置 ****/
		image_icon = new ImageView(context);
		image_icon.setId(IMAGE_ICON);

		LayoutParams linear_icon_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		linear_icon_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		linear_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
		// 设置icon参数
		android.widget.LinearLayout.LayoutParams image_icon_params = new android.widget.LinearLayout.LayoutParams(
				80, 80);
		image_icon_params.setMargins(3, 3, 3, 3);
		linear_icon.addView(image_icon, image_icon_params);
		this.addView(linear_icon, linear_icon_params);
		/**** 右侧布局设置 ****/
		// 设置按钮参数
		
		btn_install = new Button(context);
		btn_install.setId(BTN_INSTALL);
		btn_install.setBackgroundDrawable(this.buttonImage("btn_install.png"));
		// Not focusable, so the button does not take focus away from the list row it sits in.
		btn_install.setFocusable(false);
		
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleInverse);
		progressBar.setId(PROGRESSBAR);
		// GONE hides the spinner and also removes its space, so at first the right column lays out
		// as if only the install button were there.
		progressBar.setVisibility(View.GONE);
		
		btn_uninstall = new Button(context);
		btn_uninstall.setId(BTN_UNINSTALL);
		btn_uninstall.setBackgroundDrawable(this.buttonImage("btn_uninstall.png"));
		// Starts hidden as well, so at first the only visible control in the right column is the
		// install button.
		btn_uninstall.setVisibility(View.GONE);
		LayoutParams linear_install_credit_params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linear_install_credit_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		linear_install_credit_params.addRule(RelativeLayout.CENTER_VERTICAL);

		android.widget.LinearLayout.LayoutParams btn_install_params = new android.widget.LinearLayout.LayoutParams(
				48, 48);
		btn_install_params.setMargins(3, 2, 10, 0);		
		android.widget.LinearLayout.LayoutParams btn_uninstall_params = new android.widget.LinearLayout.LayoutParams(
				80, 80);
		btn_uninstall_params.setMargins(3, 2, 10, 0);	
		android.widget.LinearLayout.LayoutParams progress_params = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progress_params.setMargins(6, 2, 6, 0);	
		
		// The views are stacked vertically and centred in this order: install, progress,
		// uninstall.
		linear_install_credit.setGravity(Gravity.CENTER);
		linear_install_credit.setOrientation(LinearLayout.VERTICAL);
		linear_install_credit.addView(btn_install, btn_install_params);
		linear_install_credit.addView(progressBar, progress_params);
		linear_install_credit.addView(btn_uninstall, btn_uninstall_params);
		this.addView(linear_install_credit, linear_install_credit_params);

		/**** 中间布局设置 ****/
		text_name = new TextView(context);
		text_name.setTextColor(Color.BLACK);
		text_name.setTextSize(16);
		text_name.setId(TEXT_NAME);
		text_content = new TextView(context);
		text_content.setTextColor(0xff333333);
		text_content.setTextSize(14);
		text_content.setId(TEXT_CONTENT);
		text_install_credit = new TextView(context);
		text_install_credit.setTextColor(0xffdaa620);
		text_install_credit.setTextSize(14);
		text_install_credit.setId(TEXT_INSTALL_CREDIT);
		// 设置linear_content参数
		LayoutParams linear_content_params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		linear_content_params.addRule(RelativeLayout.RIGHT_OF, LINEAR_ICON);
		linear_content_params.addRule(RelativeLayout.LEFT_OF,
				LINEAR_INSTALL_CREDIT);
		android.widget.LinearLayout.LayoutParams text_content_params = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// One params object is shared by all three text views, so each gets the same 2-pixel top
		// and bottom margin.
		text_content_params.setMargins(0, 2, 0, 2);
		linear_content.setOrientation(LinearLayout.VERTICAL);
		linear_content.addView(text_name, text_content_params);
		linear_content.addView(text_content, text_content_params);
		linear_content.addView(text_install_credit, text_content_params);

		this.addView(linear_content, linear_content_params);
		this.setBackgroundDrawable(this.buttonImage("listitem.png"));
	}

	/**
	 * Loads a drawable from the assets folder by path, as Resource.buttonImage does; null if it
	 * cannot be read.
	 */
	private Drawable buttonImage(String path) {
		// Uses the context saved by the constructor, so it can only be called after that field has
		// been set.
		return Resource.buttonImage(context, path);
	}

}
