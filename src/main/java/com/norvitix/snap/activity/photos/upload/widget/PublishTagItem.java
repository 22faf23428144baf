/*
 * Builds a tag chip: a background passed to setImageState as off and on freetag drawables, a white
 * text label and, when cancelBtnEnable is true, a close button to the label's right. setText shows
 * the text and estimates the chip's pixel width by measuring the text with the gy26N style's size,
 * then adding paddings, the close button or a minimum width, and a fixed margin. The tag area
 * reads that estimate through getCaledTagWidth to break lines, so the estimate is only valid after
 * setText. The area sets and reads position as the chip's list index.
 */
package com.norvitix.snap.activity.photos.upload.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.cn.R;

import unnamed.DisplayUtils;
import unnamed.StringUtils;

@SuppressWarnings("deprecation")
public class PublishTagItem extends SwitchingStateImageRelativeLayout {
	private TextView textView;
	private View closeBtn;
	private boolean cancelBtnEnable = true;

	private int tagImageMinWidth;
	private int textPaddingLeft = 0;
	private int textPaddingTop = 0;
	private int textPaddingRight = 0;
	private int textPaddingBottom = 0;
	private Point closeSize;
	private int extraMargin = 10;
	private float tagWidth = 0;

	private int tagTextSize = 0;
	private int position;

	public PublishTagItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublishTagItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PublishTagItem(Context context, boolean cancelBtnEnable) {
		super(context);
		// Must be assigned before init, which reads it to decide whether to build the close
		// button.
		this.cancelBtnEnable = cancelBtnEnable;
		init();
	}

	private void init() {
		tagImageMinWidth = DisplayUtils.dpToPxRounded(getContext(), 39);
		

		setImageState(R.drawable.home_enlarged_photo_opensnap_btn_freetag_off,
				R.drawable.home_enlarged_photo_opensnap_btn_freetag_on, 0);

		textPaddingLeft = (int) DisplayUtils.scaleByScreenWidthRounded(
				getContext(), 6f);
		textPaddingRight =(int)DisplayUtils.scaleByScreenWidthRounded(
				getContext(), 6f);
		textPaddingTop =(int)DisplayUtils.scaleByScreenWidthRounded(
				getContext(), 7f);
		textPaddingBottom = (int) DisplayUtils.scaleByScreenWidthRounded(
				getContext(), 7f);

		// Left and right paddings go on the chip, while top and bottom paddings go on the label.
		setPadding(textPaddingLeft, 0, textPaddingRight, 0);

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams containerparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Without a close button the label is centered in the chip.
		if(!cancelBtnEnable){
			 containerparam.addRule(RelativeLayout.CENTER_IN_PARENT);
		}
		addView(linearLayout, containerparam);

		tagTextSize = DisplayUtils.dimenToPx(getContext(),
				R.dimen.enlarge_free_tage_text_size);

		textView = new TextView(getContext());
		textView.setPadding((int)DisplayUtils.scaleByScreenWidthRounded(getContext(),
				2f), textPaddingTop, (int)DisplayUtils.scaleByScreenWidthRounded(getContext(),
				3f), textPaddingBottom);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(tagTextSize);
		// With weight 1 the label takes the remaining space, leaving the scaled 19 by 19 button
		// its fixed size at the end. Without a close button closeBtn stays null, and getCloseBtn
		// returns null.
		if (cancelBtnEnable) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			lp.setMargins(0, 0, 0,
					DisplayUtils.dimenToPx(getContext(), R.dimen.dip_1));
			textView.setLayoutParams(lp);
			linearLayout.addView(textView);

			closeSize = DisplayUtils.scalePoint(getContext(), 19, 19);

			closeBtn = new View(getContext());
			closeBtn
					.setBackgroundResource(R.drawable.home_enlarged_photo_opensnap_btn_freetag_close_btn);

			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					closeSize.x, closeSize.y);
			linearLayout.addView(closeBtn, lp2);
		} else {
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutParams.setMargins(0, 0, 0,
					DisplayUtils.dimenToPx(getContext(), R.dimen.dip_1));
			textView.setLayoutParams(linearLayoutParams);

			linearLayout.addView(textView);
		}
	}

	public void setText(String text) {
		// Empty text changes nothing and keeps any earlier width, which starts at 0.
		if (!StringUtils.isEmpty(text)) {

			textView.setText(text);
			textView.setTextAppearance(getContext(), R.style.gy26N);

			TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(
					getContext(), R.style.gy26N);
			// Measured with a Paint sized from the style rather than from the laid-out label, so
			// the width is known before the chip is measured.
			Paint textPaint = new Paint();
			textPaint.setTextSize(textAppearanceSpan.getTextSize());
			tagWidth = textPaint.measureText(text);
			tagWidth += textPaddingLeft + textPaddingRight;

			// A visible close button adds its width; otherwise the chip is kept at least 39 dp
			// wide. For example, text measuring 60 px with 9 px paddings on each side gives 78,
			// and a 28 px button makes it 106. In both cases 10 dp converted to pixels is then
			// added.
			if (closeBtn != null && closeBtn.getVisibility() == View.VISIBLE) {
				tagWidth += closeSize.x;
			} else if (tagWidth < tagImageMinWidth) {
				tagWidth = tagImageMinWidth;
			}
			tagWidth += DisplayUtils.dpToPx(getContext(), extraMargin);

		}
	}

	public View getCloseBtn() {
		return closeBtn;
	}

	public float getCaledTagWidth() {
		Log.d("OpenSnap", "tagWidth  " + tagWidth);
		return tagWidth;
	}

	public String getText() {
		return textView.getText().toString();
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Kept equal to the chip's index by the tag area, which passes it to the callback on removal.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}
