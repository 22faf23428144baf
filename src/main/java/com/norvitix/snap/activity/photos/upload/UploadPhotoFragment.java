/*
 * Drives the form a user fills in after choosing a photo. It decodes the photo into a preview and
 * offers a food, decor or people category, a restaurant or home-cooking choice, a dish name with
 * server-suggested tips, price, rating, caption, free-text hashtags, tagged friends and share
 * toggles. newInstance packs the inputs into arguments. onViewCreated reads them, resolves a city,
 * builds the two tag areas and only then calls initEvent, because the listeners touch those views.
 * publishPhoto validates the price and the restaurant choice, then publishPhotoThread runs
 * publishPhotoAzure off the main thread. That method builds a PhotoUploadRequest, stores it under
 * the upload task id and, based on the task's database status, restarts the upload service. Fields
 * such as poi, selectedCity, publishTypeEnum, selectedPhotoType and taggedUserList are shared
 * between the on-screen state and the request built at publish time.
 */
package com.norvitix.snap.activity.photos.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvitix.snap.activity.OpenSnapMainActivity;
import com.norvitix.snap.activity.photos.upload.interfaces.PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback;
import com.norvitix.snap.activity.photos.upload.interfaces.PublishTagAreaRelativeLayoutCallback;
import com.norvitix.snap.activity.photos.upload.util.DecimalDigitsInputFilter;
import com.norvitix.snap.activity.photos.upload.widget.PublishTagAreaRelativeLayout;
import com.norvitix.snap.activity.photos.upload.widget.PublishTagItem;
import com.norvitix.snap.activity.photos.upload.widget.ShowFilterAutoCompleteTextView;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.cn.R;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.models.api.SearchDishTipsApiModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiCallback;
import unnamed.CacheInitializer;
import unnamed.CityManager;
import unnamed.CommentSchema;
import unnamed.DeviceIdProvider;
import unnamed.DisplayUtils;
import unnamed.FreeTextTagDao;
import unnamed.LanguageManager;
import unnamed.LocalDataManager;
import unnamed.LoggingManager;
import unnamed.PhotoUploadDatabase;
import unnamed.PhotoUploadManager;
import unnamed.PhotoUploadRequest;
import unnamed.PhotoUploadTask;
import unnamed.PoiHistoryManager;
import unnamed.ServerConfig;
import unnamed.SnapLegacyApiManager;
import unnamed.SnsShareHelper;
import unnamed.StoragePaths;
import unnamed.StringUtils;
import unnamed.Tracker;
import unnamed.UserSession;
import unnamed.BitmapUtils;

public class UploadPhotoFragment extends OpenSnapSuperFragment {

    /**
     * Bitmap decoded from photoFilePath in onViewCreated; it is only used as the preview image and
     * stays null if both decode attempts fail.
     */
    private Bitmap photoDump;

    private String photoFilePath;
    private PoiModel poi;
    /**
     * Set by the rating listener: an empty string for zero stars, otherwise the whole-star count
     * as text; it is null until the bar first changes, and publishPhotoAzure only copies it into
     * the request when it is non-empty.
     */
    private String ratingStar;

    /**
     * Filled from the argument string in onViewCreated or replaced by updatePoiInfo; it picks
     * request.publishType and the tracking type number, and stays null if the argument string
     * matches none of the three constants.
     */
    private UploadPhotoActivity.PUBLISH_TYPE_ENUM publishTypeEnum;
    private FriendSuggestionsListAdapter friendSuggestionsListAdapter;
    /**
     * Changed only through setPhotoType; publishPhoto maps it to a tracking position and
     * publishPhotoAzure maps it to the request's photo type.
     */
    private PhotoType selectedPhotoType = PhotoType.FOOD;
    /**
     * Backs myListDishNameAdapter, which changeDishNameAdapter puts back on the dish field
     * whenever that field is empty or holds a single character.
     */
    private List<String> defaultSuggestionTipList = new ArrayList<String>();
    /**
     * Filled with the names from the latest dish-tips response in downloadDishTips and shown
     * through a fresh MySimpleArrayAdapter.
     */
    private List<String> inputSuggestionTipList = new ArrayList<String>();
    private MySimpleArrayAdapter myListDishNameAdapter;
    private CityManager mCityDetectionManager;
    private LanguageManager mLanguageManager;
    private Context mContext;
    /**
     * City used for the price currency label and for the request's city and region ids;
     * publishPhotoAzure falls back to the living city if it is still null.
     */
    private City selectedCity;

    private RelativeLayout mainLayout;
    private RelativeLayout foodTabLayout;
    private RelativeLayout decorTabLayout;
    private RelativeLayout peopleTabLayout;

    private TextView foodTabTextView;
    private TextView decorTabTextView;
    private TextView peopleTabTextView;

    private RelativeLayout chooseRestaurantLayout;
    private RelativeLayout dishLayout;
    private RelativeLayout priceLayout;
    private RelativeLayout ratingLayout;
    private RelativeLayout captionLayout;

    private ImageView chooseRestaurantImageView;
    private ImageView chooseRestaurantWarningSign;
    private ImageView previewImageView;
    private ImageView priceWarningSign;

    private TextView restaurantNameTextView;
    private TextView restaurantAddressTextView;
    private TextView dishNameLabelTextView;
    private TextView priceTitleLabel;
    private TextView dishNameHintTextView;

    private ShowFilterAutoCompleteTextView dishNameFormEditText;

    private EditText priceEditText;
    private EditText captionEditText;

    private RatingBar ratingBar;
    /**
     * Key of the upload task row in the photo upload database; publishPhotoAzure saves the request
     * under it and checks its status, and publishPhotoThread reads its file name to copy the
     * thumbnail.
     */
    private String uploadPhotoTaskId;

    /* Add Tags */
    private TextView addTagsTextView;
    private TextView tagsHintsTextView;
    private PublishTagAreaRelativeLayout addTagsArea;
    /**
     * Adapter over tagsSuggestionList; the list is cleared and refilled in place, so
     * notifyDataSetChanged is enough for the dropdown to see new suggestions.
     */
    private ArrayAdapter<String> freeTagSuggestionsAdapter;

    /* Who With? */
    private TextView tagFriendTextView;
    private TextView whoWithHintsTextView;
    private PublishTagAreaRelativeLayout addFriendsArea;

    private ProgressBar dishNameProgressBar;

    private RelativeLayout addTagsRelativeLayout;
    private RelativeLayout tagFriendsRelativeLayout;
    private ShowFilterAutoCompleteTextView addTagsAreaAutoCompleteTextView;
    private ShowFilterAutoCompleteTextView addFriendsAutoCompleteTextView;

    private PhotoUploadManager mPhotoUploadManager;
    /**
     * Creates the manager lazily on first use and caches it. The first call needs an attached
     * activity; onViewCreated makes that call, so the background publish step later reuses the
     * cached instance.
     */
    private PhotoUploadManager getPhotoUploadManager() {
        if (mPhotoUploadManager == null) {
            mPhotoUploadManager = PhotoUploadManager.create(getActivity(),
                    LocalDataManager.getInstance(getActivity()).getOpenHelper(), CacheInitializer.buildProxy());
        }
        return mPhotoUploadManager;
    }

    /**
     * Upload database taken from the manager in onViewCreated; the task status checks and status
     * updates near the end of the class read and write through it.
     */
    private PhotoUploadDatabase mSnapPublishPhotoDBManager;

    private UploadSNSToggleFragment mUploadSNSToggleFragment;
    private ScrollView pageScrollView;
    /**
     * True only while a named restaurant is chosen; setPhotoType shows the price row for FOOD only
     * when this is set, so home cooking and unnamed POIs never get a price.
     */
    private boolean isSelectedPoi;

