/*
 * Lays out tag chips left to right inside a RelativeLayout and wraps to a new line when the
 * running width would reach the view width, with a text field after the last chip for typing the
 * next tag. Text becomes a tag through createTag when a keyboard action fires (done mode), when a
 * space is typed (space mode), or when the field loses focus in either mode. A chip's close button
 * removes it and reflows every chip. lineWidthSum is shared placement state that each
 * getViewParams call advances, so chips must be placed in index order: one at a time as they are
 * created, or all again from zero after a removal. The callback hears of removals, text changes
 * and focus changes.
 */
package com.norvitix.snap.activity.photos.upload.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.photos.upload.interfaces.PublishTagAreaRelativeLayoutCallback;
import com.norvitix.snap.cn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.DeviceIdProvider;
import unnamed.DisplayUtils;
import unnamed.StringUtils;

@SuppressWarnings("deprecation")
public class PublishTagAreaRelativeLayout extends RelativeLayout {
	private void logCat(String msg) {
		Log.d("OpenSnap", "===PublishTagAreaRelativeLayout===\t" + msg);
	}

	/**
	 * Chips in display order; each chip's position is kept equal to its index here.
	 */
	private List<PublishTagItem> tagItemList;
	private PublishTagItem currentTagItem;
	private PublishTagItem previousTagItem;

	private ShowFilterAutoCompleteTextView showFilterAutoCompleteTextView;
	private EditText inputEditText;

	private OnClickListener closeBtnOnClick;

	private Random random;

	private InputMethodManager inputMethodManager;

	private PublishTagAreaRelativeLayoutCallback callback;

	/**
	 * Gap left of every chip but the first, also counted into each chip's width when deciding line
	 * breaks.
	 */
	private int tagMarginLeft = 0;
	private int firstMarginLeft = 0;
	/**
	 * The input field is placed as if it needed 30% of the screen width, so it drops to a new line
	 * when less than that remains.
	 */
	private float minInputAreaWidth = 0;
	/**
	 * Width already used on the current line; only chips add to it, never the input field.
	 */
	private float lineWidthSum = 0;
	private boolean isDoneToAddTag = false;
	private boolean isSpaceToAddTag = false;

	private LINE_TYPE lineType;

	enum LINE_TYPE {
		NEXT_LINE, THIS_LINE
	}

	enum ITEM_TYPE {
		INPUT_VIEW, TAG_VIEW
	}

	/**
	 * maxTag is set only here; the other constructors leave it at 0, and then createTag adds no
	 * tag.
	 */
	public PublishTagAreaRelativeLayout(Context context, int size) {
		super(context);
		this.maxTag = size;
		init();
	}

	public PublishTagAreaRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublishTagAreaRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		random = new Random();

		tagMarginLeft = (int) DisplayUtils.scaleByScreenWidthRounded(
				getContext(), 1.5f);
		firstMarginLeft = 0;

		minInputAreaWidth = DeviceIdProvider
				.getScreenWidth(getContext()) * 0.3f;

		tagItemList = new ArrayList<PublishTagItem>();

		// Both views must exist before inputAreaEvent attaches listeners to inputEditText, and
		// closeBtnEvent must run before any createTag hands closeBtnOnClick to a chip.
		drawFilterAutoCompleteTextView();
		drawInputEditText();

