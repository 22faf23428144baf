/*
 * One row of a topic list: shows a topic's name, hint and cover image and handles the cover tap,
 * the bookmark switch and an edit-mode check box. The constructor builds the cover and bookmark
 * listeners once; onPopulateViewHolder runs on each bind, remembers the holder, fills its views
 * and reattaches the listeners, and the bookmark listener works through that remembered holder.
 * For level2 topics the bookmark shown and toggled belongs to the first sub topic, not to the
 * topic itself. Bookmark changes are written to the offline store.
 */
package com.norvitix.snap.activity.topic;

import android.content.Context;
import android.content.res.Resources;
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
import com.norvitix.snap.lib.network.models.TopicModel;

import unnamed.AuthSession;
import unnamed.BaseListItem;
import unnamed.BitmapUtils;
import unnamed.CityManager;
import unnamed.DialogHelper;
import unnamed.LanguageManager;
import unnamed.OfflineSchema;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.ViewAnimator;

public class TopicListItem extends BaseListItem<TopicListItem.ViewHolder> {

    public TopicModel model;
    /**
     * Recomputed on each bind from 240dp and used as both width and height of the cover request.
     */
    private int width;
    Context context;

    ListItemClickListener<TopicListItem> photoOnClickListener;

    /**
     * Only the five-argument constructor can turn the switch off.
     */
    private boolean showFollowButton = true;

    /**
     * Told on every check box change; null when built with the three-argument constructor.
     */
    private ListItemClickListener<TopicListItem> itemCheckListener;

    /**
     * While true, cover taps are ignored and the check overlay is visible.
     */
    public boolean isEditMode = false;
    /**
     * Kept on the item so the check survives rebinding to another holder.
     */
    public boolean isChecked = false;
    public boolean isEditorPick = false;

