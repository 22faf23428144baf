/*
 * Edits one picture inside a fragment: the picture is decoded off the main thread once the view is
 * first laid out, then a bottom bar switches between crop, filter, sticker and brightness modes.
 * Crop gestures act on a GesturedImageView showing the full original, and leaving crop mode
 * renders the chosen region into a square preview bitmap and a 96-pixel thumbnail that FilterKit
 * instances filter on an AsyncTask. The shared bitmaps bmpCrop and bmpCropBg hold the filtered and
 * brightened preview, and isFilterBusy lets applyFilter start at most one filter task, with a
 * newer selection replayed when it finishes. bakeImage repeats crop, filter and brightness
 * synchronously, draws the stickers on top and writes a JPEG. onDestroy recycles the bitmaps,
 * deferring that while a filter task is still running.
 */
package com.norvitix.snap.activity.photos.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.norvitix.snap.activity.photos.filter.render.FilterKit;
import com.norvitix.snap.activity.photos.filter.render.Sticker;
import com.norvitix.snap.activity.photos.filter.render.StickerView;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.GesturedImageView;
import com.norvitix.snap.cn.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import unnamed.StoragePaths;
import unnamed.ItemListAdapter;
import unnamed.ViewAnimator;
import unnamed.DisplayUtils;
import unnamed.DeviceIdProvider;
import unnamed.BitmapUtils;
import unnamed.FileUtils;
import unnamed.Tracker;
import android.support.v4.view.PagerAdapter;
import unnamed.StickerFileLoader;
import unnamed.CityManager;

public class PhotoFilterFragment extends OpenSnapSuperFragment {

    public enum PUBLISH_TYPE_ENUM {
        HOME_COOKING, UNOFFICIAL, OFFICIAL
    }

    /* paramters */
    private static final String ARG_PARAM_FILE_PATH = "file_path";
    private static final String ARG_PARAM_SOURCE = "photo_source";

    public enum PHOTO_TYPE {
        RESIZE,
        ORIGINAL,
    }

    public enum PhotoSource {
        CAMERA, PHOTO_ALBUM
    }

    private String mPicturePath;

    /* vars */
    private FragmentActivity mContext;
    private View mRootView;
    private ProgressBarCircularIndeterminate mLoadingPage;
    private RelativeLayout mLayoutPage;
    private FrameLayout mLayoutContentViewGPage;
    private RelativeLayout mLayoutStickers;
    private StickerView mStickerView;
    private View mStickerBlocker;
    private ImageView mButtonStickerHandle;
    private GesturedImageView mImageViewContent;
    private ImageView mImageViewContentThumbnail;
    private ImageView mImageViewContentThumbnailBg;
    private LinearLayout mLayoutTopBar;
    private LinearLayout mLayoutBottomBar;
    private RelativeLayout mLayoutBottomWidget;
    private ImageButton mButtonTopReset;
    private ImageButton mButtonTopRotate;
    private ImageButton mButtonTopUndo;
    private ImageButton mButtonTopRedo;
    private ImageButton mButtonTopDelete;
    private SeekBar mSeekBarBrightness;
    private LinearLayout mSeekBarBrightnessLayout;
    private RecyclerView mRecyclerViewFilters;
    private ViewPager mViewPagerStickers;
    private ImageButton mButtonCrop;
    private ImageButton mButtonFilters;
    private ImageButton mButtonStickers;
    private ImageButton mButtonBrightness;

    // parameters
    private final int[] filterIconIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    /**
     * Indexed in parallel with filterIconIds when the filter list is built, so both arrays must
     * keep the same length (13 now).
     */
    private final int[] filterIconLabels = new int[]{R.string.smiley_editor_page_filter_icon_original,
            R.string.smiley_editor_page_filter_icon_xo,
            R.string.smiley_editor_page_filter_icon_autotone,
            R.string.smiley_editor_page_filter_icon_contrast,
            R.string.smiley_editor_page_filter_icon_ginger,
            R.string.smiley_editor_page_filter_icon_cafe,
            R.string.smiley_editor_page_filter_icon_lighten,
            R.string.smiley_editor_page_filter_icon_bakery,
            R.string.smiley_editor_page_filter_icon_toast,
            R.string.smiley_editor_page_filter_icon_bordeaux,
            R.string.smiley_editor_page_filter_icon_peach,
            R.string.smiley_editor_page_filter_icon_sharpen,
            R.string.smiley_editor_page_filter_icon_fresh};
    /**
     * Bundled sticker drawables, used only when no sticker files were loaded; 35 entries fill two
     * pager pages of 25.
     */
    private final int[] stickerIds = new int[]{
            R.drawable.filter_photo_smileys1, R.drawable.filter_photo_smileys2, R.drawable.filter_photo_smileys3, R.drawable.filter_photo_smileys4, R.drawable.filter_photo_smileys5,
            R.drawable.filter_photo_smileys6, R.drawable.filter_photo_smileys7, R.drawable.filter_photo_smileys8, R.drawable.filter_photo_smileys9, R.drawable.filter_photo_smileys10,
            R.drawable.filter_photo_smileys11, R.drawable.filter_photo_smileys12, R.drawable.filter_photo_smileys13, R.drawable.filter_photo_smileys14, R.drawable.filter_photo_smileys15,
            R.drawable.filter_photo_smileys16, R.drawable.filter_photo_smileys17, R.drawable.filter_photo_smileys18, R.drawable.filter_photo_smileys19, R.drawable.filter_photo_smileys20,
            R.drawable.filter_photo_smileys21, R.drawable.filter_photo_smileys22, R.drawable.filter_photo_smileys23, R.drawable.filter_photo_smileys24, R.drawable.filter_photo_smileys25,
            R.drawable.filter_photo_smileys26, R.drawable.filter_photo_smileys27, R.drawable.filter_photo_smileys28, R.drawable.filter_photo_smileys29, R.drawable.filter_photo_smileys30,
            R.drawable.filter_photo_smileys31, R.drawable.filter_photo_smileys32, R.drawable.filter_photo_smileys33, R.drawable.filter_photo_smileys34, R.drawable.filter_photo_smileys35};