		inputAreaEvent();
		closeBtnEvent();
		mainEvent();
	}

	private void drawFilterAutoCompleteTextView() {
		showFilterAutoCompleteTextView = new ShowFilterAutoCompleteTextView(
				getContext());
		LayoutParams containerparam = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		int padding = DisplayUtils.dimenToPx(getContext(),
				R.dimen.dip_8);
		 // Negative side margins of dip_8 stretch the suggestion view past both side edges; it is
		 // bottom-aligned and starts hidden.
		 containerparam.setMargins(-padding, 15, -padding, 0);
		containerparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		showFilterAutoCompleteTextView.setLayoutParams(containerparam);
		addView(showFilterAutoCompleteTextView);
		showFilterAutoCompleteTextView.setVisibility(INVISIBLE);
	}

	private void mainEvent() {
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the area is the only shown way to bring back the field, which the focus
				// listener hides.
				inputEditText.setVisibility(View.VISIBLE);
				inputEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
				if (callback != null) {
					callback.onFocusChanged(tagItemList.size(),
							inputEditText.isFocused());
				}
			}
		});
	}

	private void closeBtnEvent() {
		closeBtnOnClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// createTag stored the chip itself as its close button's tag.
				if (v.getTag() instanceof PublishTagItem) {
					PublishTagItem item = (PublishTagItem) v.getTag();
					if (callback != null) {
						// The callback gets the chip's old position, before the list is
						// renumbered.
						callback.removePosition(item.getPosition());
					}
					removeTagFromList(item);
					removeView(item);
					// lay out the remaining tags again from the first line
					lineWidthSum = 0;
					for (int i = 0; i < tagItemList.size(); i++) {
						PublishTagItem t = tagItemList.get(i);
						t.setLayoutParams(getViewParams(
								i,
								t.getCaledTagWidth() + tagMarginLeft,
								ITEM_TYPE.TAG_VIEW));
						t.setPosition(i);
					}
					inputEditText.setLayoutParams(getViewParams(
							tagItemList.size(), minInputAreaWidth,
							ITEM_TYPE.INPUT_VIEW));
					if (callback != null) {
						callback.onFocusChanged(tagItemList.size(),
								inputEditText.isFocused());
					}
				}
			}
		};
	}

	private void inputAreaEvent() {
		inputEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// In done mode any listed keyboard action commits the text; otherwise the
						// text is discarded.
						if (isDoneToAddTag) {
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_ACTION_GO
									|| actionId == EditorInfo.IME_ACTION_NEXT
									|| actionId == EditorInfo.IME_ACTION_NONE
									|| actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_ACTION_SEND
									|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED
									// if press enter button
									|| event.getAction() == KeyEvent.KEYCODE_ENTER) {
								createTag(inputEditText.getText().toString());
								// Clearing focus hands on to the focus listener below, which
								// empties and hides the field.
								inputEditText.clearFocus();
							}
						} else {
							inputEditText.setText("");
							inputEditText.clearFocus();
						}

						// Whatever the mode, the keyboard is hidden and the callback told focus is
						// gone; returning true consumes the action.
						if (null == inputMethodManager) {
							inputMethodManager = (InputMethodManager) getContext()
									.getSystemService(
											android.content.Context.INPUT_METHOD_SERVICE);
						}
						inputMethodManager.hideSoftInputFromWindow(
								inputEditText.getWindowToken(), 0);
						if (callback != null) {
							callback.onFocusChanged(tagItemList.size(), false);
						}
						return true;
					}
				});
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// In space mode an insertion whose first character is a space commits the whole
				// field with all spaces removed: typing a space between "ca" and "t" gives the tag
				// "cat". The setText("") inside createTag fires this again with count 0, so no
				// second tag is made.
				if (isSpaceToAddTag) {
					if (count > 0) {
						logCat("onTextChanged - s.charAt(start) "
								+ s.charAt(start));

						if (s.charAt(start) == ' ') {
							String tagText = inputEditText.getText()
									.toString();
							if (isSpaceToAddTag) {
								tagText = tagText.replace(" ", "");
							}
							Log.d("OpenSnap",
									"tagText" + tagText);
							createTag(tagText);
						}
					}
				}

				if (callback != null) {
					// Sent on every change, including the empty text after a commit.
					callback.inputEditTextTextChanged(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Leftover text is committed in either mode; spaces are stripped only when
					// space mode is off, while in space mode createTag just trims the ends.
					if(isDoneToAddTag || isSpaceToAddTag){
						String tagText = inputEditText.getText().toString();
							if (!isSpaceToAddTag) {
								tagText = tagText.replace(" ", "");
							}
							Log.d("OpenSnap",
									"tagText" + tagText);
							createTag(tagText);
						
					}
					inputEditText.setText("");
					inputEditText.setVisibility(View.GONE);
					if (callback != null) {
						callback.onFocusChanged(tagItemList.size(), hasFocus);
					}
				}
			}
		});
	}

	private void drawInputEditText() {
		inputEditText = new EditText(getContext());
		inputEditText.setTextSize(DisplayUtils.dimenToPx(getContext(),
				R.dimen.enlarge_free_tage_text_size));
		inputEditText.setBackgroundColor(Color.TRANSPARENT);
		inputEditText.setSingleLine();
		inputEditText.setTextAppearance(getContext(), R.style.gy26N);

		RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		inputLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		inputEditText.setLayoutParams(inputLayoutParams);
		addView(inputEditText);
		// Starts hidden and vertically centered; the first createTag or removal replaces these
		// params with flow params.
		inputEditText.setVisibility(View.GONE);
	}

	private int maxTag;

	/**
	 * Drops one leading "#". A tag is added only while the count stays within maxTag and the text
	 * isn't empty; at the limit the field text is left as it is.
	 */
	public void createTag(String text) {
		if (text.startsWith("#")) {
			text = text.substring(1, text.length());
		}
		if (tagItemList.size() + 1 <= maxTag) {
			if (!StringUtils.isEmpty(text)) {
				currentTagItem = new PublishTagItem(getContext(), true);
				// The id runs from 1 to Integer.MAX_VALUE and must be nonzero, because
				// RelativeLayout treats a rule anchor of 0 as unset and later items anchor to this
				// chip by id.
				currentTagItem.setId(random.nextInt(Integer.MAX_VALUE) + 1);
				currentTagItem.setPosition(tagItemList.size());

				currentTagItem.setOnClickListener(null);
				currentTagItem.setClickable(false);
				Log.d("OpenSnap", "tagItemList.size()"+tagItemList.size());

				// setText computes the width that getCaledTagWidth returns, so it must come before
				// getViewParams.
				currentTagItem.setText(text.trim());
				currentTagItem.getCloseBtn().setTag(currentTagItem);
				currentTagItem.getCloseBtn().setOnClickListener(closeBtnOnClick);

				// Placement runs before the chip joins the list, so index tagItemList.size()
				// anchors it to the current last chip.
				LayoutParams containerparam = getViewParams(tagItemList.size(),
						currentTagItem.getCaledTagWidth() + tagMarginLeft,
						ITEM_TYPE.TAG_VIEW);

				currentTagItem.setLayoutParams(containerparam);
				addView(currentTagItem);
				addTagToList(currentTagItem);

				inputEditText.setLayoutParams(getViewParams(tagItemList.size(),
						minInputAreaWidth, ITEM_TYPE.INPUT_VIEW));
				
				LayoutParams filterParams = new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				int padding = DisplayUtils.dimenToPx(getContext(),
						R.dimen.dip_8);
				// Same as in drawFilterAutoCompleteTextView except for a top margin of 10 instead
				// of 15.
				filterParams.setMargins(-padding, 10, -padding, 0);
				filterParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				showFilterAutoCompleteTextView.setLayoutParams(filterParams);
					}

			inputEditText.setText("");
		}

	}

	/**
	 * Builds params for the item at index, where rightMargin is the width it takes; it also
	 * updates lineWidthSum, lineType and previousTagItem. An item at index 0 on the same line gets
	 * no anchor and sits at the parent's top left.
	 */
	private LayoutParams getViewParams(int index, float rightMargin,
			ITEM_TYPE type) {
		LayoutParams containerparam;
		if (type == ITEM_TYPE.TAG_VIEW) {
			containerparam = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			if (index == 0) {
				containerparam.leftMargin = firstMarginLeft;
			} else {
				containerparam.leftMargin = tagMarginLeft;
			}
		} else {
			containerparam = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		lineType = calPositionLine(rightMargin, type);

		if (lineType == LINE_TYPE.THIS_LINE) {
			if (index > 0) {
				previousTagItem = tagItemList.get(index - 1);
				containerparam
						.addRule(RelativeLayout.RIGHT_OF, previousTagItem.getId());
				containerparam.addRule(RelativeLayout.ALIGN_TOP,
						previousTagItem.getId());
				containerparam.addRule(RelativeLayout.ALIGN_BOTTOM,
						previousTagItem.getId());
			}
		} else if (lineType == LINE_TYPE.NEXT_LINE) {
			if (index == 0) {
				containerparam.leftMargin = firstMarginLeft;
			} else {
				containerparam.leftMargin = firstMarginLeft;
			}

			// A new line is anchored below the previous chip only, so its vertical place follows
			// the last chip of the line above.
			if (index > 0) {
				previousTagItem = tagItemList.get(index - 1);
				containerparam
						.addRule(RelativeLayout.BELOW, previousTagItem.getId());
				containerparam
						.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
		}

		return containerparam;
	}

	/**
	 * Decides whether an item fits on the current line of getWidth(). With a width of 1000, a sum
	 * of 700 plus a 250 chip gives 950 < 1000, so it stays on this line and the sum becomes 950; a
	 * further 100 chip gives 1050, so it goes to the next line and the sum becomes 100. An item
	 * wider than the view stays only on an empty line, and such a chip sets the sum to the full
	 * width so the next item wraps.
	 */
	private LINE_TYPE calPositionLine(float rightMargin, ITEM_TYPE type) {
		LINE_TYPE lineType = LINE_TYPE.THIS_LINE;
		if (rightMargin > getWidth()) {
			if (lineWidthSum == 0) {
				lineType = LINE_TYPE.THIS_LINE;
				logCat("case 1, THIS_LINE");
			} else {
				lineType = LINE_TYPE.NEXT_LINE;
				logCat("case 2, NEXT_LINE");
			}
			if (type == ITEM_TYPE.TAG_VIEW) {
				lineWidthSum = getWidth();
			}
		} else {
			if (lineWidthSum + rightMargin < getWidth()) {
				if (type == ITEM_TYPE.TAG_VIEW) {
					lineWidthSum += rightMargin;
				}
				lineType = LINE_TYPE.THIS_LINE;
				logCat("case 3, THIS_LINE");
			} else {
				if (type == ITEM_TYPE.TAG_VIEW) {
					lineWidthSum = rightMargin;
				}
				lineType = LINE_TYPE.NEXT_LINE;
				logCat("case 4 , NEXT_LINE");
			}
		}
		return lineType;
	}

	public void setCallback(PublishTagAreaRelativeLayoutCallback callback) {
		this.callback = callback;
	}

	public PublishTagAreaRelativeLayoutCallback getCallback() {
		return this.callback;
	}

	public List<PublishTagItem> getTagItemList() {
		// Returns the list itself, so changes made through it skip reflow and renumbering.
		return this.tagItemList;
	}

	public ShowFilterAutoCompleteTextView getShowFilterAutoCompleteTextView() {
		return showFilterAutoCompleteTextView;
	}

	public EditText getInputEditText() {
		return this.inputEditText;
	}

	/**
	 * allow to add tag after input text then press done button
	 * 
	 * @param isDone
	 */
	public void setDoneToAddTag(boolean isDone) {
		isDoneToAddTag = isDone;
	}

	/**
	 * allow to add tag after input text then press space button
	 * 
	 * @param isSpace
	 */
	public void setSpaceToAddTag(boolean isSpace) {
		isSpaceToAddTag = isSpace;
	}
	
	public static boolean isAddFriendTag = false;
	public TextView atSymbolForFriendTag;
	
	private void addTagToList(PublishTagItem item) {
		tagItemList.add(item);
		if (inputEditText != null) {
			// The hint is cleared with the first chip and isn't restored when chips are removed.
			inputEditText.setHint("");
		}
	}

	private void removeTagFromList(PublishTagItem item) {
		tagItemList.remove(item);
	}

}
