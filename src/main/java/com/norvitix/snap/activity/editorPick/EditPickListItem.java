/*
 * A list item that binds one topic summary to a card: a title, a cover image, a bookmark switch
 * and an edit-mode checkbox. The list framework calls onCreateViewHolder and then
 * onPopulateViewHolder for each bind. Each bind records the holder in currentViewHolder and copies
 * the item's own state (isChecked, isEditMode, the model's bookmark flag) onto the reused views.
 * Photo taps and bookmark toggles go to the supplied callbacks. Without a follow callback, a
 * bookmark toggle flips the model's flag and updates BookmarkManager directly. Edit-mode taps
 * toggle the checkbox, and the checkbox change updates isChecked and notifies itemCheckListener.
 */
package com.norvitix.snap.activity.editorPick;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.AnimationSwitch;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.cn.R;

import unnamed.BaseListItem;
import unnamed.BitmapUtils;
import unnamed.BookmarkManager;
import unnamed.CityManager;
import unnamed.DialogHelper;
import unnamed.LanguageManager;
import unnamed.AuthSession;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.TopicSummary;
import unnamed.ViewAnimator;

public class EditPickListItem extends BaseListItem<EditPickListItem.ViewHolder> {
    public TopicSummary model;

    Context context;

    private ListItemClickListener<EditPickListItem> photoOnClickListener;
    private ListItemClickListener<EditPickListItem> followOnClickListener;

    private ListItemClickListener<EditPickListItem> itemCheckListener;

    /**
     * Target size in pixels for cover images; set to 240dp on each bind.
     */
    private int width;

    /**
     * Read on each bind to show or hide the edit overlay, so a change shows up only after the item
     * is bound again.
     */
    public boolean isEditMode = false;
    public boolean isChecked = false;

    private boolean showBookmarkButton = true;

    /**
     * The holder this item was last bound to; the edit-mode click listener toggles that holder's
     * checkbox.
     */
    ViewHolder currentViewHolder;

    /**
     * interface listener for onCheckedChanged event
     */
    private CompoundButton.OnCheckedChangeListener onCheckListener;

