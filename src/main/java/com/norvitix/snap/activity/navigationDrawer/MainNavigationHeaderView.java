package com.norvitix.snap.activity.navigationDrawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;

import unnamed.BroadcastAction;
import unnamed.CityManager;
import unnamed.LanguageCode;
import unnamed.LanguageManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.UserSession;

/**
 * Drawer header showing the user's avatar, cover, name, living city and unread activity count, and
 * passing taps to a ContentClickListener.
 */
public class MainNavigationHeaderView extends FrameLayout {

    private AvatarView avatarImageView;
    private TextView nameLabel;
    private OpenSnapImageView coverPhotoImageView;

    private TextView textViewCity;
    private TextView textViewActivityCount;
    private RelativeLayout layoutNotification;
    private RelativeLayout locationClickableArea;

    /**
     * Reloads everything from UserSession and CityManager each time a GetInfo broadcast arrives.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    private ContentClickListener mListener;
    private Context mContext = null;

    public MainNavigationHeaderView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MainNavigationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MainNavigationHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // The context must be an Activity or the cast throws. The layout is inflated with no
        // parent, so its root's XML layout params are dropped and addView below gives it default
        // FrameLayout params.
        View view = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.navigation_drawer_header, null);
        avatarImageView = (AvatarView) view.findViewById(R.id.avatar_image);
        coverPhotoImageView = (OpenSnapImageView) view.findViewById(R.id.navigation_cover);
        nameLabel = (TextView) view.findViewById(R.id.navigation_usernameLabel);
        textViewActivityCount = (TextView) view.findViewById(R.id.text_view_activity_count);
        textViewCity = (TextView) view.findViewById(R.id.text_view_city);
        layoutNotification = (RelativeLayout) view.findViewById(R.id.layout_notification);
        locationClickableArea = (RelativeLayout) view.findViewById(R.id.locationClickableArea);
        // Avatar and cover share this listener, so both log the same tracking event and both call
        // onAvatarCoverClicked.
        View.OnClickListener avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().trackEvent(mContext, "Profile.Source", "Navi");
                // Taps before setContentClickListener are ignored, though the tracking event above
                // is still sent.
                if (mListener != null) {
                    mListener.onAvatarCoverClicked();
                }
            }
        };
        View.OnClickListener locationClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLivingCityClicked();
                }
            }
        };

        avatarImageView.setOnClickListener(avatarClickListener);
        coverPhotoImageView.setOnClickListener(avatarClickListener);
        layoutNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNotificationClicked();
                }
            }
        });
        locationClickableArea.setOnClickListener(locationClickListener);
        // Runs once before the receiver is registered, so the header shows current session data
        // without waiting for a broadcast.
        update();

        super.addView(view);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(BroadcastAction.GetInfo.toString()));
    }

    private void update() {
        if (avatarImageView != null) {
            String url = UserSession.getAvatarUrl();
            avatarImageView.getAvatarImageView().setImageUrl(url);
        }
        if (coverPhotoImageView != null) {
            coverPhotoImageView.setImageUrlPlaceholder(UserSession.getCoverPhotoUrl(), R.drawable.j_memberprofile_cover_empty);
        }
        if (nameLabel != null) {
            nameLabel.setText(UserSession.getUsername());
        }

        LanguageCode lang = LanguageManager.getInstance(getContext().getApplicationContext()).getLanguageCode();
        City city = CityManager.getInstance(getContext().getApplicationContext()).getLivingCity();
        // With no living city the label is cleared rather than keeping an earlier name.
        if (city != null) {
            String cityName = city.getCityName(lang);
            textViewCity.setText(cityName);
        } else {
            textViewCity.setText("");
        }
    }

    /**
     * Zero or a negative count hides the badge. A count of 3 shows "3".
     */
    public void updateUnreadActivityCount(int unread) {
        if (textViewActivityCount != null) {
            if (unread > 0) {
                textViewActivityCount.setVisibility(VISIBLE);
                textViewActivityCount.setText(String.valueOf(unread));
            } else {
                textViewActivityCount.setVisibility(GONE);
            }
        }
    }

    public void setContentClickListener(ContentClickListener listener) {
        mListener = listener;
    }

    public interface ContentClickListener {
        void onAvatarCoverClicked();
        void onNotificationClicked();
        void onLivingCityClicked();
    }

    /**
     * The avatar wins: when AvatarPhoto is non-empty only the avatar view changes and the cover is
     * left alone. The cover is set only when AvatarPhoto is empty and CoverPhoto is not. A null
     * item changes nothing.
     */
    public void updateAvatarCover(UserModel item) {
        if (item != null) {
            if (!StringUtils.isEmpty(item.AvatarPhoto)) {
                avatarImageView.setUserModel(item);
            } else {
                if (!StringUtils.isEmpty(item.CoverPhoto)) {
                    coverPhotoImageView.setImageUrlPlaceholder(item.CoverPhoto, R.drawable.j_memberprofile_cover_empty);
                }
            }
        }
    }
}