    /**
     * Packs every input into the argument bundle so the values survive fragment recreation; the
     * keys must match those read in onViewCreated. The publish type is stored by toString and
     * matched back by string comparison, so publishType must be non-null, and a cityId of 0 means
     * no city was given.
     */
    public static UploadPhotoFragment newInstance(PoiModel poi,
                                                  String photoFile, String taskId, int cityId,
                                                  UploadPhotoActivity.PUBLISH_TYPE_ENUM publishType,
                                                  boolean fromNewsFeed,
                                                  String filterName,
                                                  ArrayList<String> stickerList, int brightness) {
        UploadPhotoFragment instance = new UploadPhotoFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("poi", poi);
        bundle.putString("task_id", taskId);
        bundle.putString("publish_type_enum", publishType.toString());
        bundle.putString("photo_file", photoFile);
        bundle.putInt("city_id",cityId);
        bundle.putBoolean("from_news_feed",fromNewsFeed);
        bundle.putString("filterName",filterName);
        bundle.putStringArrayList("stickerList", stickerList);
        bundle.putInt("brightness", brightness);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Read from the arguments; after a successful publish it picks between returning RESULT_OK to
     * the calling activity and restarting the main activity on its news feed.
     */
    private boolean fromNewsFeed;


    /**
     * Each constant maps to a request photo type in publishPhotoAzure: FOOD to food, DECOR to
     * environment, PEOPLE to selfie. publishPhoto maps them to the tracking positions 2, 1 and 3.
     */
    public enum PhotoType{
        FOOD,DECOR,PEOPLE
    }

    @Override
    public void onDestroyView() {
        // Cancels dish-tip requests tagged with this class and drops any pending delayed search,
        // so neither can reach the views after they are torn down.
        SnapLegacyApiManager.getInstance().cancelRequests(UploadPhotoFragment.class );
        dishNameSearchHandler.removeMessages(dishNameSearchHandlerId);
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initViews must run here because onViewCreated uses every view field it assigns.
        return initViews(inflater, container);
    }

    @SuppressLint("NewApi")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset before the argument POI is applied below; only a POI with a non-empty name sets it
        // back to true.
        isSelectedPoi = false;
        mContext = getActivity();

        mCityDetectionManager = new CityManager(mContext.getApplicationContext());
        mLanguageManager = new LanguageManager(mContext.getApplicationContext());
        // Taking the database here also creates the upload manager on the main thread while an
        // activity is attached.
        mSnapPublishPhotoDBManager = getPhotoUploadManager().getDatabase();

        Bundle bundle = getArguments();
        fromNewsFeed = bundle.getBoolean("from_news_feed");
        photoFilePath = bundle.getString("photo_file");
        filterName = bundle.getString("filterName");
        stickerList = bundle.getStringArrayList("stickerList");
        brightness = bundle.getInt("brightness", 0);


        if (photoFilePath != null) {
            try {
                // The path is first tried as a file path; if decodeFile returns null the same
                // string is parsed as a Uri and read through the content resolver. An IOException,
                // including the FileNotFoundException openInputStream can throw, is only printed,
                // and photoDump then stays null.
                photoDump = BitmapFactory.decodeFile(photoFilePath);
                if (photoDump == null) {
                    Uri imageUri = Uri.parse(photoFilePath);
                    InputStream in = mContext.getContentResolver().openInputStream(imageUri);
                    photoDump = BitmapFactory.decodeStream(in);
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs even when decoding failed; a null bitmap simply leaves the preview empty.
        previewImageView.setImageBitmap(photoDump);
        uploadPhotoTaskId = bundle.getString("task_id");

        poi = bundle.getParcelable("poi");
        String tempPublishTypeEnum = bundle.getString("publish_type_enum");

        // The enum is recovered by comparing against each constant's string form, mirroring how
        // newInstance stored it.
        if (tempPublishTypeEnum.equals(UploadPhotoActivity.PUBLISH_TYPE_ENUM.HOME_COOKING.toString())) {
            publishTypeEnum = UploadPhotoActivity.PUBLISH_TYPE_ENUM.HOME_COOKING;
        } else if (tempPublishTypeEnum.equals(UploadPhotoActivity.PUBLISH_TYPE_ENUM.OFFICIAL.toString())) {
            publishTypeEnum = UploadPhotoActivity.PUBLISH_TYPE_ENUM.OFFICIAL;
        } else if (tempPublishTypeEnum.equals(UploadPhotoActivity.PUBLISH_TYPE_ENUM.UNOFFICIAL.toString())) {
            publishTypeEnum = UploadPhotoActivity.PUBLISH_TYPE_ENUM.UNOFFICIAL;
        }

        // City resolution order: a non-zero explicit id first; otherwise the POI's region id,
        // falling back to the current city if no city has that region; otherwise the saved
        // upload-photo city. For example, with city_id 0 and OrRegionId "12",
        // findCityByRegionId(12) is tried before the current city.
        int cityId = bundle.getInt("city_id");
        if(cityId!=0){
            selectedCity = mCityDetectionManager.findCityById(cityId);

        }else if(poi!=null && !StringUtils.isEmpty(poi.OrRegionId)){

            selectedCity = mCityDetectionManager.findCityByRegionId(Integer.parseInt(poi.OrRegionId));
            if(selectedCity ==null){
                selectedCity = mCityDetectionManager.findCityById(Integer.parseInt(mCityDetectionManager.getCurrentCityId()));
            }

        }else{
            selectedCity = mCityDetectionManager.findCityById(mCityDetectionManager.getUploadPhotoCityId());
        }

        // height of a 495x93 area scaled to the available width
        int photoAreaHeight = (int) DisplayUtils.scaleSize(495, 93, DeviceIdProvider.getScreenWidth(getActivity()) - DisplayUtils
                .dimenToPx(getActivity(), R.dimen.dip_30));
        // 9dp converted to pixels for the suggestion dropdown offset; on a screen with density 2.0
        // this gives 18 pixels.
        int dropDownVerticalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, getActivity().getResources().getDisplayMetrics());
        this.addTagsRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.publish_page_add_tags_layout);

        // Free-tag area built in code rather than in the layout; both space and Done end a tag
        // here, unlike the friends area below.
        addTagsArea = new PublishTagAreaRelativeLayout(mContext,50);
        addTagsArea.setMinimumHeight(photoAreaHeight/2);
        addTagsArea.setMinimumHeight(1);
        addTagsArea.setSpaceToAddTag(true);
        addTagsArea.setDoneToAddTag(true);
        addTagsAreaAutoCompleteTextView = addTagsArea.getShowFilterAutoCompleteTextView();
        addTagsAreaAutoCompleteTextView.setDropDownVerticalOffset(dropDownVerticalOffset);
        addTagsAreaAutoCompleteTextView.setFocusableInTouchMode(true);
        addTagsAreaAutoCompleteTextView.setFocusable(true);

        // Placed under the tags label with an 8dp left margin inside the tags row.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.BELOW, R.id.publish_page_add_tags_label);
        rlParams.setMargins((int) DisplayUtils.dpToPx(getActivity(), 8), 0, 0, 0);
        addTagsRelativeLayout.addView(addTagsArea, rlParams);


        addTagsTextView = (TextView) mainLayout.findViewById(R.id.publish_page_add_tags_label);
        tagsHintsTextView = (TextView) mainLayout.findViewById(R.id.publish_page_add_tags_hint);
        // The label and hint start centred because the tag area stays hidden until the row is
        // clicked; setViewCenterVertical(false) later moves them up when tags appear.
        setViewCenterVertical(addTagsTextView, true);
        setViewCenterVertical(tagsHintsTextView, true);
        addTagsArea.setVisibility(View.GONE);

        tagFriendsRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.publish_page_with_you_layout);
        // Friends area: space and Done do not end a tag, so friend tags come from picking a
        // suggestion in the adapter callback.
        addFriendsArea = new PublishTagAreaRelativeLayout(mContext, 100);
        addFriendsArea.setMinimumHeight(1);
        addFriendsArea.setSpaceToAddTag(false);
        addFriendsArea.setDoneToAddTag(false);
        addFriendsAutoCompleteTextView = addFriendsArea.getShowFilterAutoCompleteTextView();
        addFriendsAutoCompleteTextView.setDropDownVerticalOffset(dropDownVerticalOffset);
        addFriendsAutoCompleteTextView.setFocusableInTouchMode(true);
        addFriendsAutoCompleteTextView.setFocusable(true);


        tagFriendTextView = (TextView) mainLayout.findViewById(R.id.publish_page_tag_friends_label);
        whoWithHintsTextView = (TextView) mainLayout.findViewById(R.id.publish_page_with_you_hint);
        setViewCenterVertical(tagFriendTextView, true);
        setViewCenterVertical(whoWithHintsTextView, true);
        addFriendsArea.setVisibility(View.GONE);

        rlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.BELOW, R.id.publish_page_tag_friends_label);
        rlParams.setMargins((int) DisplayUtils.dpToPx(getActivity(), 8), 0, 0, 0);
        tagFriendsRelativeLayout.addView(addFriendsArea, rlParams);