    public EditPickListItem(Context ctx, TopicSummary model, ListItemClickListener<EditPickListItem> photoOnClickListener, ListItemClickListener<EditPickListItem> followOnClickListener) {
        this.model = model;
        this.photoOnClickListener = photoOnClickListener;
        this.followOnClickListener = followOnClickListener;
        this.context = ctx;
    }
    /**
     * Only this constructor creates the edit-mode click listener and the checkbox listener. With
     * the four-argument constructor both stay null, so binding attaches no listener to the edit
     * overlay or the checkbox.
     */
    public EditPickListItem(Context ctx, TopicSummary model, ListItemClickListener<EditPickListItem> photoOnClickListener, ListItemClickListener<EditPickListItem> followOnClickListener,  ListItemClickListener<EditPickListItem> itemCheckListener, boolean showBookmarkButton ) {
        this(ctx, model, photoOnClickListener, followOnClickListener);
        this.itemCheckListener = itemCheckListener;
        this.showBookmarkButton = showBookmarkButton;



        editModeOnClickListener = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Setting the checkbox triggers onCheckListener when it is attached, which writes
                // the same value back and notifies itemCheckListener. A tap on the edit overlay
                // therefore reaches the callback through the checkbox.
                isChecked = !isChecked;
                currentViewHolder.checkBox.setChecked(isChecked);

            }
        };

        onCheckListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Qualified with EditPickListItem.this because the parameter of the same name
                // would otherwise hide the field.
                EditPickListItem.this.isChecked = isChecked;
                itemCheckListener.onClickListener(EditPickListItem.this);
            }
        };

    }

    @Override
    protected int getViewId() {
        return R.layout.topic_list_listitem;
    }

    @Override
    protected EditPickListItem.ViewHolder onCreateViewHolder(View convertView) {
        return new EditPickListItem.ViewHolder(convertView);
    }

    View.OnClickListener photoClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (photoOnClickListener != null)
                photoOnClickListener.onClickListener(EditPickListItem.this);
        }
    };

    AnimationSwitch.OnCheckedChangeListener followClick = new AnimationSwitch.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(AnimationSwitch buttonView,
                                     boolean isChecked) {
            // Tracked on every toggle, before the guest check, so guest taps are counted too.
            Tracker.getInstance().trackEventWithLabel(context, "Bookmark.source", "Topic", "sr: Editor");
            // Guests get the login dialog, and neither the model nor the bookmark store changes.
            if (AuthSession.isGuest()) {
                DialogHelper.showLoginDialog(context);
            } else {
                if (followOnClickListener != null) {
                    followOnClickListener.onClickListener(EditPickListItem.this);
                } else {
                    // Fallback when no follow callback was given: the model flag is flipped and
                    // the bookmark store is updated to match.
                    model.isBookmarked = !model.isBookmarked;
                    if (model.isBookmarked) {
                        BookmarkManager.getInstance().addBookmark(context, model);
                    } else {
                        BookmarkManager.getInstance().removeBookmark(context, model);
                    }
                }
            }
        }
    };

    private View.OnClickListener editModeOnClickListener;

    @Override
    protected void onPopulateViewHolder(EditPickListItem.ViewHolder h) {
        currentViewHolder = h;
        // Resources come from the bound view, so the pixel size follows that view's display.
        width = ViewAnimator.dpToPx(h.menuImageView.getResources(), 240f);
        if (!StringUtils.isEmpty(model.name)) {
            // A country suffix is added unless the topic has no country (0) or is in the same
            // country as the user's living city. For example, a topic in another country shows as
            // "Name(Country)", with the country name in the current language.
            if (model.countryId == 0
                    || model.countryId == CityManager.getInstance(
                    context).getCountryByCityId(
                    CityManager.getInstance(context)
                            .getLivingCityId()).getCountryId())
                h.nameLabel.setText(model.name);
            else
                h.nameLabel.setText(model.name
                        + "("
                        + CityManager
                        .getInstance(context)
                        .findCountryById(
                                model.countryId)
                        .getCountryName(
                                LanguageManager
                                        .getInstance(
                                                context)
                                        .getLanguageCode())
                        + ")");
            h.nameLabel.setVisibility(View.VISIBLE);
        } else {
            h.nameLabel.setVisibility(View.GONE);
        }
        h.menuImageView.setOnClickListener(photoClick);
        // five placeholder backgrounds cycle by position
        int mod = h.getPosition() % 5;
        // With a cover URL the image loads remotely and the position's background is used while
        // loading; without one, only the matching background resource is shown.
        if (!StringUtils.isEmpty(model.coverUrl))
            switch (mod) {
                case 0:
                    h.menuImageView.setImageUrl(model.coverUrl,
                            BitmapUtils
                                    .getBackground01(context),
                            R.drawable.a_location_listing_bg01,
                            width, width);
                    break;
                case 1:
                    h.menuImageView.setImageUrl(model.coverUrl,
                            BitmapUtils
                                    .getBackground02(context),
                            R.drawable.a_location_listing_bg02,
                            width, width);
                    break;
                case 2:
                    h.menuImageView.setImageUrl(model.coverUrl,
                            BitmapUtils
                                    .getBackground03(context),
                            R.drawable.a_location_listing_bg03,
                            width, width);
                    break;
                case 3:
                    h.menuImageView.setImageUrl(model.coverUrl,
                            BitmapUtils
                                    .getBackground04(context),
                            R.drawable.a_location_listing_bg04,
                            width, width);
                    break;
                case 4:
                    h.menuImageView.setImageUrl(model.coverUrl,
                            BitmapUtils
                                    .getBackground05(context),
                            R.drawable.a_location_listing_bg05,
                            width, width);
                    break;
            }
        else {
            switch (mod) {
                case 0:
                    h.menuImageView
                            .setImageResource(R.drawable.a_location_listing_bg01);
                    break;
                case 1:
                    h.menuImageView
                            .setImageResource(R.drawable.a_location_listing_bg02);
                    break;
                case 2:
                    h.menuImageView
                            .setImageResource(R.drawable.a_location_listing_bg03);
                    break;
                case 3:
                    h.menuImageView
                            .setImageResource(R.drawable.a_location_listing_bg04);
                    break;
                case 4:
                    h.menuImageView
                            .setImageResource(R.drawable.a_location_listing_bg05);
                    break;
            }
        }

        if (showBookmarkButton) {
            h.followBtn.setVisibility(View.VISIBLE);
        } else {
            h.followBtn.setVisibility(View.GONE);
        }

        // The switch's selected state mirrors the model, so a reused view shows this topic's
        // bookmark state and not the last one's.
        h.followBtn.setSelected(model.isBookmarked);
        h.followBtn.setOnCheckedChangeListener(followClick);


        // The previous item's checkbox listener is removed and the check state restored before
        // this item's listener is attached at the end of the bind.
        h.checkBox.setOnCheckedChangeListener(null);
        h.checkBox.setChecked(isChecked);
        // The edit overlay's visibility follows this item's flag on each bind, because holders are
        // reused across items.
        if (isEditMode)
            h.layoutEditMode.setVisibility(View.VISIBLE);
        else
            h.layoutEditMode.setVisibility(View.GONE);

        h.layoutEditMode.setOnClickListener(editModeOnClickListener);

        // Attached last, so the setChecked call above restores state without reporting a change to
        // itemCheckListener.
        h.checkBox.setOnCheckedChangeListener(onCheckListener);
    }

    /**
     * Inner class, so the outer item reaches its private checkbox and edit layout directly during
     * binding.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final OpenSnapImageView menuImageView;
        public final TextView nameLabel;
        public final AnimationSwitch followBtn;

        private final RelativeLayout layoutEditMode;
        private final CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            nameLabel = (TextView) view
                    .findViewById(R.id.text_view_topic_title);
            menuImageView = (OpenSnapImageView) view
                    .findViewById(R.id.image_view_topic_cover);
            followBtn = (AnimationSwitch) view
                    .findViewById(R.id.button_bookmark);
            this.layoutEditMode = (RelativeLayout) view.findViewById(R.id.layout_edit_mode);
            this.checkBox = (CheckBox) view.findViewById(R.id.check_box);
        }
    }

}