    // vars
    RectF mCropRect = new RectF();
    /**
     * Integer copy of mCropRect, used as the source rectangle into bmpOri when drawing the crop.
     */
    Rect mCurrentCropRect = new Rect();
    /**
     * Brightness offset passed to FilterKit.applyBrightness; the seek bar handler sets it to
     * (progress - 50) / 100 * 255 truncated, e.g. 75 gives 63.
     */
    float mCurrentBrightness = 1;
    /**
     * Set from the clicked filter item's titleId; read both as a string resource and as a key for
     * FilterKit.getFilterType.
     */
    int mCurrentFilterType;

    ArrayList<PhotoFilterListItem> mFilterListItems = new ArrayList<PhotoFilterListItem>();
    private ItemListAdapter mAdapterFilters;
    private ArrayList<PhotoStickerListItem> stickers = new ArrayList<PhotoStickerListItem>();

    private Bitmap bmpOri = null;

    private Bitmap bmpThumbOri;
    private Bitmap bmpCropBg = null;
    private Bitmap bmpCrop = null;
    private Canvas bmpCropCanvas = null;
    private Canvas bmpCropBgCanvas = null;
    private Paint bmpCropPaint = null;
    /**
     * True from applyFilter until the filter's fade-in ends or releaseBitmaps runs; while set, new
     * filter requests and slider moves only record their values.
     */
    private boolean isFilterBusy = false;
    /**
     * Set by onDestroy when a filter task is still running, so the task's completion recycles the
     * bitmaps instead of drawing into them.
     */
    private boolean isReleasePending = false;

    /**
     * Same size and config as bmpCrop; handed to the sticker view in initView.
     */
    private Bitmap bmpStickerBuffer;

    private Canvas bmpThumbOriCanvas = null;
    private FilterKit mFilterKit;
    private FilterKit mThumbFilterKit;
    /**
     * Side length in pixels of the square preview bitmaps, equal to the screen width.
     */
    private int mCurrentPreviewWidth;
    private Paint bmpFilterPaint;

    private PhotoFilterListItem.FilterClickedListener mFilterClickedListener;
    private PhotoStickerListItem.StickerClickedListener mStickerClickedListener;
    private StickerAdapter stickerAdapter;

    /**
     * Resolves mCurrentFilterType as a string resource; any id getString rejects, including the
     * initial 0, yields an empty string.
     */
    public String getCurrentFilterName() {
        String str = "";
        try {
            str = getString(mCurrentFilterType);
        } catch (Exception e) {

        }
        return str;
    }

    /**
     * Maps seek bar progress around the neutral 50 to a signed value, e.g. progress 75 gives 50
     * and progress 0 gives -100.
     */
    public int getCurrentBrightness() {
        return (int) ((mSeekBarBrightness.getProgress() - 50) * 2);
    }

    /**
     * Collects the name of each sticker placed in the sticker view, in the order getStickers
     * returns them.
     */
    public ArrayList<String> getCurrentStickerNames() {
        ArrayList<String> list = new ArrayList<String>();

        for (Sticker sticker : mStickerView.getStickers()) {

            list.add(sticker.name);
        }

        return list;
    }

    /**
     * Guards openStickers and closeStickers: a call while an animation runs, or one that would not
     * change the open state, returns at once.
     */
    private boolean isStickerAnimating = false;
    private boolean isStickersOpen = false;