        // An argument POI with a name counts as a chosen restaurant, which lets setPhotoType show
        // the price row; an empty address hides the address line.
        if (poi != null) {
            if (!StringUtils.isEmpty(poi.Name)) {
                isSelectedPoi = true;
                restaurantNameTextView.setText(poi.Name);
            }
            if (StringUtils.isEmpty(poi.Address)) {
                restaurantAddressTextView.setVisibility(View.GONE);
            } else {
                restaurantAddressTextView.setVisibility(View.VISIBLE);
                restaurantAddressTextView.setText(poi.Address);
            }
        }

        setViewCenterVertical(dishNameLabelTextView, true);
        setViewCenterVertical(dishNameHintTextView, true);

        // This must come after isSelectedPoi is settled so the price row matches the POI.
        // initEvent goes last because its listeners use the tag areas built above.
        setPhotoType(PhotoType.FOOD);
        initEvent();
    }

    private View initViews(LayoutInflater inflater, ViewGroup container) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        mainLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_publish_page, container, false);

        pageScrollView = (ScrollView) mainLayout.findViewById(R.id.scroll_view);

        foodTabLayout = (RelativeLayout) mainLayout.findViewById(R.id.publish_page_category_layout_food_tab);
        decorTabLayout = (RelativeLayout) mainLayout.findViewById(R.id.publish_page_category_layout_decor_tab);
        peopleTabLayout = (RelativeLayout) mainLayout.findViewById(R.id.publish_page_category_layout_people_tab);
        foodTabTextView = (TextView) mainLayout
                .findViewById(R.id.publish_page_category_layout_food_tab_textview);
        decorTabTextView = (TextView) mainLayout
                .findViewById(R.id.publish_page_category_layout_decor_tab_textview);
        peopleTabTextView = (TextView) mainLayout
                .findViewById(R.id.publish_page_category_layout_people_tab_textview);
        chooseRestaurantLayout = (RelativeLayout) mainLayout
                .findViewById(R.id.publish_page_choose_restaurant_layout);
        chooseRestaurantImageView = (ImageView) mainLayout
                .findViewById(R.id.publish_page_choose_restaurant_location_image_view);
        restaurantNameTextView = (TextView) mainLayout
                .findViewById(R.id.publish_page_choose_restaurant_name_text_view);
        restaurantAddressTextView = (TextView) mainLayout
                .findViewById(R.id.publish_page_choose_restaurant_address_text_view);
        chooseRestaurantWarningSign = (ImageView) mainLayout.findViewById(R.id.publish_page_choose_restaurant_warning_sign_image_view);
        dishLayout = (RelativeLayout) mainLayout.findViewById(R.id.publish_page_dish_name_layout);
        dishNameLabelTextView = (TextView) mainLayout.findViewById(R.id.publish_page_dish_name_text_view);
        dishNameHintTextView = (TextView) mainLayout.findViewById(R.id.publish_page_dish_name_hint);
        dishNameFormEditText = (ShowFilterAutoCompleteTextView) mainLayout.findViewById(R.id.publish_page_dish_name_form_answer_edit_text);
        dishNameProgressBar = (ProgressBar) mainLayout.findViewById(R.id.publish_page_dish_name_progressbar);

        priceLayout = (RelativeLayout) mainLayout
                .findViewById(R.id.publish_page_price_layout);
        priceTitleLabel = (TextView) mainLayout.findViewById(R.id.publish_page_price_currency_text_view);
        priceEditText = (EditText) mainLayout.findViewById(R.id.publish_page_price_edit_text);
        // Limits what can be typed into the price field; publishPhoto still parses the text with
        // Double.parseDouble before accepting it.
        priceEditText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(8, 2)});
        priceWarningSign = (ImageView) mainLayout.findViewById(R.id.publish_page_price_warning_sign_image_view);

        ratingLayout = (RelativeLayout) mainLayout
                .findViewById(R.id.publish_page_rating_layout);
        ratingBar = (RatingBar) mainLayout
                .findViewById(R.id.publish_page_rating_bar);
        captionLayout = (RelativeLayout) mainLayout
                .findViewById(R.id.publish_page_photo_info_layout);
        previewImageView = (ImageView) mainLayout.findViewById(R.id.publish_page_photo_preview_image_view);
        captionEditText = (EditText) mainLayout.findViewById(R.id.publish_page_caption_layout_edit_text);

        // The share-toggle child fragment is placed into its container here; publishPhoto reads
        // its two toggles, and SnsShareHelper collects tokens from it.
        mUploadSNSToggleFragment = new UploadSNSToggleFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.layout_sns_toggle_container, mUploadSNSToggleFragment).commit();
        return mainLayout;
    }

    /**
     * Holds the row's text view so recycled rows skip findViewById.
     */
    class TipsViewHolder {
        TextView tips;
    }


    /**
     * Shows its list unchanged: the filter always returns the whole list, so the dropdown lists
     * whatever the adapter was built with, and getView only highlights the matching words.
     */
    public class MySimpleArrayAdapter extends ArrayAdapter<String> {
        private List<String> values;
        private LayoutInflater mInflater;

        public MySimpleArrayAdapter(Context context, List<String> values) {
            super(context, R.layout.publish_page_auto_complete_text_list_row, values);
            this.values = values;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // An empty result invalidates the data set so the dropdown closes, instead of
                    // showing stale rows.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }

                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    results.values = values;
                    results.count = values.size();
                    return results;
                }
            };
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TipsViewHolder tipsViewHolder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.publish_page_auto_complete_text_list_row, parent, false);

                tipsViewHolder = new TipsViewHolder();
                tipsViewHolder.tips = (TextView) convertView.findViewById(R.id.publish_page_auto_complete_text);
                convertView.setTag(tipsViewHolder);
            } else {
                tipsViewHolder = (TipsViewHolder) convertView.getTag();
            }

            // For each space-separated keyword typed in the dish field, the first word of the tip
            // that contains it, ignoring case, gets the or30M style. For example, tip "Beef Noodle
            // Soup" with input "noo so" highlights "Noodle" at 5..11 and "Soup" at 12..16. The
            // span starts at the first occurrence of that word in the tip.
            String now = values.get(position);
            String[] words = values.get(position).split(" ");

            // highlight the first word matching each typed keyword
            SpannableString formatedStr = new SpannableString(now);
            if (!StringUtils.isEmpty(dishNameFormEditText.getText().toString())) {
                String[] inputKeyWords = dishNameFormEditText.getText().toString().split(" ");
                for (String input : inputKeyWords) {
                    int wordIndex = 0;
                    boolean hasMatchKeyWord = false;
                    for (int i = 0; i < words.length; i++) {
                        if (words[i].toLowerCase().contains(input.toLowerCase())
                                && !hasMatchKeyWord) {
                            wordIndex = i;
                            hasMatchKeyWord = true;
                        }
                    }

                    if (hasMatchKeyWord) {
                        int start = now.indexOf(words[wordIndex]);
                        formatedStr.setSpan(new TextAppearanceSpan(getActivity(), R.style.or30M),
                                start, start + words[wordIndex].length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            tipsViewHolder.tips.setText(formatedStr, TextView.BufferType.SPANNABLE);

            return convertView;
        }

    }

    /**
     * The message code shared by sendMessageDelayed and removeMessages, which together debounce
     * the dish-tip search.
     */
    private final int dishNameSearchHandlerId = 1;
    /**
     * Created when the fragment is built, so messages are handled on that thread's looper; each
     * one carries the typed text under "keyword" and starts a tips request.
     */
    private Handler dishNameSearchHandler = new Handler() {
        public void handleMessage(Message msg) {
            String key = msg.getData().getString("keyword");
            downloadDishTips(key);
        }
    };

    private void initEvent() {

        // Any touch on the page hides the keyboard and closes all three suggestion dropdowns;
        // returning false lets the scroll view still scroll.
        pageScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dishNameFormEditText.getWindowToken(), 0);

                if (dishNameFormEditText != null) {
                    dishNameFormEditText.dismissDropDown();
                }
                if (addTagsAreaAutoCompleteTextView != null) {
                    addTagsAreaAutoCompleteTextView.dismissDropDown();
                }
                if (addFriendsAutoCompleteTextView != null) {
                    addFriendsAutoCompleteTextView.dismissDropDown();
                }
                return false;
            }
        });

        // Listeners only fire after initEvent returns, so callbacks registered in setupAddTagEvent
        // can use freeTagSuggestionsAdapter even though it is created one step later.
        setupPhotoTypeLayout();
        setupChooseRestaurantCallBackEvent();
        setupDishNameAutoCompleteTextView();
        setupRatingEvent();
        setupAddTagEvent();
        setupAddFreeTagsAutoCompleteTextView();
        setupAddUserTagsEvent();
        setupAddFriendsAutoCompleteTextView();
    }


    /**
     * Applies a restaurant or home-cooking choice. Home cooking clears isSelectedPoi, shows fixed
     * texts and hides the price row. Any other type needs a non-null POI: it shows name and
     * address, reapplies the current photo type so FOOD regains its price row, and adds the city's
     * currency sign to the price label.
     */
    public void updatePoiInfo(PoiModel selectedPoi, City city, UploadPhotoActivity.PUBLISH_TYPE_ENUM selectPoiType) {
        poi = selectedPoi;

        restaurantAddressTextView.setVisibility(View.VISIBLE);
        restaurantNameTextView.setVisibility(View.VISIBLE);

        chooseRestaurantWarningSign.setVisibility(View.GONE);

        publishTypeEnum = selectPoiType;

        selectedCity = city;
        // A null city falls back to the current city, whose id is stored as a string and parsed
        // here.
        if (selectedCity == null) {
            selectedCity = mCityDetectionManager.findCityById(Integer.parseInt(mCityDetectionManager.getCurrentCityId()));
        }
        Log.v("selectedCity", "selectedCity start " + selectedCity);
        if (publishTypeEnum == UploadPhotoActivity.PUBLISH_TYPE_ENUM.HOME_COOKING) {
            isSelectedPoi = false;
            restaurantNameTextView.setText(getResources()
                    .getString(R.string.choose_restaurant_page_home_cooking_btn_text));
            restaurantAddressTextView
                    .setText(getString(R.string.choose_restaurant_page_home_cooking_btn_sub_text));
            restaurantAddressTextView.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
            dishLayout.setVisibility(View.VISIBLE);
            ratingLayout.setVisibility(View.VISIBLE);
            chooseRestaurantImageView.setImageResource(R.drawable.c_publishphoto_homecooking);
            priceLayout.setVisibility(View.GONE);
        } else {
            isSelectedPoi = true;
            restaurantNameTextView.setText(poi.Name);
            if (poi.Address != null) {
                restaurantAddressTextView.setText(poi.Address);
                restaurantAddressTextView.setVisibility(View.VISIBLE);
            } else {
                restaurantAddressTextView.setVisibility(View.GONE);
            }
            chooseRestaurantImageView.setImageResource(R.drawable.c_publishphoto_poi);
            setPhotoType(selectedPhotoType);

            // The currency sign is looked up from region to city, from city to country, and from
            // country to sign. With a price string of "Price" and a sign of "$" the label becomes
            // "Price($)"; an empty sign leaves the bare title.
            int cityId = mCityDetectionManager.getCityIdByRegionId(selectedCity
                    .getNorviTixRegionId());
            int countryId = mCityDetectionManager.getCountryByCityId(cityId)
                    .getCountryId();
            if (countryId == 0) {
                countryId = mCityDetectionManager.getCountryByCityId(cityId)
                        .getCountryId();
            }
            String currency = mCityDetectionManager.getCurrencySign(countryId);

            String priceTitle = getString(R.string.publish_page_price);
            if (!StringUtils.isEmpty(currency)) {
                priceTitle += "(" + currency + ")";
            }
            priceTitleLabel.setText(priceTitle);
        }
    }

    /**
     * Each tab only calls setPhotoType, which owns all visibility changes for that category.
     */
    private void setupPhotoTypeLayout() {
        this.foodTabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                setPhotoType(PhotoType.FOOD);
            }
        });
        this.decorTabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                setPhotoType(PhotoType.DECOR);
            }
        });
        this.peopleTabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                setPhotoType(PhotoType.PEOPLE);
            }
        });
    }

    /**
     * The photo's own location, read by BitmapUtils from the file, is passed to the restaurant
     * chooser, or 0,0 when none is found. The chooser is added on top with a back-stack entry, so
     * this fragment keeps its state underneath.
     */
    private void setupChooseRestaurantCallBackEvent() {
        this.chooseRestaurantLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.getInstance().trackEvent(getActivity(),"Upload.photo","Select.POI");

                double dblLat = 0;
                double dblLng = 0;

                Location loc = BitmapUtils.getPhotoLocation(photoFilePath);
                if (loc != null) {
                    dblLat = loc.getLatitude();
                    dblLng = loc.getLongitude();
                }


                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, ChooseRestaurantFragment.newInstance(dblLat, dblLng))
                        .addToBackStack(null).commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.getInstance().trackScreen(getActivity(), ".Tagging");

    }

    @Override
    public void onPause() {
        // Open dropdown popups are closed so they do not stay on screen over the next page.
        if (addTagsAreaAutoCompleteTextView != null)
            addTagsAreaAutoCompleteTextView.dismissDropDown();
        if (addFriendsAutoCompleteTextView != null)
            addFriendsAutoCompleteTextView.dismissDropDown();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * The rating is truncated to whole stars, so 3.5 becomes "3", and 0 becomes an empty string,
     * which leaves the request's rating unset.
     */
    private void setupRatingEvent() {
        this.ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating == 0) {
                    ratingStar = "";
                } else {
                    ratingStar = ((int) rating) + "";
                }
            }
        });
    }

    /**
     * Read from the arguments in onViewCreated; filterName and stickerList only feed the tracking
     * label built in publishPhoto.
     */
    String filterName = "";
    ArrayList<String> stickerList = null;
    int brightness = 0;



    /**
     * Enter hides an empty tag area and moves focus to the main layout. That focus loss then runs
     * the focus listener below, which turns the typed text into a tag. Returning true stops the
     * key from reaching the field.
     */
    private void setupAddTagEvent() {
        addTagsArea.getInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        addTagsArea.getInputEditText().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:

                            if (addTagsArea.getTagItemList().size() == 0) {
                                addTagsArea.setVisibility(View.GONE);

                            }

                            mainLayout.requestFocus();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });


        addTagsArea.getInputEditText().setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus makes sure the text starts with "#" and puts the caret at the end.
                // Losing focus hands the current text to createTag. Either way the area's callback
                // then gets the current tag count.
                if (hasFocus) {
                    if (!((EditText) v).getText().toString().startsWith("#")) {
                        ((EditText) v).setText("#" + ((EditText) v).getText().toString());
                        ((EditText) v).setSelection(((EditText) v).getText().length());
                    }

                } else {
                    addTagsArea.createTag(((EditText) v).getText().toString());
                }
                addTagsArea.getCallback().onFocusChanged(addTagsArea.getTagItemList().size(), hasFocus);
            }
        });


        this.addTagsArea.setCallback(new PublishTagAreaRelativeLayoutCallback() {
            @Override
            public void onFocusChanged(int count, boolean hasFocus) {

                // Focus gain clears the old suggestions and hides the hint. On focus loss with no
                // tags, the label and hint go back to centred and the area hides; with tags, the
                // area stays visible under the top-aligned label.
                if (hasFocus) {
                    tagsSuggestionList.clear();
                    freeTagSuggestionsAdapter.notifyDataSetChanged();
                    tagsHintsTextView.setVisibility(View.GONE);
                } else {

                    if (count == 0) {
                        setViewCenterVertical(addTagsTextView, true);
                        setViewCenterVertical(tagsHintsTextView, true);
                        tagsHintsTextView.setVisibility(View.VISIBLE);

                        addTagsArea.setVisibility(View.GONE);
                    } else {
                        setViewCenterVertical(addTagsTextView, false);
                        setViewCenterVertical(tagsHintsTextView, false);
                        tagsHintsTextView.setVisibility(View.GONE);
                        addTagsArea.setVisibility(View.VISIBLE);
                    }
                    addTagsAreaAutoCompleteTextView.dismissDropDown();
                }
            }

            @Override
            public void inputEditTextTextChanged(String s) {

                // A leading "#" is stripped before the local tag search, so "#noo" searches "noo"
                // and a lone "#" only closes the dropdown. When matches exist the page scrolls the
                // field up before showing them.
                if (freeTagSuggestionsAdapter != null && addTagsAreaAutoCompleteTextView != null) {
                    if (s != null) {
                        tagsSuggestionList.clear();

                        String input = s;
                        if (s.startsWith("#")) {
                            input = s.substring(1, s.length());
                        }
                        if (input.length() > 0) {
                            FreeTextTagDao freeTextTagDao = FreeTextTagDao.getInstance(getActivity().getApplicationContext());
                            List<PhotoModel.FreeTextTag> tagsFromSchema = freeTextTagDao.searchTags(input);
                            for (PhotoModel.FreeTextTag freeTextTag : tagsFromSchema) {
                                tagsSuggestionList.add(freeTextTag.Name);
                            }
                            freeTagSuggestionsAdapter.notifyDataSetChanged();
                            if (tagsSuggestionList.size() > 0) {
                                Rect rect = new Rect();
                                addTagsAreaAutoCompleteTextView.getGlobalVisibleRect(rect);
                                Log.d("OpenSnap", "getGlobalVisibleRect " + rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom);
                                // rect.top is the field's on-screen y; subtracting its top padding
                                // and the status bar height and adding the current scroll brings
                                // it to the top of the page. For example, scrollY 200, top 900,
                                // padding 10 and status bar 50 give a target of 1040.
                                pageScrollView.smoothScrollTo(0, pageScrollView.getScrollY() + (rect.top - addTagsAreaAutoCompleteTextView.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));
                                addTagsAreaAutoCompleteTextView.showDropDown();
                            } else {
                                addTagsAreaAutoCompleteTextView.dismissDropDown();
                            }
                        } else {
                            addTagsAreaAutoCompleteTextView.dismissDropDown();
                        }
                    } else {
                        tagsSuggestionList.clear();
                        freeTagSuggestionsAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void removePosition(int position) {

            }
        });
    }

    /**
     * friendSuggestionList backs the friends dropdown. taggedUserList holds the chosen users in
     * the order they were tagged, and removePosition deletes by index, so it must stay in the same
     * order as the friend tags.
     */
    private List<UserModel> friendSuggestionList = new ArrayList<UserModel>();
    private List<UserModel> taggedUserList = new ArrayList<UserModel>();
    private void setupAddFriendsAutoCompleteTextView() {
        if (addFriendsAutoCompleteTextView != null) {
            friendSuggestionList.clear();
            // Picking a suggestion checks the index, then turns a non-empty username into a tag,
            // records the user and drops them from the suggestions. It sets
            // performLastSearchKeyword so the empty-text change that follows keeps the dropdown
            // open.
            friendSuggestionsListAdapter = new FriendSuggestionsListAdapter(getActivity(), friendSuggestionList, new PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback() {
                @Override
                public void publishPageFragmentFriendDefaultAutoCompleteListAdapterCallback(int position) {

                    if (friendSuggestionList != null && addFriendsArea != null && position >= 0 && position < friendSuggestionList.size()) {

                        UserModel user = friendSuggestionList.get(position);
                        String mUsername = user.Username;
                        if (!StringUtils.isEmpty(mUsername)) {
                            performLastSearchKeyword = true;
                            addFriendsArea.createTag(mUsername);
                            taggedUserList.add(user);
                            filterTaggedUser();
                            friendSuggestionsListAdapter.notifyDataSetChanged();
                            addFriendsAutoCompleteTextView.dismissDropDown();
                        }
                    }
                }
            });
            addFriendsAutoCompleteTextView.setAdapter(friendSuggestionsListAdapter);
        }
    }

    private void setupAddUserTagsEvent() {
        // Enter on an empty friends area hides it and centres the label and hint again; focus then
        // moves to the main layout.
        addFriendsArea.getInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        addFriendsArea.getInputEditText().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (addFriendsArea.getTagItemList().size() == 0) {
                                addFriendsArea.setVisibility(View.GONE);
                                setViewCenterVertical(tagFriendTextView, true);
                                setViewCenterVertical(whoWithHintsTextView, true);
                            }
                            mainLayout.requestFocus();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });


        this.addFriendsArea.setCallback(new PublishTagAreaRelativeLayoutCallback() {
            @Override
            public void onFocusChanged(int count, boolean hasFocus) {

                // This callback, unlike the free-tag one, does not recentre the label on focus
                // loss; only the Enter handler does.
                if (hasFocus) {
                    whoWithHintsTextView.setVisibility(View.GONE);
                } else {

                    if (count == 0) {

                        whoWithHintsTextView.setVisibility(View.VISIBLE);
                        addFriendsArea.setVisibility(View.GONE);

                    } else {

                        whoWithHintsTextView.setVisibility(View.GONE);
                        addFriendsArea.setVisibility(View.VISIBLE);
                    }
                    addFriendsAutoCompleteTextView.dismissDropDown();
                }
            }

            @Override
            public void inputEditTextTextChanged(String s) {

                // Non-empty text clears performLastSearchKeyword, rebuilds suggestions from the
                // local friend search, scrolls the field up and shows the dropdown. Empty text
                // shows the dropdown only if the last change came from a suggestion pick.
                if (friendSuggestionsListAdapter != null && addFriendsAutoCompleteTextView != null) {
                    if (!StringUtils.isEmpty(s)) {
                        performLastSearchKeyword = false;
                        makeFriendSuggestionList(s);

                        Rect rect = new Rect();
                        addFriendsAutoCompleteTextView.getGlobalVisibleRect(rect);
                        pageScrollView.smoothScrollTo(0, pageScrollView.getScrollY() + (rect.top - addFriendsAutoCompleteTextView.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));
                        addFriendsAutoCompleteTextView.showDropDown();
                    } else {
                        if (performLastSearchKeyword) {
                            addFriendsAutoCompleteTextView.showDropDown();
                        } else {
                            addFriendsAutoCompleteTextView.dismissDropDown();
                        }
                    }
                }
            }

            @Override
            public void removePosition(int position) {
                // The index refers to taggedUserList, which only holds friends added through a
                // suggestion pick.
                taggedUserList.remove(position);
            }
        });
    }

    /**
     * Backs freeTagSuggestionsAdapter; the tag-area callback clears and refills it in place.
     */
    private ArrayList<String> tagsSuggestionList = new ArrayList<String>();
    private void setupAddFreeTagsAutoCompleteTextView() {
        if (addTagsAreaAutoCompleteTextView != null) {

            freeTagSuggestionsAdapter =
                    new ArrayAdapter<String>(getActivity(), R.layout.publish_page_add_tags_auto_complete_text_list_row, R.id.publish_page_auto_complete_text, tagsSuggestionList);


            addTagsAreaAutoCompleteTextView.setAdapter(freeTagSuggestionsAdapter);

            // A tapped suggestion becomes a tag, after checking the position against the current
            // list size.
            addTagsAreaAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (tagsSuggestionList != null && addTagsArea != null && position >= 0 && position < tagsSuggestionList.size()) {
                        String tagName = tagsSuggestionList.get(position);
                        if (!StringUtils.isEmpty(tagName)) {
                            addTagsArea.createTag(tagName);
                        }
                    }
                }
            });

        }
    }

    /**
     * Drops suggestions for users who are already tagged, matching on SnapUserId. After a removal,
     * i-- makes the next pass check the element that moved into the same index. With [A, B, C] and
     * B tagged, B is removed at i=1, and C is then checked at i=1.
     */
    private void filterTaggedUser() {
        if ((taggedUserList != null) && (friendSuggestionList != null)) {
            for (int i = 0; i < friendSuggestionList.size(); i++) {
                Object mObject = friendSuggestionList.get(i);

                if (mObject != null) {
                    UserModel user = (UserModel) mObject;
                    if ((!StringUtils.isEmpty(user.SnapUserId) || !StringUtils.isEmpty(user.SSOUserId))
                            && isContainsORUserInTaggedMapping(user.SnapUserId)) {
                        friendSuggestionList.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    private boolean performLastSearchKeyword = false;
    /**
     * Linear scan of taggedUserList; a null id never matches.
     */
    private boolean isContainsORUserInTaggedMapping(String snapUserId) {

        Log.d("OpenSnap", "isContainsXXXUserInTaggedMapping >>> snapUserId " + snapUserId);
        if (snapUserId == null) {
            return false;
        }

        for (UserModel selectedUser : taggedUserList) {
            if (snapUserId.equals(selectedUser.SnapUserId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the suggestion contents with the local friend search result for the key and reopens
     * the dropdown.
     */
    private void makeFriendSuggestionList(String key) {
        CommentSchema commentSchema = CommentSchema.getInstance(getActivity().getApplicationContext());
        ArrayList<UserModel> friendList = commentSchema.searchFriends(key);

        friendSuggestionList.clear();
        friendSuggestionList.addAll(friendList);
        friendSuggestionsListAdapter.notifyDataSetChanged();

        addFriendsAutoCompleteTextView.showDropDown();
    }


    /**
     * Only empty or one-character text brings back the default tips adapter; longer text keeps
     * whatever adapter is set.
     */
    private void changeDishNameAdapter(String target) {
        if (StringUtils.isEmpty(target) || target.length() <= 1) {
            this.dishNameFormEditText.setAdapter(this.myListDishNameAdapter);
        }
    }

    /**
     * Besides the dish field, this wires the click handlers for the tags row, the friends row, the
     * dish row and the caption row, and creates the default dish adapter.
     */
    private void setupDishNameAutoCompleteTextView() {

        // Focus reaching the dish row is passed on to the dish field, which is revealed first
        // because it can be hidden.
        dishLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    dishNameFormEditText.setVisibility(View.VISIBLE);
                    dishNameFormEditText.requestFocus();
                }

            }
        });

        // Clicking the tags row scrolls it to the top, top-aligns the label and hint, reveals the
        // tag area, focuses it and asks for the keyboard.
        addTagsRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pageScrollView != null) {
                    Rect rect = new Rect();
                    addTagsRelativeLayout.getGlobalVisibleRect(rect);
                    Log.d("OpenSnap", "getGlobalVisibleRect " + rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom);
                    pageScrollView.smoothScrollTo(0, pageScrollView.getScrollY() + (rect.top - addTagsRelativeLayout.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));
                }

                setViewCenterVertical(addTagsTextView, false);
                setViewCenterVertical(tagsHintsTextView, false);

                addTagsArea.setVisibility(View.VISIBLE);
                addTagsArea.performClick();
                addTagsArea.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(addTagsAreaAutoCompleteTextView,
                        InputMethodManager.SHOW_IMPLICIT);

            }
        });

        // The same reveal, focus and keyboard steps as the tags row, applied to the friends area.
        tagFriendsRelativeLayout.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                if (pageScrollView != null) {
                    Rect rect = new Rect();
                    tagFriendsRelativeLayout.getGlobalVisibleRect(rect);
                    Log.d("OpenSnap", "getGlobalVisibleRect " + rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom);
                    pageScrollView.smoothScrollTo(0, pageScrollView.getScrollY() + (rect.top - tagFriendsRelativeLayout.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));
                }

                setViewCenterVertical(tagFriendTextView, false);
                setViewCenterVertical(whoWithHintsTextView, false);

                addFriendsArea.setVisibility(View.VISIBLE);
                addFriendsArea.performClick();
                addFriendsArea.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(addFriendsAutoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
            }
        });


        // Clicking the dish row scrolls it up, top-aligns its label and hint, then reveals and
        // focuses the dish field with the keyboard.
        dishLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (pageScrollView != null) {
                    Rect rect = new Rect();
                    dishLayout.getGlobalVisibleRect(rect);
                    Log.d("OpenSnap", "getGlobalVisibleRect " + rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom);
                    pageScrollView.smoothScrollTo(0, pageScrollView.getScrollY() + (rect.top - dishLayout.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));
                }

                setViewCenterVertical(dishNameLabelTextView, false);
                setViewCenterVertical(dishNameHintTextView, false);
                dishNameFormEditText.setVisibility(View.VISIBLE);
                dishNameFormEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(dishNameFormEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        captionLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captionEditText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(captionEditText, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        // The default adapter wraps defaultSuggestionTipList; changeDishNameAdapter restores it
        // for empty or one-character input.
        this.myListDishNameAdapter = new MySimpleArrayAdapter(getActivity(), defaultSuggestionTipList);

        this.dishNameFormEditText.setAdapter(myListDishNameAdapter);
        this.dishNameFormEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        this.dishNameFormEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:

                            // Enter on an empty dish field hides it and centres the label and hint
                            // again before focus moves away.
                            if (dishNameFormEditText.getText().toString().length() == 0) {
                                dishNameFormEditText.setVisibility(View.GONE);
                                setViewCenterVertical(dishNameLabelTextView, true);
                                setViewCenterVertical(dishNameHintTextView, true);

                            }
                            mainLayout.requestFocus();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        this.dishNameFormEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text events can arrive when the fragment is no longer available, so they are
                // ignored then.
                if (!isFragmentAvailable()) {
                    return;
                }

                // Empty text shows the hint and the default suggestions. Non-empty text removes
                // the adapter so stale tips vanish, then schedules a search unless the text came
                // from a dropdown pick. For example, typing "b", "be", "bee" less than 400ms apart
                // searches only "bee".
                if (dishNameFormEditText.getText().length() == 0) {

                    dishNameHintTextView.setVisibility(View.VISIBLE);

                    changeDishNameAdapter(dishNameFormEditText.getText().toString());
                    dishNameFormEditText.showDropDown();

                } else {
                    dishNameHintTextView.setVisibility(View.GONE);
                    dishNameFormEditText.setAdapter(null);

                    dishNameFormEditText.dismissDropDown();
                    if (!dishNameFormEditText.clickedByDropdown) {
                        // delay the dish tips search until typing pauses
                        dishNameSearchHandler.removeMessages(dishNameSearchHandlerId);
                        Message msg = dishNameSearchHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("keyword", dishNameFormEditText.getText().toString());
                        msg.setData(bundle);
                        msg.what = dishNameSearchHandlerId;
                        dishNameSearchHandler.sendMessageDelayed(msg, 400);
                    }
                }
            }


        });

        this.dishNameFormEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the suggestions and scrolls the dish row to the top. Losing
                // focus hides the field again when it is empty.
                if (hasFocus) {
                    changeDishNameAdapter(dishNameFormEditText.getText().toString());
                    dishNameFormEditText.showDropDown();

                    if (pageScrollView != null) {
                        Rect rect = new Rect();
                        dishLayout.getGlobalVisibleRect(rect);
                        pageScrollView.smoothScrollTo(0, pageScrollView.getScrollY() + (rect.top - dishLayout.getPaddingTop() - DisplayUtils.getStatusBarHeight(getActivity())));
                    }
                } else {
                    if (dishNameFormEditText.getText().toString().length() == 0) {
                        dishNameFormEditText.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Sends two tracking events, turns any leftover tag text into a tag, checks the price, and
     * publishes only when the price is valid and either home cooking or a POI is set.
     */
    public void publishPhoto() {
        String filter = filterName;

        String stamp = "";
        // Sticker ids are joined with commas, so ["a", "b", "c"] becomes "a,b,c", and a null list
        // gives "".
        if(stickerList!=null) {
            for(int i=0;i<stickerList.size();i++){
                stamp += stickerList.get(i);
                if(i!=stickerList.size()-1){
                    stamp+=",";
                }
            }
        }

        // The label comes from the two toggles: both checked gives "fb/twitter;", one checked
        // gives "fb;" or "twitter;", and none gives "".
        String sns = "";
        if(mUploadSNSToggleFragment.getToggleButtonWeibo().isChecked()){
            sns += "fb";
        }
        if(mUploadSNSToggleFragment.getToggleButtonWeibo().isChecked() && mUploadSNSToggleFragment.getToggleButtonQQ().isChecked()){
            sns += "/";
        }
        if(mUploadSNSToggleFragment.getToggleButtonQQ().isChecked()){
            sns += "twitter";
        }
        if(mUploadSNSToggleFragment.getToggleButtonWeibo().isChecked() || mUploadSNSToggleFragment.getToggleButtonQQ().isChecked()){
            sns += ";";
        }

        // The type and position digits are joined in the label, so OFFICIAL with FOOD tracks
        // "type-12"; a null publish type keeps the default 3.
        int type = 3;

        if(publishTypeEnum == UploadPhotoActivity.PUBLISH_TYPE_ENUM.HOME_COOKING){
            type = 3;
        }else if(publishTypeEnum == UploadPhotoActivity.PUBLISH_TYPE_ENUM.OFFICIAL){
            type = 1;
        }else if(publishTypeEnum == UploadPhotoActivity.PUBLISH_TYPE_ENUM.UNOFFICIAL){
            type = 2;
        }

        int pos = 2;
        switch (selectedPhotoType) {
            case DECOR:
                pos = 1;
                break;
            case FOOD:
                pos = 2;
                break;
            case PEOPLE:
                pos = 3;
                break;
        }

        Tracker.getInstance().trackEventWithLabel(getActivity(), "Upload.photo", "Edit.photo", String.format("FilterID:%s; StampID:%s", filter, stamp));
        Tracker.getInstance().trackEventWithLabel(getActivity(), "Upload.photo", "Publish.Photo", "share: " + sns + " type-" + type + pos);

        boolean isValid = true;

        // Typed text that has not yet become a tag is committed so it is included in the request's
        // tag names.
        String taggedText = this.addTagsArea.getInputEditText().getText().toString();
        if (!StringUtils.isEmpty(taggedText)) {
            this.addTagsArea.createTag(taggedText);
        }

        // validation
        // price
        if(selectedPhotoType == PhotoType.FOOD && !StringUtils.isEmpty(this.priceEditText.getText().toString())){
            isValid = false;
            try{
                Double.parseDouble(this.priceEditText.getText().toString());
                isValid = true;
            }catch(Exception e){

            }
        }


        // When either check fails the restaurant warning sign is shown, and the price warning
        // reflects only the price check.
        if(isValid && (publishTypeEnum == UploadPhotoActivity.PUBLISH_TYPE_ENUM.HOME_COOKING || poi != null)){
            chooseRestaurantWarningSign.setVisibility(View.GONE);

            publishPhotoThread();
        }else{
            chooseRestaurantWarningSign.setVisibility(View.VISIBLE);

            if(!isValid){
                priceWarningSign.setVisibility(View.VISIBLE);
            }else{
                priceWarningSign.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The POI is saved to history on the calling thread. The background step builds and stores the
     * request, then copies the task's thumbnail from modifyThumbDir to appDir. After that,
     * onPostExecute runs a media scan on the copied file and leaves the page.
     */
    private void publishPhotoThread() {

        if (poi != null) {
            PoiHistoryManager.save(getActivity(), poi);
        }

        AsyncTask<Void, Void, Void> mFilterExecute = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                publishPhotoAzure();
                PhotoUploadTask task =getPhotoUploadManager().getDatabase().getTask(uploadPhotoTaskId);

                if (task != null) {
                    File from = new File(StoragePaths.modifyThumbDir + task.fileName);
                    File to = new File(StoragePaths.appDir + task.fileName);

                    copy(from,to);
                }

               return null;
            }

            protected void onPostExecute(Void aVoid) {

                PhotoUploadTask task =getPhotoUploadManager().getDatabase().getTask(uploadPhotoTaskId);

                if (task != null) {
                    MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[]{StoragePaths.appDir+task.fileName}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });
                }


                // The activity may be gone by the time the task ends, so navigation only happens
                // while attached. From the news feed it returns RESULT_OK; otherwise it starts the
                // main activity on a cleared task with show_news_feed set.
                if (getActivity() != null && isAdded()) {
                    if (fromNewsFeed) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {

                        Intent intent = new Intent();

                        intent.setClass(getActivity(), OpenSnapMainActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        intent.putExtra("show_news_feed", true);

                        startActivity(intent);
                        getActivity().finish();
                    }
                }

            }

        };
        Tracker.getInstance().trackScreen(getActivity(), ".success");

        // On API 11 and above the thread-pool executor is used so this task does not queue behind
        // other AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            mFilterExecute.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            mFilterExecute.execute(new Void[0]);
        }
    }


    /**
     * Copies in 1024-byte chunks until read signals end of stream; an IOException is only printed,
     * so the caller carries on either way.
     */
    public void copy(File src, File dst){
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

        /**
         * Builds the upload request from the form and the resolved city, saves it under
         * uploadPhotoTaskId, then checks the task's database row to decide whether to restart the
         * upload service.
         */
        private void publishPhotoAzure(){
        if (poi != null) {
            PoiHistoryManager.save(getActivity(), poi);
        }

        String dishName = dishNameFormEditText.getText().toString();
        String mCaption = captionEditText.getText().toString();
        PhotoUploadRequest request = new PhotoUploadRequest();
        request.apiHost = ServerConfig.activeApiHost;


        request.langCode = mLanguageManager.getLanguageCode().getLangCode();
        // Only positive POI ids are sent; otherwise the field is an empty string.
        request.snapPoiId = poi != null && poi.SnapPoiId > 0 ? String.valueOf(poi.SnapPoiId) : "";
        request.orPoiId = poi != null && poi.OrPoiId > 0  ? String.valueOf(poi.OrPoiId) : "";
        if(selectedCity==null){
            selectedCity = mCityDetectionManager.findCityById(mCityDetectionManager.getLivingCityId());
        }
        request.cityId = String.valueOf(selectedCity.getCityId());
        // The region id is looked up from the chosen city id.
        if(!StringUtils.isEmpty(request.cityId)) {
            request.regionId = String.valueOf(mCityDetectionManager.getRegionIdByCityId(Integer.parseInt(request.cityId)));
        }else if(poi != null && poi.OrRegionId!=null){
            request.cityId = String.valueOf(mCityDetectionManager.getCityIdByRegionId(Integer.parseInt(poi.OrRegionId)));
            request.regionId = String.valueOf(poi.OrRegionId);
        }else{
            request.cityId = String.valueOf(mCityDetectionManager.getLivingCityId());
            request.regionId = String.valueOf(mCityDetectionManager.getCityIdByRegionId(Integer.parseInt(request.cityId)));
        }

        //set Publish Type
        if(publishTypeEnum == UploadPhotoActivity.PUBLISH_TYPE_ENUM.OFFICIAL) {
            request.publishType = "poi";
        } else if(publishTypeEnum == UploadPhotoActivity.PUBLISH_TYPE_ENUM.UNOFFICIAL){
            request.publishType = "unofficialpoi";
            request.poiName = poi.Name;
        } else if(publishTypeEnum == UploadPhotoActivity.PUBLISH_TYPE_ENUM.HOME_COOKING){
            request.publishType = "homecooking";
        }

        // Only FOOD carries dish name, price and rating; price and rating are left unset when
        // empty.
        switch (selectedPhotoType) {
            case FOOD:
                request.photoType = "food";
                request.dishName = dishName;
                String price = priceEditText.getText().toString();
                if (!StringUtils.isEmpty(price)) {
                    request.price = price;
                }
                if(!StringUtils.isEmpty(ratingStar)){
                    request.rating = ratingStar;
                }

                break;
            case DECOR:
                request.photoType = "environment";

                break;
            case PEOPLE:
                request.photoType = "selfie";

                break;
        }

        request.caption = mCaption;
        request.webHost = ServerConfig.activeWebHost;


        // Every tagged user's SnapUserId is added. Users without one are also put in snsUserMap,
        // with snsUserId as the key and the username as the value.
        for (UserModel userModel : taggedUserList) {
            request.snapUserIds.add(userModel.SnapUserId);

            if (StringUtils.isEmpty(userModel.SnapUserId))
                request.snsUserMap.put(userModel.snsUserId, userModel.Username);
        }

        for (PublishTagItem freeTagItem : addTagsArea.getTagItemList()) {
            request.tagNames.add(freeTagItem.getText());
        }

        SnsShareHelper snsShareHelper = new SnsShareHelper(getActivity());
        snsShareHelper.collectSnsTokens(mUploadSNSToggleFragment, request.snsTokens);

        // The request is stored before the status checks, so the upload service finds it whichever
        // branch restarts it.
        getPhotoUploadManager().saveRequest(uploadPhotoTaskId, request);


        Log.v("checkTaskFinished", "checkTaskFinished");
        // A task whose status is "image_complete_wating_photodata" becomes "block_complete" and
        // the service starts. A task whose queue is "stop" is set to "waiting" with its queue set
        // to "start" and the service starts. Any other case, including no row, is only logged.
        if(checkTaskFinished(uploadPhotoTaskId)){
            Log.v("checkTaskFinished", "checkTaskFinished 02");

            updateTaskStatus(uploadPhotoTaskId,"block_complete");
            PhotoUploadManager.startUploadService(mContext.getApplicationContext());
        }else if(checkTaskFailed(uploadPhotoTaskId)) {
            updateTaskStatus(uploadPhotoTaskId,"waiting");
            updateTaskQueueStatus(uploadPhotoTaskId,"start");

            PhotoUploadManager.startUploadService(mContext.getApplicationContext());
        }else{
            LoggingManager.getInstance(UploadPhotoFragment.this.getActivity()).logger.log("[UP]"+ UserSession.getUserId()+"  Task id not find in db [taskId:" + uploadPhotoTaskId +  "] [photoPath:" + photoFilePath + "]");

        }



    }



    /**
     * Copies the source file into appDir under the given name and runs a media scan on the copy;
     * IOException is only printed.
     */
    private void copyImageToPublic(String srcPath, String fileName) {


        try {
            File mPhotoFile = new File(StoragePaths.appDir, fileName);
            PhotoUploadManager.copyFile(new File(srcPath), mPhotoFile);
            PhotoUploadManager.scanFile(mContext.getApplicationContext(), mPhotoFile);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a row whose status is exactly "image_complete_wating_photodata"; no row gives
     * false.
     */
    private boolean checkTaskFinished(String taskId) {
        PhotoUploadTask task = mSnapPublishPhotoDBManager.getTask(taskId);
        if (task != null) {
            if (task.status.equals("image_complete_wating_photodata")) {
                return true;
            }
        }
        return false;

    }

    /**
     * True only for a row whose queue status is "stop".
     */
    private boolean checkTaskFailed(String taskId) {
        PhotoUploadTask task = mSnapPublishPhotoDBManager.getTask(taskId);
        if (task != null) {
            Log.v("checkTaskFailed", "checkTaskFailed 01 " + task.queueStatus);

            if (task.queueStatus.equals("stop")) {
                return true;
            }
        }
        return false;
    }

    private void updateTaskStatus(String taskId, String status) {

        mSnapPublishPhotoDBManager.updateTaskStatus(taskId, status);

    }

    private void updateTaskQueueStatus(String taskId, String status) {

        mSnapPublishPhotoDBManager.updateTaskQueueStatus(taskId, status);

    }

    /**
     * Shows the spinner and requests tips for the keyword, the current language, the living city
     * and the POI's SnapPoiId, or -1 without a positive one. The request is tagged with this class
     * so onDestroyView can cancel it.
     */
    private void downloadDishTips(final String keyword) {
        this.dishNameProgressBar.setVisibility(View.VISIBLE);

        String languageCode = LanguageManager.getInstance(getActivity()).getLanguageCode().getLangCode();
        int livingCityId =  CityManager.getInstance(getActivity().getApplicationContext()).getLivingCityId();

        int poiId = poi != null && poi.SnapPoiId > 0 ? poi.SnapPoiId : -1;
        SnapLegacyApiManager.getInstance().searchDishTips(getActivity(), keyword, "dishname_search", poiId , languageCode, livingCityId, UploadPhotoFragment.class ,new ApiCallback<SearchDishTipsApiModel>() {
            @Override
            public void onSuccess(int requestId, int statusCode, byte[] rawResponse, SearchDishTipsApiModel model) {

                // Results for a detached fragment are dropped.
                if (getActivity() == null) {
                    return;
                }

                UploadPhotoFragment.this.dishNameProgressBar.setVisibility(View.GONE);
                UploadPhotoFragment.this.inputSuggestionTipList.clear();
                List<String> tips = new ArrayList<String>();
                for ( SearchDishTipsApiModel.SearchTip searchTip: model.searchTips) {
                    tips.add(searchTip.name);
                }
                if (tips.size() > 0) {
                    UploadPhotoFragment.this.inputSuggestionTipList.clear();
                    UploadPhotoFragment.this.inputSuggestionTipList.addAll(tips);
                    // Tips are shown only while the dish field has focus and this fragment is
                    // still the top one in the container, so a response that arrives after the
                    // user moves on does not pop up a list.
                    if (UploadPhotoFragment.this.dishNameFormEditText.isFocused() &&
                            getActivity() != null &&
                            getActivity().getSupportFragmentManager().findFragmentById(R.id.container) instanceof UploadPhotoFragment) {
                        UploadPhotoFragment.MySimpleArrayAdapter adapter = new UploadPhotoFragment.MySimpleArrayAdapter(UploadPhotoFragment.this.getActivity(), UploadPhotoFragment.this.inputSuggestionTipList);
                        UploadPhotoFragment.this.dishNameFormEditText.setAdapter(adapter);
                        UploadPhotoFragment.this.dishNameFormEditText.showDropDown();
                    }
                } else {
                    UploadPhotoFragment.this.dishNameFormEditText.dismissDropDown();
                }
            }

            @Override
            public void onFailure(int requestId, int statusCode, Exception e, SearchDishTipsApiModel model) {
                if (getActivity() == null) {
                    return;
                }
                UploadPhotoFragment.this.dishNameProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resets all three tabs to the unselected style, then highlights the chosen one and shows only
     * that category's rows. The default label falls through to FOOD.
     */
    private void setPhotoType(PhotoType photoType) {
        this.foodTabLayout.setSelected(false);
        this.decorTabLayout.setSelected(false);
        this.peopleTabLayout.setSelected(false);

        this.foodTabTextView.setTextAppearance(mContext,R.style.dgy30M);
        this.decorTabTextView.setTextAppearance(mContext,R.style.dgy30M);
        this.peopleTabTextView.setTextAppearance(mContext,R.style.dgy30M);

        switch (photoType) {
            default:
            case FOOD:
                this.foodTabTextView.setTextAppearance(mContext,R.style.wt30M);
                this.foodTabLayout.setSelected(true);
                selectedPhotoType = PhotoType.FOOD;

                this.dishLayout.setVisibility(View.VISIBLE);
                this.captionEditText.setHint(mContext.getString(R.string.publish_page_caption_hint_text));
                this.ratingLayout.setVisibility(View.VISIBLE);


                // The price row appears for FOOD only when a named restaurant is chosen.
                if(isSelectedPoi){
                    this.priceLayout.setVisibility(View.VISIBLE);
                }else{
                    this.priceLayout.setVisibility(View.GONE);
                }


                break;
            case DECOR:
                this.decorTabTextView.setTextAppearance(mContext,R.style.wt30M);
                this.decorTabLayout.setSelected(true);
                selectedPhotoType = PhotoType.DECOR;

                this.dishLayout.setVisibility(View.GONE);
                this.priceLayout.setVisibility(View.GONE);
                this.captionEditText.setHint(mContext.getString(R.string.publish_page_caption_hint_text_2));
                this.ratingLayout.setVisibility(View.GONE);
                break;
            case PEOPLE:
                this.peopleTabTextView.setTextAppearance(mContext,R.style.wt30M);
                this.peopleTabLayout.setSelected(true);
                selectedPhotoType = PhotoType.PEOPLE;

                this.dishLayout.setVisibility(View.GONE);
                this.priceLayout.setVisibility(View.GONE);
                this.captionEditText.setHint(mContext.getString(R.string.publish_page_caption_hint_text_2));
                this.ratingLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Adds the CENTER_IN_PARENT rule with -1, which is RelativeLayout.TRUE, or clears it with 0;
     * setLayoutParams is needed for the change to trigger a new layout.
     */
    private void setViewCenterVertical(View targetView, boolean isCenterVertical) {

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, (isCenterVertical ? -1 : 0));
        targetView.setLayoutParams(layoutParams);

    }



}