    public TopicListItem(Context context, TopicModel model, ListItemClickListener<TopicListItem> onClickListener) {
        this.model = model;
        this.photoOnClickListener = onClickListener;
        this.context = context;

        // Cover taps are forwarded only outside edit mode.
        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoOnClickListener != null && !isEditMode) {
                    photoOnClickListener.onClickListener(TopicListItem.this);
                }
            }
        };

        // The new state comes from flipping the stored flag, not from the switch's isChecked
        // argument. Guests are shown the login prompt and the switch is reset instead.
        followClick = new AnimationSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AnimationSwitch view, boolean isChecked) {
                final Context context = currentViewHolder.itemView.getContext();
                TopicModel topicModel = model;

                // Tracked before the guest check, so guest taps count too.
                Tracker.getInstance().trackEventWithLabel(context, "Bookmark.source", "Topic", "sr: tp2");

                if (AuthSession.isGuest()) {
                    DialogHelper.showLoginDialog(context);
                    // Resets to the topic's own flag.
                    currentViewHolder.followBtn.setSelected(model.isBookmarked);
                } else {

                    // A level2 topic toggles its first sub topic; with no sub topics nothing
                    // changes.
                    if (topicModel.subtype == TopicModel.SubType.level2) {
                        if (topicModel.subTopicModel.size() > 0) {
                            TopicModel subTopic = topicModel.subTopicModel.get(0);
                            subTopic.isBookmarked = !subTopic.isBookmarked;
                            // The long id is narrowed to int for the store call.
                            OfflineSchema.getInstance(context.getApplicationContext()).updateBookmark((int) subTopic.id, subTopic.cityId, subTopic.isBookmarked);
                        }
                    } else {
                        model.isBookmarked = !model.isBookmarked;
                        OfflineSchema.getInstance(context.getApplicationContext()).updateBookmark((int) model.id, model.cityId, model.isBookmarked);
                    }
                }
            }
        };
    }

    /**
     * Last holder this item was bound to; the listeners act on that row, so they follow the item
     * when the holder is reused.
     */
    ViewHolder currentViewHolder;
    View.OnClickListener photoClick;
    AnimationSwitch.OnCheckedChangeListener followClick;

    /**
     * Chains to the three-argument constructor so the shared listeners are built, then sets the
     * extras.
     */
    public TopicListItem(Context context, TopicModel model, ListItemClickListener<TopicListItem> onClickListener, ListItemClickListener<TopicListItem> itemCheckListener, boolean showFollowButton) {
        this(context, model, onClickListener);
        this.itemCheckListener = itemCheckListener;
        this.showFollowButton = showFollowButton;
    }

    @Override
    protected int getViewId() {
        return R.layout.topic_list_listitem;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        final Resources res = viewHolder.menuImageView.getResources();

        width = ViewAnimator.dpToPx(res, 240.0F);

        if (!StringUtils.isEmpty(model.name)) {
            // The country name is appended when the topic has a non-zero country that differs from
            // the country of the user's living city, giving e.g. "Name(Country)".
            if (model.countryId != 0 &&
                    model.countryId != CityManager.getInstance(context).getCountryByCityId(CityManager.getInstance(context).getLivingCityId()).getCountryId()) {
                viewHolder.nameLabel.setText(model.name + "(" + CityManager.getInstance(context).findCountryById(model.countryId).getCountryName(LanguageManager.getInstance(context).getLanguageCode()) + ")");
            } else {
                viewHolder.nameLabel.setText(model.name);
            }

            viewHolder.nameLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameLabel.setVisibility(View.GONE);
        }

        if (!StringUtils.isEmpty(model.hint)) {

            viewHolder.hintLabel.setText(model.hint);
            viewHolder.hintLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hintLabel.setVisibility(View.GONE);
        }

        // Picks one of five placeholders; e.g. position 7 gives 2, which selects bg03. A negative
        // position leaves a negative remainder, e.g. -1 % 5 is -1, which falls to the default
        // branch.
        int mod = viewHolder.getPosition() % 5;

        // Placeholder background cycles with the item position
        if (!StringUtils.isEmpty(model.coverUrl)) {
            // With a cover URL the matching placeholder goes along with the image request, sized
            // width by width.
            switch (mod) {
                case 0:
                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getBackground01(context), R.drawable.a_location_listing_bg01, width, width);
                    break;
                case 1:
                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getBackground02(context), R.drawable.a_location_listing_bg02, width, width);
                    break;
                case 2:
                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getBackground03(context), R.drawable.a_location_listing_bg03, width, width);
                    break;
                case 3:
                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getBackground04(context), R.drawable.a_location_listing_bg04, width, width);
                    break;
                case 4:
                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getBackground05(context), R.drawable.a_location_listing_bg05, width, width);
                    break;
                default:
                    viewHolder.menuImageView.setImageUrl(model.coverUrl, BitmapUtils.getBackground01(context), R.drawable.a_location_listing_bg01, width, width);
                    break;
            }
        } else {
            // Without a cover URL only the placeholder is shown.
            switch (mod) {
                case 0:
                    viewHolder.menuImageView.setImageResource(R.drawable.a_location_listing_bg01);
                    break;
                case 1:
                    viewHolder.menuImageView.setImageResource(R.drawable.a_location_listing_bg02);
                    break;
                case 2:
                    viewHolder.menuImageView.setImageResource(R.drawable.a_location_listing_bg03);
                    break;
                case 3:
                    viewHolder.menuImageView.setImageResource(R.drawable.a_location_listing_bg04);
                    break;
                case 4:
                    viewHolder.menuImageView.setImageResource(R.drawable.a_location_listing_bg05);
                    break;
                default:
                    viewHolder.menuImageView.setImageResource(R.drawable.a_location_listing_bg01);
                    break;
            }
        }

        // Detached while the state is restored, so setting it cannot reach followClick and flip
        // the bookmark.
        viewHolder.followBtn.setOnCheckedChangeListener(null);

        // A level2 topic with no sub topics leaves the switch as the previous bind set it.
        if (model.subtype == TopicModel.SubType.level2) {
            if (model.subTopicModel.size() > 0) {
                viewHolder.followBtn.setSelected(model.subTopicModel.get(0).isBookmarked);
            }

        } else {
            viewHolder.followBtn.setSelected(model.isBookmarked);
        }
        viewHolder.followBtn.setOnCheckedChangeListener(followClick);

        viewHolder.menuImageView.setOnClickListener(photoClick);

        // setChecked on a CheckBox fires its listener, so detaching first keeps the restored state
        // from reaching itemCheckListener.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(isChecked);
        if (isEditMode){
            viewHolder.layoutEditMode.setVisibility(View.VISIBLE);
        }else {
            viewHolder.layoutEditMode.setVisibility(View.GONE);
        }

        // Tapping the overlay flips isChecked and checks the box, whose listener below stores the
        // same value and notifies itemCheckListener.
        viewHolder.layoutEditMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                currentViewHolder.checkBox.setChecked(isChecked);
            }
        });
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TopicListItem.this.isChecked = isChecked;
                if (itemCheckListener!=null){
                    itemCheckListener.onClickListener(TopicListItem.this);
                }
            }
        });

        if (showFollowButton) {
            viewHolder.followBtn.setVisibility(View.VISIBLE);
        } else {
            viewHolder.followBtn.setVisibility(View.GONE);
        }
    }


    /**
     * Looks up each view of the row layout once, when the holder is created.
     */
    public class ViewHolder extends WaterfullViewHolder {

        public final TextView nameLabel;
        public final TextView hintLabel;
        public final OpenSnapImageView menuImageView;
        public final AnimationSwitch followBtn;

        private final RelativeLayout layoutEditMode;
        private final CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            nameLabel = (TextView) itemView.findViewById(R.id.text_view_topic_title);
            hintLabel = (TextView) itemView.findViewById(R.id.text_view_topic_hint);
            menuImageView = (OpenSnapImageView) itemView.findViewById(R.id.image_view_topic_cover);
            followBtn = (AnimationSwitch) itemView.findViewById(R.id.button_bookmark);
            layoutEditMode = (RelativeLayout) itemView.findViewById(R.id.layout_edit_mode);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
        }
    }


}