    public PhotoFilterFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param filePath    path or URI of the picture to edit.
     * @param photoSource source of the photo.
     * @return A new instance of fragment PhotoFilterFragment.
     */
    public static PhotoFilterFragment newInstance(String filePath,
                                                  String photoSource) {
        PhotoFilterFragment mFragment = new PhotoFilterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_FILE_PATH, filePath);
        args.putString(ARG_PARAM_SOURCE, photoSource);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the picture argument into a file path; with no argument the activity is closed,
        // since nothing else in the fragment can work without a picture.
        Bundle args = getArguments();
        mPicturePath = args.getString(ARG_PARAM_FILE_PATH);
        if (mPicturePath == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.upload_photo_failed_load), Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        } else {
            // A value that names no existing file is treated as a URI and resolved through
            // FileUtils, e.g. a content URI from a gallery pick.
            File f = new File(mPicturePath);
            if (f == null || !f.exists()) {
                Uri uri = Uri.parse(mPicturePath);
                mPicturePath = FileUtils.getPath(getActivity(), uri);
            }
            // If resolution fails, the raw argument is kept so the decoder can still try it as
            // given.
            if (mPicturePath == null) {
                mPicturePath = args.getString(ARG_PARAM_FILE_PATH);
            }
        }
    }

    /**
     * Looks up the DATA column of the first row for a content URI; with no cursor the URI's own
     * path is returned.
     */
    private String getRealPathFromURI(Uri contentUri) {
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String rtn = cursor.getString(index);
            cursor.close();
            return rtn;
        }
    }

    /**
     * Filter id of the task started last by applyFilter; compared with mCurrentFilterType when
     * that task ends to detect a newer pick.
     */
    private int reqTitleId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_photo_filter, container, false);
        // Binds every view the fragment drives; the data-dependent setup is deferred to initView
        // after loading.
        mLoadingPage = (ProgressBarCircularIndeterminate) mRootView.findViewById(R.id.progress_bar_page);
        mLayoutPage = (RelativeLayout) mRootView.findViewById(R.id.layout_page);
        mLayoutContentViewGPage = (FrameLayout) mRootView.findViewById(R.id.layout_content_view_g);
        mLayoutStickers = (RelativeLayout) mRootView.findViewById(R.id.layout_stickers);
        mStickerView = (StickerView) mRootView.findViewById(R.id.sticker_view);
        mStickerBlocker = mRootView.findViewById(R.id.view_pager_stickers_blocker);
        mButtonStickerHandle = (ImageButton) mRootView.findViewById(R.id.button_sticker_handle);
        mImageViewContent = (GesturedImageView) mRootView.findViewById(R.id.image_view_content);
        mImageViewContentThumbnail = (ImageView) mRootView.findViewById(R.id.image_view_content_thumbnails);
        mImageViewContentThumbnailBg = (ImageView) mRootView.findViewById(R.id.image_view_content_thumbnails_bg);
        mLayoutTopBar = (LinearLayout) mRootView.findViewById(R.id.layout_top_bar);
        mLayoutBottomBar = (LinearLayout) mRootView.findViewById(R.id.layout_bottom_bar);
        mLayoutBottomWidget = (RelativeLayout) mRootView.findViewById(R.id.layout_bottom_widget);
        mButtonTopReset = (ImageButton) mRootView.findViewById(R.id.button_top_reset);
        mButtonTopRotate = (ImageButton) mRootView.findViewById(R.id.button_top_rotate);
        mButtonTopUndo = (ImageButton) mRootView.findViewById(R.id.button_top_undo);
        mButtonTopRedo = (ImageButton) mRootView.findViewById(R.id.button_top_redo);
        mButtonTopDelete = (ImageButton) mRootView.findViewById(R.id.button_top_delete);
        mSeekBarBrightness = (SeekBar) mRootView.findViewById(R.id.seekBar_rotate);
        // 50 is the neutral point that getCurrentBrightness and the change handler both subtract.
        mSeekBarBrightness.setProgress(50);
        mSeekBarBrightnessLayout = (LinearLayout) mRootView.findViewById(R.id.seekBar_LinearLayout);
        mRecyclerViewFilters = (RecyclerView) mRootView.findViewById(R.id.recycler_view_effects);
        mViewPagerStickers = (ViewPager) mRootView.findViewById(R.id.view_pager_stickers);
        mButtonCrop = (ImageButton) mRootView.findViewById(R.id.button_act_crop);
        mButtonFilters = (ImageButton) mRootView.findViewById(R.id.button_act_filter);
        mButtonStickers = (ImageButton) mRootView.findViewById(R.id.button_act_sticker);
        mButtonBrightness = (ImageButton) mRootView.findViewById(R.id.button_act_brightness);

        mLayoutBottomWidget.setAlpha(0.7176471f);

        // Undo, redo and delete only become visible in sticker mode.
        mButtonTopUndo.setVisibility(View.INVISIBLE);
        mButtonTopRedo.setVisibility(View.INVISIBLE);
        mButtonTopDelete.setVisibility(View.INVISIBLE);
        mButtonTopUndo.setSelected(false);
        mButtonTopRedo.setSelected(false);
        mButtonTopDelete.setSelected(false);

        mRecyclerViewFilters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // The adapter shares the stickers list by reference, so the items added later in
        // initDataBackground are what the pager shows.
        stickerAdapter = new StickerAdapter();
        stickerAdapter.mStickers = stickers;

        // Loading waits for the first layout pass because initView reads
        // mLayoutBottomWidget.getHeight(), which is 0 before layout.
        mImageViewContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Decoding the picture and allocating the preview bitmaps happen in
                // doInBackground; view setup happens in onPostExecute on the main thread.
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void[] params) {
                        if (getActivity() != null || isAdded()) {
                            initDataBackground();
                            if(isFragmentAvailable()) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        // On failure the loading indicator stays up and initView is skipped, so no
                        // listener touches uninitialised bitmaps.
                        if(!success) {
                            return;
                        }
                        initView(mRootView);

                        // Starts in crop mode, so the filtered preview layer stays hidden and the
                        // gesture image view is shown.
                        ViewAnimator.hideView(mLayoutContentViewGPage);
                        ViewAnimator.fadeIn(mImageViewContent);

                        mLoadingPage.animate().setDuration(250).alpha(0);
                        mLayoutPage.setAlpha(0);
                        mLayoutPage.setVisibility(View.VISIBLE);
                        mLayoutPage.animate().setDuration(250).alpha(1);
                    }
                }.execute();
                // The listener removes itself after the first call, so loading runs once rather
                // than on every later layout pass.
                ViewTreeObserver observer = mImageViewContent.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists only from API 16; older versions need the
                // deprecated spelling.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    observer.removeOnGlobalLayoutListener(this);
                } else {
                    observer.removeGlobalOnLayoutListener(this);
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.getInstance().trackScreen(getActivity(), ".EditPht");
    }

    private void initDataBackground() {
        // Runs on the AsyncTask's worker thread, so it must only build data and never touch views.
        mContext = getActivity();
        if (mContext == null) {
            return;
        }
        // bmpOri stays the source of every later crop, so it is kept unfiltered for the fragment's
        // whole life.
        bmpOri = BitmapUtils.loadBitmap(mContext, mPicturePath);
        try {
            originalExif = new ExifInterface(mPicturePath);
        } catch(Exception e) {}
        // Whether the decoded picture needs a turn to stand upright; initView and the reset button
        // apply rotateCenter when it does.
        adjustOrientation = BitmapUtils.needsRotation(mPicturePath);

        // init clicked listeners
        mFilterClickedListener = new PhotoFilterListItem.FilterClickedListener() {
            @Override
            public void onClicked(PhotoFilterListItem item) {
                // Single selection: every item is cleared before the clicked one is marked, and
                // the list is refreshed after.
                for (int i = 0; i < mAdapterFilters.getDataCount(); i++) {
                    ((PhotoFilterListItem) mAdapterFilters.get(i)).isSelected = false;
                }
                item.isSelected = true;

                // Recorded before applyFilter, so a pick made while a filter is busy is not lost;
                // the running task replays it on completion.
                mCurrentFilterType = item.titleId;
                applyFilter(item.titleId);

                mAdapterFilters.notifyDataSetChanged();
            }
        };

        mStickerClickedListener = new PhotoStickerListItem.StickerClickedListener() {
            @Override
            public void onClicked(PhotoStickerListItem item) {
                // The panel closes before the sticker is added, so the new sticker is visible on
                // the preview.
                closeStickers();
                addSticker(item.sticker);
            }
        };

        // init stickers
        CityManager cityManager = CityManager.getInstance(mContext);
        // Stickers for the current country come from files first; each is decoded at full size and
        // drawn at 72 dp square.
        List<File> files = StickerFileLoader.getInstance().getStickerFiles(cityManager.getContext(), cityManager.getCurrentCountry());
        if (files != null) {
            for (File f : files) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                Drawable drawable = new BitmapDrawable(Resources.getSystem(), b);
                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) DisplayUtils.dpToPx(mContext, 72), (int) DisplayUtils.dpToPx(mContext, 72));
                    Sticker sticker = new Sticker(drawable, -1);
                    sticker.name = f.getName();
                    stickers.add(new PhotoStickerListItem(sticker, mStickerClickedListener));
                }
            }
        }
        // fall back to the bundled stickers when none were loaded from files
        if (stickers.size() == 0) {
            // The resource entry name becomes the sticker name that getCurrentStickerNames
            // reports.
            Resources resources = getResources();
            for (int i = 0; i < stickerIds.length; i++) {
                Drawable drawable = resources.getDrawable(stickerIds[i]);
                drawable.setBounds(0, 0, (int) DisplayUtils.dpToPx(mContext, 72), (int) DisplayUtils.dpToPx(mContext, 72));
                Sticker sticker = new Sticker(drawable, stickerIds[i]);
                sticker.name = getResources().getResourceEntryName(stickerIds[i]);
                stickers.add(new PhotoStickerListItem(sticker, mStickerClickedListener));
            }
        }

        // The preview is a square of screen width, e.g. 1080 px gives three 1080 x 1080 ARGB_8888
        // bitmaps of 4,665,600 bytes each.
        mCurrentPreviewWidth = (int) ((double) DeviceIdProvider.getScreenWidth(mContext) * 1.0);
        // bmpCrop receives the cropped and filtered pixels; bmpCropBg, copied from it, is the
        // second buffer FilterKit reads and writes, and backs the preview background view.
        bmpCrop = Bitmap.createBitmap(mCurrentPreviewWidth, mCurrentPreviewWidth, Bitmap.Config.ARGB_8888);
        bmpCropBg = bmpCrop.copy(bmpCrop.getConfig(), true);
        bmpStickerBuffer = bmpCrop.copy(bmpCrop.getConfig(), true);

        bmpCropCanvas = new Canvas(bmpCrop);
        bmpCropBgCanvas = new Canvas(bmpCropBg);
        bmpCropPaint = new Paint();
        bmpCropPaint.setAntiAlias(true);
        bmpCropPaint.setFilterBitmap(true);
        bmpCropPaint.setDither(true);
        bmpFilterPaint = new Paint();
        bmpFilterPaint.setAntiAlias(true);
        bmpFilterPaint.setFilterBitmap(true);
        bmpFilterPaint.setDither(true);

        // Thumbnail source for the filter icons: the crop is rendered here at 96 x 96 and each
        // list item filters it with mThumbFilterKit.
        bmpThumbOri = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bmpThumbOriCanvas = new Canvas(bmpThumbOri);

        // Two kits sized to their own targets, one for the full preview and one for the icons, so
        // preview and icon work never share one kit.
        mFilterKit = new FilterKit(mContext, mCurrentPreviewWidth, mCurrentPreviewWidth, bmpCrop);
        mThumbFilterKit = new FilterKit(mContext, 96, 96, bmpThumbOri);

        mAdapterFilters = new ItemListAdapter();
        // The first item (index 0) starts selected, matching the initial mCurrentFilterType of 0
        // only by position in the list.
        for (int i = 0; i < filterIconIds.length; i++) {
            PhotoFilterListItem item = new PhotoFilterListItem(mThumbFilterKit, bmpThumbOri, filterIconIds[i], filterIconLabels[i], mFilterClickedListener);
            if (i == 0) {
                item.isSelected = true;
            }
            mFilterListItems.add(item);
        }
        mAdapterFilters.addAll(mFilterListItems);
    }

    private GestureDetector stickerGesture;

    /**
     * Slides the sticker panel up by lowering its top margin over 100 ms while fading the pager
     * background from alpha 255 to 183.
     */
    private void openStickers() {
        if (isStickerAnimating || isStickersOpen) return;
        isStickerAnimating = true;

        // Example: with px 640, padx 28 and a bottom widget 120 high, newMargin is -520 and the
        // margin runs from -28 to -548.
        int px = ViewAnimator.scaleDp(getActivity().getResources(), 320.0f);
        final int padx = ViewAnimator.scaleDp(getActivity().getResources(), 14.0f);
        final int newMargin = -(px - mLayoutBottomWidget.getHeight());

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
                // The margin starts at -padx, the closed resting value closeStickers leaves
                // behind.
                params.topMargin = -padx + (int) (newMargin * interpolatedTime);
                mLayoutStickers.setLayoutParams(params);
                mViewPagerStickers.setBackgroundColor(Color.argb(255 - (int) (72f * interpolatedTime), 0, 0, 0));
            }
        };

        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation a) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
                // Sets the exact end values, since the last interpolated frame can stop short of
                // them; -(px + padx - h) equals -padx + newMargin.
                params.topMargin = -(px + padx - mLayoutBottomWidget.getHeight());
                mLayoutStickers.setLayoutParams(params);
                mViewPagerStickers.setBackgroundColor(Color.argb(183, 0, 0, 0));
                mViewPagerStickers.setAlpha(1f);
                mStickerBlocker.setVisibility(View.INVISIBLE);
                mButtonStickerHandle.setSelected(true);
                isStickerAnimating = false;
                isStickersOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mLayoutStickers.startAnimation(animation);
    }

    /**
     * Reverses openStickers from whatever margin the panel has now, adding 320 scaled units minus
     * the bottom widget height.
     */
    private void closeStickers() {
        if (isStickerAnimating || !isStickersOpen) return;
        isStickerAnimating = true;

        // The blocker is shown before the slide so touches on the closing panel reach the gesture
        // detector rather than the pager.
        mStickerBlocker.setVisibility(View.VISIBLE);

        // Example: from -548 with px 520, the margin ends at -28, which is -padx again.
        int px = ViewAnimator.scaleDp(getActivity().getResources(), 320.0f) - mLayoutBottomWidget.getHeight();
        final int padx = ViewAnimator.scaleDp(getActivity().getResources(), 14.0f);
        final int oldMargin = ((RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams()).topMargin;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
                params.topMargin = oldMargin + (int) (px * interpolatedTime);
                mLayoutStickers.setLayoutParams(params);
                mViewPagerStickers.setBackgroundColor(Color.argb(183 + (int) (72f * interpolatedTime), 0, 0, 0));
            }
        };

        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation a) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutStickers.getLayoutParams();
                // Snaps to -padx so the next openStickers starts from the value its animation
                // assumes.
                params.topMargin = -padx;
                mLayoutStickers.setLayoutParams(params);
                mViewPagerStickers.setBackgroundColor(Color.argb(255, 0, 0, 0));
                mViewPagerStickers.setAlpha(0.5f);
                mButtonStickerHandle.setSelected(false);
                isStickerAnimating = false;
                isStickersOpen = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mLayoutStickers.startAnimation(animation);
    }

    private boolean adjustOrientation;
    private ExifInterface originalExif;

    /**
     * Wires every control once the bitmaps exist; called only from the loader's onPostExecute.
     */
    private void initView(View v) {
        mImageViewContent.setImageBitmap(bmpOri);
        mImageViewContent.setOnImageMatrixChangedListener(new GesturedImageView.ImageMatrixChangedListener() {
            @Override
            protected void onImageMatrixChanged(Matrix matrix) {
            }
        });

        // Upward flings and taps open the sticker panel, downward flings close it; shared by the
        // blocker and each sticker page.
        stickerGesture = new GestureDetector(getActivity(), new ViewAnimator.FlingListener() {

            @Override
            protected void onUpFling() {
                openStickers();
            }

            @Override
            protected void onDownFling() {
                closeStickers();
            }

            @Override
            public boolean onSingleTapUp(MotionEvent evt) {
                openStickers();
                return true;
            }
        });

        // While the panel is closed, the blocker consumes every touch and feeds it to the gesture
        // detector, so a swipe over the collapsed panel opens it.
        mStickerBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stickerGesture.onTouchEvent(event);
                return true;
            }
        });
        mStickerBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStickers();
            }
        });

        // The handle toggles according to isStickersOpen; openStickers and closeStickers ignore it
        // while an animation runs.
        mButtonStickerHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStickersOpen) {
                    closeStickers();
                } else {
                    openStickers();
                }
            }
        });

        mButtonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop button's selected state is the flag applyCropButton reads, so entering
                // crop mode arms one re-crop on the next mode switch.
                mButtonCrop.setSelected(true);
                mButtonFilters.setSelected(false);
                mButtonStickers.setSelected(false);
                mButtonBrightness.setSelected(false);

                ViewAnimator.hideView(mLayoutContentViewGPage);
                ViewAnimator.fadeOut(mButtonTopReset, 150, null);
                ViewAnimator.fadeOut(mButtonTopRotate, 150, null);
                ViewAnimator.hideView(mButtonTopUndo);
                ViewAnimator.hideView(mButtonTopRedo);
                ViewAnimator.hideView(mButtonTopDelete);
                ViewAnimator.fadeOut(mLayoutBottomWidget, 150, 0.7176471f);
                mImageViewContent.setVisibility(View.VISIBLE);
                mImageViewContent.setAlpha(1f);
                mRecyclerViewFilters.setVisibility(View.GONE);
                mLayoutStickers.setVisibility(View.GONE);
                mSeekBarBrightnessLayout.setVisibility(View.GONE);
            }
        });

        mButtonFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each non-crop mode first commits a pending crop so the preview matches the crop
                // the user just set.
                applyCropButton();

                ViewAnimator.hideView(mButtonTopReset);
                ViewAnimator.hideView(mButtonTopRotate);
                ViewAnimator.hideView(mButtonTopUndo);
                ViewAnimator.hideView(mButtonTopRedo);
                ViewAnimator.hideView(mButtonTopDelete);
                mButtonCrop.setSelected(false);
                mButtonFilters.setSelected(true);
                mButtonStickers.setSelected(false);
                mButtonBrightness.setSelected(false);

                ViewAnimator.fadeIn(mLayoutBottomWidget, 150);
                mRecyclerViewFilters.setVisibility(View.VISIBLE);
                mLayoutStickers.setVisibility(View.GONE);
                mSeekBarBrightnessLayout.setVisibility(View.GONE);
            }
        });

        mButtonStickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCropButton();

                ViewAnimator.showView(mButtonTopReset);
                ViewAnimator.showView(mButtonTopRotate);
                ViewAnimator.fadeOut(mButtonTopUndo, 150, null);
                ViewAnimator.fadeOut(mButtonTopRedo, 150, null);
                ViewAnimator.fadeOut(mButtonTopDelete, 150, null);
                mButtonCrop.setSelected(false);
                mButtonFilters.setSelected(false);
                mButtonStickers.setSelected(true);
                mButtonBrightness.setSelected(false);

                ViewAnimator.fadeIn(mLayoutBottomWidget, 150);
                mLayoutStickers.setVisibility(View.VISIBLE);
                mRecyclerViewFilters.setVisibility(View.GONE);
                mSeekBarBrightnessLayout.setVisibility(View.GONE);

                openStickers();
            }
        });

        mButtonBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                applyCropButton();

                ViewAnimator.hideView(mButtonTopReset);
                ViewAnimator.hideView(mButtonTopRotate);
                ViewAnimator.hideView(mButtonTopUndo);
                ViewAnimator.hideView(mButtonTopRedo);
                ViewAnimator.hideView(mButtonTopDelete);
                mButtonCrop.setSelected(false);
                mButtonFilters.setSelected(false);
                mButtonStickers.setSelected(false);
                mButtonBrightness.setSelected(true);

                ViewAnimator.fadeIn(mLayoutBottomWidget, 150);
                mLayoutStickers.setVisibility(View.GONE);
                mRecyclerViewFilters.setVisibility(View.GONE);
                mSeekBarBrightnessLayout.setVisibility(View.VISIBLE);

            }
        });


        // Reset clears the user's pan, zoom and rotation, then reapplies the orientation turn when
        // the picture needs one.
        mButtonTopReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageViewContent.reset();
                if (adjustOrientation) {
                    mImageViewContent.rotateCenter();
                }
                mImageViewContent.invalidate();
                mImageViewContentThumbnail.invalidate();
            }
        });

        mButtonTopRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImageViewContent.rotateCenter();
            }
        });

        mButtonTopUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mStickerView.undo();
            }
        });

        mButtonTopRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerView.redo();
            }
        });

        mButtonTopDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerView.removeCurrentSticker();
            }
        });

        // Enables undo, redo and delete from the sticker view's own history each time it reports a
        // change.
        mStickerView.setOnActionAvailableListener(new StickerView.OnActionAvailableListener() {
            @Override
            public void onActionAvailable(StickerView stickerView) {
                if (stickerView.isUndoAvailable()) {
                    mButtonTopUndo.setEnabled(true);
                } else {
                    mButtonTopUndo.setEnabled(false);
                }
                if (stickerView.isRedoAvailable()) {
                    mButtonTopRedo.setEnabled(true);
                } else {
                    mButtonTopRedo.setEnabled(false);
                }
                if (stickerView.isRemoveAvailable()) {
                    mButtonTopDelete.setEnabled(true);
                } else {
                    mButtonTopDelete.setEnabled(false);
                }
            }
        });
        // Brightness is recomputed from the slider value alone, so repeated moves do not stack on
        // each other.
        mSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // snap to the neutral position near the middle
                if (progress > 47 && progress < 53) {
                    mSeekBarBrightness.setProgress(50);
                }
                // Worked values: progress 0 gives -127, 50 gives 0, 100 gives 127; a progress of
                // 49 gives -2 here, then setProgress(50) fires this handler again with 50, which
                // gives 0.
                int actualProgress = progress - 50;
                float percent = actualProgress / 100f;
                mCurrentBrightness = (int) (255 * percent);

                // While a filter is running, the completion handler applies mCurrentBrightness.
                if (!isFilterBusy) {
                    // bmpCropBg is passed as the first argument and bmpCrop as the second, the
                    // same order the filter completion uses.
                    mFilterKit.applyBrightness(bmpCropBg, bmpCrop, mCurrentBrightness);
                    mImageViewContentThumbnail.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mViewPagerStickers.setAdapter(stickerAdapter);

        // Needs a finished layout; tells the image view how much of its bottom is covered by the
        // bottom widget.
        int bottomWidgetHeight = mLayoutBottomWidget.getHeight();
        mImageViewContent.insetTop = 0;
        mImageViewContent.insetBottom = bottomWidgetHeight;

        mImageViewContent.reset();
        if (adjustOrientation) {
            mImageViewContent.rotateCenter();
        }
        // The sticker view gets a bitmap of the preview size, so stickers share the preview's
        // square coordinate space.
        mStickerView.setBuffer(bmpStickerBuffer);
        mRecyclerViewFilters.setAdapter(mAdapterFilters);
        mImageViewContentThumbnail.setImageBitmap(bmpCrop);
        mImageViewContentThumbnailBg.setImageBitmap(bmpCropBg);
        mButtonCrop.setSelected(true);
    }

    /**
     * Pages the sticker list in groups of 25, each page a five-column vertical grid.
     */
    public class StickerAdapter extends PagerAdapter {
        public static final int STICKER_PER_PAGE = 25;

        public ArrayList<PhotoStickerListItem> mStickers;

        @Override
        public int getCount() {
            // Rounds up, e.g. 35 stickers give 2 pages and 0 stickers give 0.
            return (int) Math.ceil(mStickers.size() / (float) STICKER_PER_PAGE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView rv = new RecyclerView(container.getContext());
            rv.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    // Touches are only observed, returning false, so the grid still scrolls while
                    // a downward fling can close the panel.
                    stickerGesture.onTouchEvent(e);
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });
            ItemListAdapter adapter = new ItemListAdapter();
            int counter = 0;
            // Page p shows items p*25 up to the end of the list or 25 items, e.g. page 1 of 35
            // shows items 25 through 34.
            for (int i = position * STICKER_PER_PAGE; i < mStickers.size() && counter < STICKER_PER_PAGE; i++, counter++) {
                adapter.add(mStickers.get(i));
            }
            rv.setAdapter(adapter);
            rv.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
            rv.setHasFixedSize(true);
            ((ViewPager) container).addView(rv);
            // Live pages are tracked by position and dropped in destroyItem.
            views.put(position, rv);

            return rv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            ((ViewPager) container).removeView(v);
            views.remove(position);
        }

        @Override
        public void notifyDataSetChanged() {
            for (int i = 0; i < views.size(); i++) {
                int key = views.keyAt(i);
                RecyclerView rv = views.get(key);
            }
            super.notifyDataSetChanged();
        }

        SparseArray<RecyclerView> views = new SparseArray<RecyclerView>();
    }

    /**
     * Adds a copy, so placing the same palette sticker twice gives two stickers that move and
     * resize separately.
     */
    private void addSticker(Sticker sticker) {
        Sticker newSticker = new Sticker(sticker);
        mStickerView.addSticker(newSticker);
        mStickerView.invalidate();
    }

    /**
     * Draws the region chosen in the image view from bmpOri into the whole canvas, rotated by the
     * image view's rotation about the canvas centre.
     */
    private void applyCrop(Canvas canvas) {
        mImageViewContent.getCropArea(mCropRect);
        // The rounded rectangle is used as the source rectangle inside bmpOri.
        mCropRect.round(mCurrentCropRect);

        // save and restore keep the rotation off the canvas, which is reused by every later crop.
        canvas.save();

        // The canvas is treated as square: its width sets both the destination size and both
        // coordinates of the centre, e.g. 1080 gives a centre of 540, 540 and 96 gives 48, 48.
        int ow = canvas.getWidth();
        int hw = (int) ((double) canvas.getWidth() * 0.5d);

        canvas.rotate(mImageViewContent.getRotation(), hw, hw);
        Rect dst = new Rect(0, 0, ow, ow);

        canvas.drawBitmap(bmpOri, mCurrentCropRect, dst, bmpCropPaint);
        canvas.restore();
    }

    /**
     * Renders the crop at preview size into bmpCrop.
     */
    private void applyCropBitmap() {
        applyCrop(bmpCropCanvas);
    }

    /**
     * Renders the crop at 96 x 96 into bmpThumbOri for the filter icons.
     */
    private void applyCropBitmapThumb() {
        applyCrop(bmpThumbOriCanvas);
    }

    /**
     * Commits the crop only when leaving crop mode; the flag is cleared first, so switching
     * between other modes does not re-crop.
     */
    private void applyCropButton() {
        if (mButtonCrop.isSelected()) {
            mButtonCrop.setSelected(false);
            applyCropBitmapThumb();

            // Redraws the filter icons, which are built from the new thumbnail.
            mAdapterFilters.notifyDataSetChanged();

            ViewAnimator.fadeIn(mLayoutContentViewGPage);

            // fromCrop true hides the background layer until the new filtered crop is ready.
            applyFilter(mCurrentFilterType, true);
        }
    }

    public void applyFilter(int titleId) {
        applyFilter(titleId, false);
    }

    /**
     * Starts filtering the current crop; a call while another filter runs returns at once, and the
     * running task picks up the newest mCurrentFilterType when it ends.
     */
    public void applyFilter(int titleId, boolean fromCrop) {
        if (isFilterBusy) return;
        isFilterBusy = true;

        // Remembers which filter this run produces, for the comparison at completion.
        this.reqTitleId = titleId;

        mFilterKit.applyCopy(bmpCrop, bmpCropBg);

        // The crop is redrawn from bmpOri each time, so a new filter starts from unfiltered pixels
        // rather than stacking on the last one.
        applyCropBitmap();

        if (fromCrop) {
            mImageViewContentThumbnailBg.setVisibility(View.INVISIBLE);
        }

        mImageViewContentThumbnailBg.invalidate();
        // The preview is hidden during the filter and faded back in when the task completes.
        mImageViewContentThumbnail.setAlpha(0);
        applyFilterInternal(titleId, fromCrop);
    }

    /**
     * Runs the filter in place on bmpCrop off the main thread; completion and the 50 ms fade-in
     * run on the main thread.
     */
    private void applyFilterInternal(final int titleId, final boolean fromCrop) {
        new AsyncTask() {
            long deltaTime;

            @Override
            protected Object doInBackground(Object[] params) {
                long start = System.currentTimeMillis();
                // The same bitmap is passed as source and destination, so the preview holds only
                // the filtered result afterwards.
                mFilterKit.apply(mFilterKit.getFilterType(titleId), bmpCrop, bmpCrop);
                long end = System.currentTimeMillis();
                deltaTime = end - start;
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // After onDestroy the bitmaps are recycled here rather than drawn, and
                // isFilterBusy is cleared by releaseBitmaps.
                if (isReleasePending) {
                    releaseBitmaps();
                    return;
                }

                mImageViewContentThumbnail.invalidate();
                mImageViewContentThumbnail.animate().setDuration(50).alpha(1).setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Checked again because the fragment may be destroyed during the fade.
                        if (isReleasePending) {
                            releaseBitmaps();
                            return;
                        }

                        if (fromCrop) {
                            mImageViewContentThumbnailBg.setVisibility(View.VISIBLE);
                        }

                        // Brightness is reapplied after every filter, using the latest slider
                        // value recorded while the filter ran.
                        mFilterKit.applyCopy(bmpCrop, bmpCropBg);
                        mFilterKit.applyBrightness(bmpCropBg, bmpCrop, mCurrentBrightness);

                        // Cleared before the replay check so the call to applyFilter below is not
                        // rejected by the busy guard.
                        isFilterBusy = false;

                        // a different filter was requested while this one was running
                        if (mCurrentFilterType != reqTitleId) {
                            // The replay passes fromCrop false, so the background layer is not
                            // hidden again.
                            applyFilter(mCurrentFilterType);
                        }
                    }
                });
                double delta = (double) deltaTime / 1000d;
            }

        }.execute();
    }

    /**
     * Builds the final image on the calling thread and writes it as a JPEG; returns the file path,
     * or null on any failure.
     */
    public String bakeImage() {
        File thumbDir = new File(StoragePaths.modifyThumbDir);
        if (!thumbDir.exists()) {
            thumbDir.mkdirs();
        }

        // Random name of 32 hex characters, so each bake writes a new file.
        String contentPath = StoragePaths.modifyThumbDir + UUID.randomUUID().toString().replaceAll("-", "") + ".jpg";

        try {
            // Repeats the preview pipeline synchronously: re-crop from bmpOri, filter, then
            // brightness, so the output never depends on a filter task still running.
            mFilterKit.applyCopy(bmpCrop, bmpCropBg);

            applyCropBitmap();
            mFilterKit.apply(mFilterKit.getFilterType(mCurrentFilterType), bmpCrop, bmpCrop);
            mFilterKit.applyCopy(bmpCrop, bmpCropBg);
            mFilterKit.applyBrightness(bmpCropBg, bmpCrop, mCurrentBrightness);

            File f = new File(contentPath);
            try {
                FileOutputStream fos = new FileOutputStream(f);
                // Composites in bmpCropBg: the brightened image first, then the stickers over it.
                Canvas canvas = new Canvas(bmpCropBg);
                canvas.drawBitmap(bmpCrop, 0f, 0f, bmpCropPaint);
                mStickerView.drawToCanvas(canvas, true);
                bmpCropBg.compress(Bitmap.CompressFormat.JPEG, BitmapUtils.JPEG_QUALITY, fos);
                // Runs after compress, restoring the same bitmap pairing the preview pipeline
                // leaves behind.
                mFilterKit.applyCopy(bmpCrop, bmpCropBg);

                fos.flush();
                fos.close();
                // EXIF from the source is copied onto the new file, and only after the stream is
                // closed.
                if (originalExif != null) {
                    BitmapUtils.copyExif(originalExif, f.getPath());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return contentPath;
    }

    @Override
    public void onDestroy() {
        // Bitmaps are recycled here, or when a running filter completes, so no later draw or
        // filter may use them after that.
        if (isFilterBusy) {
            // The running task's completion handlers recycle the bitmaps once it ends.
            isReleasePending = true;
        } else {
            releaseBitmaps();
        }
        super.onDestroy();
    }

    /**
     * Recycles every shared bitmap and destroys the preview filter kit; afterwards no draw or
     * filter may touch them.
     */
    private void releaseBitmaps() {
        // Cleared so no later busy check waits on a task that has already been abandoned.
        isFilterBusy = false;
        if (bmpOri != null) {
            bmpOri.recycle();
        }
        if (bmpCrop != null) {
            bmpCrop.recycle();
        }
        if (bmpCropBg != null) {
            bmpCropBg.recycle();
        }
        if (bmpThumbOri != null) {
            bmpThumbOri.recycle();
        }
        if (bmpStickerBuffer != null) {
            bmpStickerBuffer.recycle();
        }
        if (mFilterKit != null) {
            mFilterKit.destroy();
        }
    }

}
