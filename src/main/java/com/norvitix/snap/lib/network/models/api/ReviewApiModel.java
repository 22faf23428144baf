/*
 * Turns one review object from a JSON response into a Parcelable model. parse copies the scalar
 * fields using the optString/optInt defaults, then walks the nested arrays into photo, POI, tag,
 * price-type, theme and user lists. It then derives a plain-text body and a complete HTML page
 * from the raw body. Photos feed the HTML step, so the photo list must be filled before
 * getHtmlReviewBody runs. The nested ReviewPhoto, PriceType and Theme classes follow the same
 * parse-then-parcel pattern, and each class's Parcel constructor reads its fields in exactly the
 * order its writeToParcel writes them.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and filled either by parse or by the Parcel constructor; the no-argument
 * constructor leaves every string null, every int 0 and every list empty.
 */
public class ReviewApiModel implements Parcelable {

    public String body;
    /**
     * Body with bracket tags, br tags, backslash escapes, some emoticon codes and image
     * placeholders stripped; set by parse right after body.
     */
    public String bodyNoHTML;
    /**
     * Complete HTML document built from body and photos; holds the raw body instead if building it
     * threw.
     */
    public String bodyCompleteHTML;

    /**
     * Lists are created eagerly so parse can append to them and readTypedList can fill the
     * existing instance.
     */
    public List<ReviewPhoto> photos = new ArrayList<>();

    public List<PoiModel> pois = new ArrayList<>();

    public List<String> tags = new ArrayList<>();

    public List<UserModel> users = new ArrayList<>();

    public List<PriceType> priceTypes = new ArrayList<>();

    public List<Theme> themes = new ArrayList<>();

    public String noScore;
    public String mealDate;
    public String editorChoice;
    public String diningMethodLang2;
    public String diningMethodLang1;
    public String diningMethod;
    public String submitTime;
    public String title;
    /**
     * The five category scores come from JSON keys Score1 to Score5, mapped as taste, env,
     * service, hygiene, price, which is not the order they are declared in here.
     */
    public String scorePrice;
    public String scoreHygiene;
    public String scoreEnv;
    public String scoreService;
    public String scoreTaste;
    public String otherInfo;
    public String price;
    public String priceDescription;
    public String waitTime;
    public String dayCategoryLang1;
    public String dayCategoryLang2;
    public String diningOfferLang1;
    public String diningOfferLang2;

    /**
     * True only when the JSON IsORMemberEvent value is exactly 1; parceled as a single byte.
     */
    public boolean isORMemberEvent;

    /**
     * These ints stay 0 when their keys are absent from the JSON.
     */
    public int id;
    public int ratingUpCount;
    public int scoreSmileIcon;
    public int scoreSmile;
    public int scoreOverAll;

    public ReviewApiModel() {

    }

    /**
     * Restores a model written by writeToParcel: the strings come first, then the five typed lists
     * and the tag list, then the flag byte and the ints. Every read must match the type and
     * position of its write, or every later field receives shifted data.
     */
    public ReviewApiModel(Parcel in) {
        body = in.readString();
        bodyNoHTML = in.readString();
        bodyCompleteHTML = in.readString();
        noScore = in.readString();
        mealDate = in.readString();
        editorChoice = in.readString();
        diningMethodLang2 = in.readString();
        diningMethodLang1 = in.readString();
        diningMethod = in.readString();
        submitTime = in.readString();
        title = in.readString();
        scorePrice = in.readString();
        scoreHygiene = in.readString();
        scoreEnv = in.readString();
        scoreService = in.readString();
        scoreTaste = in.readString();
        otherInfo = in.readString();
        price = in.readString();
        priceDescription = in.readString();
        waitTime = in.readString();
        dayCategoryLang1 = in.readString();
        dayCategoryLang2 = in.readString();
        diningOfferLang1 = in.readString();
        diningOfferLang2 = in.readString();
        in.readTypedList(pois, PoiModel.CREATOR);
        in.readTypedList(photos, ReviewPhoto.CREATOR);
        in.readTypedList(users, UserModel.CREATOR);
        in.readTypedList(priceTypes, PriceType.CREATOR);
        in.readTypedList(themes, Theme.CREATOR);
        in.readStringList(tags);
        isORMemberEvent = in.readByte() != 0;
        id = in.readInt();
        ratingUpCount = in.readInt();
        scoreSmileIcon = in.readInt();
        scoreSmile = in.readInt();
        scoreOverAll = in.readInt();
    }

    /**
     * Lets the platform rebuild single instances and arrays of this class from a Parcel through
     * the Parcel constructor.
     */
    public static final Creator<ReviewApiModel> CREATOR = new Creator<ReviewApiModel>() {
        @Override
        public ReviewApiModel createFromParcel(Parcel in) {
            return new ReviewApiModel(in);
        }

        @Override
        public ReviewApiModel[] newArray(int size) {
            return new ReviewApiModel[size];
        }
    };

    /**
     * Builds a model from one review JSON object, and a null object throws. Photos, PriceTypes,
     * Themes and Users each wrap their list in a one-element array whose object holds the real
     * array, e.g. Photos: [ { Photo: [ ... ] } ], so only element 0 of the wrapper is read. Poi
     * and Tags are flat arrays.
     */
    public static ReviewApiModel parse(JSONObject object) {
        ReviewApiModel reviewApiModel = new ReviewApiModel();
        reviewApiModel.body = object.optString("Body");
        // Derived immediately from body; optString never returns null, so the stripping helper
        // always receives a string.
        reviewApiModel.bodyNoHTML = removeHtmlContentInReview(reviewApiModel.body);
        reviewApiModel.diningMethod = object.optString("DiningMethod");
        reviewApiModel.diningMethodLang1 = object.optString("DiningMethodLang1");
        reviewApiModel.diningMethodLang2 = object.optString("DiningMethodLang2");
        reviewApiModel.editorChoice = object.optString("EditorChoice");
        reviewApiModel.mealDate = object.optString("MealDate");
        reviewApiModel.submitTime = object.optString("SubmitTime");
        reviewApiModel.noScore = object.optString("NoScore");
        reviewApiModel.title = object.optString("Title");
        reviewApiModel.noScore = object.optString("NoScore");
        reviewApiModel.scoreTaste = object.optString("Score1");
        reviewApiModel.scoreEnv = object.optString("Score2");
        reviewApiModel.scoreService = object.optString("Score3");
        reviewApiModel.scoreHygiene = object.optString("Score4");
        reviewApiModel.scorePrice = object.optString("Score5");
        reviewApiModel.otherInfo = object.optString("OtherInfo");
        reviewApiModel.price = object.optString("Price");
        reviewApiModel.priceDescription = object.optString("PriceDescription");
        reviewApiModel.waitTime = object.optString("WaitTime");
        reviewApiModel.dayCategoryLang1 = object.optString("DayCategoryLang1");
        reviewApiModel.dayCategoryLang2 = object.optString("DayCategoryLang2");
        reviewApiModel.diningOfferLang1 = object.optString("DiningOffersLang1");
        reviewApiModel.diningOfferLang2 = object.optString("DiningOffersLang2");
        reviewApiModel.id = object.optInt("Id");
        reviewApiModel.ratingUpCount = object.optInt("RatingUpCount");
        reviewApiModel.scoreOverAll = object.optInt("ScoreOverall");
        reviewApiModel.scoreSmile = object.optInt("ScoreSmile");
        reviewApiModel.scoreSmileIcon = object.optInt("ScoreSmileIcon");
        // A missing key yields 0, so the flag is false unless the value is 1.
        reviewApiModel.isORMemberEvent = object.optInt("IsORMemberEvent") == 1;
        JSONArray photoArray = object.optJSONArray("Photos");
        if (photoArray != null) {
            // Wrapper elements after the first are ignored, and a missing inner Photo array leaves
            // the list empty.
            JSONObject photoSetObject = photoArray.optJSONObject(0);
            JSONArray actualPhotoArray = photoSetObject == null ? null : photoSetObject.optJSONArray("Photo");
            if (actualPhotoArray != null) {
                for (int i = 0; i < actualPhotoArray.length(); i++) {
                    reviewApiModel.photos.add(ReviewPhoto.parse(actualPhotoArray.optJSONObject(i)));
                }
            }
        }
        // Poi is a flat array, read element by element without a wrapper object.
        JSONArray poiArray = object.optJSONArray("Poi");
        if (poiArray != null) {
            for (int i = 0; i < poiArray.length(); i++) {
                // POI entries are built inline rather than by a PoiModel parser, and only the id,
                // region and two names are copied.
                PoiModel poiModel = new PoiModel();
                JSONObject poiObject = poiArray.optJSONObject(i);
                poiModel.OrPoiId = poiObject.optInt("Id");
                poiModel.regionId = poiObject.optInt("RegionId");
                poiModel.nameLang1 = poiObject.optString("NameLang1");
                poiModel.nameLang2 = poiObject.optString("NameLang2");
                reviewApiModel.pois.add(poiModel);
            }
        }

        JSONArray tagsArray = object.optJSONArray("Tags");
        if (tagsArray != null) {
            for (int i = 0; i < tagsArray.length(); i++) {
                // Each element is read as an object, and only its Tag string is stored.
                reviewApiModel.tags.add(tagsArray.optJSONObject(i).optString("Tag"));
            }
        }

        // Same wrapper layout as Photos: element 0 holds the PriceType array.
        JSONArray priceTypesSetArray = object.optJSONArray("PriceTypes");
        if (priceTypesSetArray != null) {
            JSONObject priceTypeSetObject = priceTypesSetArray.optJSONObject(0);
            JSONArray priceTypeArray = priceTypeSetObject == null ? null : priceTypeSetObject.optJSONArray("PriceType");
            if (priceTypeArray != null) {
                for (int i = 0; i < priceTypeArray.length(); i++) {
                    reviewApiModel.priceTypes.add(PriceType.parse(priceTypeArray.optJSONObject(i)));
                }
            }
        }

        JSONArray themesSetArray = object.optJSONArray("Themes");
        if (themesSetArray != null) {
            JSONObject themeSetObject = themesSetArray.optJSONObject(0);
            JSONArray themeArray = themeSetObject == null ? null : themeSetObject.optJSONArray("Theme");
            if (themeArray != null) {
                for (int i = 0; i < themeArray.length(); i++) {
                    reviewApiModel.themes.add(Theme.parse(themeArray.optJSONObject(i)));
                }
            }
        }

        JSONArray usersSetArray = object.optJSONArray("Users");
        if (usersSetArray != null) {
            JSONObject userSetObject = usersSetArray.optJSONObject(0);
            JSONArray userArray = userSetObject == null ? null : userSetObject.optJSONArray("User");
            if (userArray != null) {
                for (int i = 0; i < userArray.length(); i++) {
                    reviewApiModel.users.add(UserModel.parse(userArray.optJSONObject(i)));
                }
            }
        }
        // Runs last because it needs the fully parsed photo list to substitute the [IMG:n]
        // placeholders.
        reviewApiModel.bodyCompleteHTML = getHtmlReviewBody(reviewApiModel.body, reviewApiModel.photos);
        return reviewApiModel;
    }

    /**
     * Produces the plain-text body. It removes the two-character sequences backslash-r and
     * backslash-n (not real line breaks), the b/i/u bracket tags and two br forms, then the listed
     * emoticon codes and any [IMG:n] placeholder. For example, '[b]Great[/b] :) [IMG:2]' becomes
     * 'Great  ' with the surrounding spaces kept.
     */
    private static String removeHtmlContentInReview(String htmlContent) {
        String returnString = htmlContent.replace("\\r", "").replace("\\n", "")
                .replace("[b]", "").replace("[/b]", "")
                .replace("[i]", "").replace("[/i]", "")
                .replace("[u]", "").replace("[/u]", "")
                .replace("<br>", "").replace("<br/>", "");

        // Only these nine codes are stripped here, while the HTML builder turns a larger set into
        // images.
        List<String> target = new ArrayList<>();
        target.add(":chopstick:");
        target.add(":bowl:");
        target.add(":mad:");

        target.add(":D");

        target.add(":(");
        target.add(":huffy:");
        target.add(":o");
        target.add(":)");
        target.add(":P");

        for (String temp : target) {
            returnString = returnString.replace(temp, "");
        }

        // The regex matches [IMG: followed by one or more digits and a closing bracket, e.g.
        // [IMG:12].
        returnString = returnString.replaceAll("\\[IMG:([\\d]+)\\]", "");


        return returnString;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor exactly, so a new field goes at the
        // same position in both.
        dest.writeString(body);
        dest.writeString(bodyNoHTML);
        dest.writeString(bodyCompleteHTML);
        dest.writeString(noScore);
        dest.writeString(mealDate);
        dest.writeString(editorChoice);
        dest.writeString(diningMethodLang2);
        dest.writeString(diningMethodLang1);
        dest.writeString(diningMethod);
        dest.writeString(submitTime);
        dest.writeString(title);
        dest.writeString(scorePrice);
        dest.writeString(scoreHygiene);
        dest.writeString(scoreEnv);
        dest.writeString(scoreService);
        dest.writeString(scoreTaste);
        dest.writeString(otherInfo);
        dest.writeString(price);
        dest.writeString(priceDescription);
        dest.writeString(waitTime);
        dest.writeString(dayCategoryLang1);
        dest.writeString(dayCategoryLang2);
        dest.writeString(diningOfferLang1);
        dest.writeString(diningOfferLang2);
        dest.writeTypedList(pois);
        dest.writeTypedList(photos);
        dest.writeTypedList(users);
        dest.writeTypedList(priceTypes);
        dest.writeTypedList(themes);
        dest.writeStringList(tags);
        dest.writeByte((byte) (isORMemberEvent ? 1 : 0));
        dest.writeInt(id);
        dest.writeInt(ratingUpCount);
        dest.writeInt(scoreSmileIcon);
        dest.writeInt(scoreSmile);
        dest.writeInt(scoreOverAll);
    }

    /**
     * One photo attached to a review. position ties it to an [IMG:position] placeholder in the
     * body, flag selects a thumb overlay in the HTML, and urlMedium is the image source used
     * there.
     */
    public static class ReviewPhoto implements Parcelable {
        public String caption;
        public String dishName;
        public String flag;
        public String submitTime;
        public String submitTimeLang2;
        public String tag;
        public String urlLarge;
        public String urlMedium;
        public String urlMediumHeight;
        public String urlMediumWidth;
        public String urlSmall;
        public String urlSmallWidth;
        public String urlSmallHeight;
        public String urlSquare;
        public String urlThumbnail;
        public String rating;

        public int id;
        public int position;

        public ReviewPhoto() {

        }

        /**
         * Reads in the same order writeToParcel writes; in both, urlSmallWidth comes before
         * urlSmallHeight, the reverse of parse.
         */
        public ReviewPhoto(Parcel in) {
            caption = in.readString();
            dishName = in.readString();
            flag = in.readString();
            submitTime = in.readString();
            submitTimeLang2 = in.readString();
            tag = in.readString();
            urlLarge = in.readString();
            urlMedium = in.readString();
            urlMediumHeight = in.readString();
            urlMediumWidth = in.readString();
            urlSmall = in.readString();
            urlSmallWidth = in.readString();
            urlSmallHeight = in.readString();
            urlSquare = in.readString();
            urlThumbnail = in.readString();
            rating = in.readString();
            id = in.readInt();
            position = in.readInt();
        }

        public static final Creator<ReviewPhoto> CREATOR = new Creator<ReviewPhoto>() {
            @Override
            public ReviewPhoto createFromParcel(Parcel in) {
                return new ReviewPhoto(in);
            }

            @Override
            public ReviewPhoto[] newArray(int size) {
                return new ReviewPhoto[size];
            }
        };

        /**
         * Missing keys give empty strings or 0 through optString/optInt; the object itself must be
         * non-null.
         */
        public static ReviewPhoto parse(JSONObject object) {
            ReviewPhoto photoModel = new ReviewPhoto();
            photoModel.caption = object.optString("Caption");
            photoModel.dishName = object.optString("DishName");
            photoModel.flag = object.optString("Flag");
            photoModel.submitTime = object.optString("SubmitTime");
            photoModel.submitTimeLang2 = object.optString("SubmitTimeLang2");
            photoModel.tag = object.optString("Tag");
            photoModel.urlLarge = object.optString("UrlLarge");
            photoModel.urlMedium = object.optString("UrlMedium");
            photoModel.urlMediumHeight = object.optString("UrlMediumHeight");
            photoModel.urlMediumWidth = object.optString("UrlMediumWidth");
            photoModel.urlSmall = object.optString("UrlSmall");
            photoModel.urlSmallHeight = object.optString("UrlSmallHeight");
            photoModel.urlSmallWidth = object.optString("UrlSmallWidth");
            photoModel.urlSquare = object.optString("UrlSquare");
            photoModel.urlThumbnail = object.optString("UrlThumbnail");
            photoModel.rating = object.optString("Rating");
            photoModel.id = object.optInt("Id");
            photoModel.position = object.optInt("Position");
            return photoModel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(caption);
            dest.writeString(dishName);
            dest.writeString(flag);
            dest.writeString(submitTime);
            dest.writeString(submitTimeLang2);
            dest.writeString(tag);
            dest.writeString(urlLarge);
            dest.writeString(urlMedium);
            dest.writeString(urlMediumHeight);
            dest.writeString(urlMediumWidth);
            dest.writeString(urlSmall);
            dest.writeString(urlSmallWidth);
            dest.writeString(urlSmallHeight);
            dest.writeString(urlSquare);
            dest.writeString(urlThumbnail);
            dest.writeString(rating);
            dest.writeInt(id);
            dest.writeInt(position);
        }
    }

    /**
     * Price category with three language names and an id, parsed from one element of the PriceType
     * array.
     */
    public static class PriceType implements Parcelable {
        public PriceType(Parcel in) {
            nameLang1 = in.readString();
            nameLang2 = in.readString();
            nameLang3 = in.readString();
            priceTypeId = in.readInt();
        }

        public static final Creator<PriceType> CREATOR = new Creator<PriceType>() {
            @Override
            public PriceType createFromParcel(Parcel in) {
                return new PriceType(in);
            }

            @Override
            public PriceType[] newArray(int size) {
                return new PriceType[size];
            }
        };

        public String nameLang1;
        public String nameLang2;
        public String nameLang3;

        public int priceTypeId;

        public PriceType() {

        }

        public static PriceType parse(JSONObject object) {
            PriceType priceType = new PriceType();
            priceType.nameLang1 = object.optString("NameLang1");
            priceType.nameLang2 = object.optString("NameLang2");
            priceType.nameLang3 = object.optString("NameLang3");
            priceType.priceTypeId = object.optInt("PriceTypeId");
            return priceType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(nameLang1);
            dest.writeString(nameLang2);
            dest.writeString(nameLang3);
            dest.writeInt(priceTypeId);
        }
    }

    /**
     * Theme label in two languages with its type id and own id, parsed from one element of the
     * Theme array.
     */
    public static class Theme implements Parcelable {
        public String nameLang1;
        public String nameLang2;

        public int typeId;
        public int id;

        public Theme() {

        }

        public static Theme parse(JSONObject object) {
            Theme theme = new Theme();
            theme.nameLang1 = object.optString("NameLang1");
            theme.nameLang2 = object.optString("NameLang2");
            theme.typeId = object.optInt("TypeId");
            theme.id = object.optInt("Id");
            return theme;
        }

        /**
         * The order nameLang1, nameLang2, typeId, id must match writeToParcel.
         */
        public Theme(Parcel in) {
            nameLang1 = in.readString();
            nameLang2 = in.readString();
            typeId = in.readInt();
            id = in.readInt();
        }

        public static final Creator<Theme> CREATOR = new Creator<Theme>() {
            @Override
            public Theme createFromParcel(Parcel in) {
                return new Theme(in);
            }

            @Override
            public Theme[] newArray(int size) {
                return new Theme[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(nameLang1);
            dest.writeString(nameLang2);
            dest.writeInt(typeId);
            dest.writeInt(id);
        }
    }

    /**
     * Builds a self-contained HTML page for the review body. Photos whose position matches an
     * [IMG:n] placeholder are inserted in place, and the rest are appended after the text in list
     * order. The text is then wrapped in a fixed-width styled page: bracket tags become HTML tags,
     * line breaks become br, and emoticon codes become inline asset images. Any exception returns
     * the raw review unchanged.
     */
    private static String getHtmlReviewBody(String review, List<ReviewPhoto> photoModels) {

        String result;
        try {
            String reviewContent = review;
            // photos without an [IMG:n] placeholder are appended after the body
            List<ReviewPhoto> photoModelList = new ArrayList<ReviewPhoto>();
            String imgTag = "";
            for (ReviewPhoto reviewPhoto : photoModels) {
                // A photo with position 3 looks for [IMG:3]; replace swaps every occurrence, so a
                // repeated placeholder shows the photo each time.
                imgTag = "[IMG:" + reviewPhoto.position + "]";
                if (reviewContent.contains(imgTag)) {
                    String temp = getImageDivString(reviewPhoto) + " <br />";
                    if (reviewPhoto.caption != null && reviewPhoto.caption.length() > 0) {
                        // The caption is HTML-escaped and followed by a thin grey rule; without a
                        // caption only a break follows the image.
                        temp = temp + TextUtils.htmlEncode(reviewPhoto.caption) + "<hr style='height:1px;border:none;color:#999;background-color:#999;' width='100%' />";
                    } else {
                        temp = temp + "<br/>";
                    }
                    reviewContent = reviewContent.replace(imgTag, temp);
                } else {
                    photoModelList.add(reviewPhoto);
                }
            }
            for (ReviewPhoto reviewPhoto : photoModelList) {
                String temp = getImageDivString(reviewPhoto) + " <br />";
                if (reviewPhoto.caption != null && reviewPhoto.caption.length() > 0) {
                    // Appended photos get an extra break before their caption compared with inline
                    // ones.
                    temp = temp + "<br />" + TextUtils.htmlEncode(reviewPhoto.caption) + "<hr style='height:1px;border:none;color:#999;background-color:#999;' width='100%' />";
                } else {
                    temp = temp + "<br/>";
                }
                reviewContent = reviewContent + temp;
            }
            // A leading break is added only when the text still starts with an [IMG: placeholder
            // that matched no photo. Bare div tags become breaks, but the inserted image divs
            // carry attributes and are untouched, while their closing tags are removed by the
            // later closing-div replacement. Real CRLF or LF become br, then a single pass
            // collapses doubled breaks, so three in a row become two.
            reviewContent = "<html><head><style type='text/css'>body { font-family:'Helvetica Neue'; font-size:14px; color:#555555; line-height:1.6;} p { text-align:justify;}</style></head><body><div style='width:320px; display:inline; word-wrap:break-word;'><p>"
                    + (reviewContent.startsWith("[IMG:") ? "<br/>" + reviewContent : reviewContent)
                    .replace("<div>", "<br/>").replace("&nbsp;</div>", "").replace("</div>", "")
                    .replaceAll("(\\r\\n|\\n)", "<br/>").replace("<br/><br/>", "<br/>").replace("<br/><br>","<br/>")
                    .replace("[b]", "<b>").replace("[/b]", "</b>")
                    .replace("[u]", "<u>").replace("[/u]", "</u>")
                    .replace("[i]", "<i>").replace("[/i]", "</i>") + "<br/></p></div></body></html>";
            // Substitution runs on the finished page, so matching text anywhere in the markup is
            // replaced, not only in the review text. Each code maps to the PNG of the given name
            // in the emoji asset folder.
            reviewContent = replaceEmojiTag(reviewContent, ":balloon:", "icon_review_balloon");
            reviewContent = replaceEmojiTag(reviewContent, ":bowl:", "icon_review_bowl");
            reviewContent = replaceEmojiTag(reviewContent, ":chopstick:", "icon_review_chopstick");
            reviewContent = replaceEmojiTag(reviewContent, ":cry:", "icon_review_cry");
            reviewContent = replaceEmojiTag(reviewContent, ":dislike:", "icon_review_dislike");
            reviewContent = replaceEmojiTag(reviewContent, ":excited:", "icon_review_excited");
            reviewContent = replaceEmojiTag(reviewContent, ":flower:", "icon_review_flower");
            reviewContent = replaceEmojiTag(reviewContent, ":frustrated:", "icon_review_frustrated");
            reviewContent = replaceEmojiTag(reviewContent, ":ghost:", "icon_review_ghost");
            reviewContent = replaceEmojiTag(reviewContent, ":heart:", "icon_review_heart");
            reviewContent = replaceEmojiTag(reviewContent, ":huffy:", "icon_review_huffy");
            reviewContent = replaceEmojiTag(reviewContent, ":king:", "icon_review_king");
            reviewContent = replaceEmojiTag(reviewContent, ":kiss:", "icon_review_kiss");
            reviewContent = replaceEmojiTag(reviewContent, ":like:", "icon_review_like");
            reviewContent = replaceEmojiTag(reviewContent, ":D", "icon_review_lol");
            reviewContent = replaceEmojiTag(reviewContent, ":love:", "icon_review_love");
            reviewContent = replaceEmojiTag(reviewContent, ":mad:", "icon_review_mad");
            reviewContent = replaceEmojiTag(reviewContent, ":music:", "icon_review_music");
            reviewContent = replaceEmojiTag(reviewContent, ":really:", "icon_review_really");
            reviewContent = replaceEmojiTag(reviewContent, ":(", "icon_review_sad");
            reviewContent = replaceEmojiTag(reviewContent, ":o", "icon_review_shocked");
            reviewContent = replaceEmojiTag(reviewContent, ":sick:", "icon_review_sick");
            reviewContent = replaceEmojiTag(reviewContent, ":)", "icon_review_smile");
            reviewContent = replaceEmojiTag(reviewContent, ":smileheart:", "icon_review_smileheart");
            reviewContent = replaceEmojiTag(reviewContent, ":star:", "icon_review_star");
            reviewContent = replaceEmojiTag(reviewContent, ":P", "icon_review_tongue");
            reviewContent = replaceEmojiTag(reviewContent, ":upset:", "icon_review_upset");
            reviewContent = replaceEmojiTag(reviewContent, ":wow:", "icon_review_wow");
            reviewContent = replaceEmojiTag(reviewContent, ":yuk:", "icon_review_yuk");
            reviewContent = replaceEmojiTag(reviewContent, ":yummy:", "icon_review_yummy");
            result = reviewContent;

        } catch (Exception ex) {
            // Any failure, such as a null review, yields the unformatted body text.
            result = review;
        }

        return result;
    }

    /**
     * Fills a template with two placeholders: the HTML-escaped medium URL as the image source, and
     * an optional overlay. Flag 1 adds the thumb-up drawable and flag 2 the thumb-down, pinned
     * top-left at 15% width. A null, empty or 0 flag, or any other value, just removes the overlay
     * placeholder.
     */
    private static String  getImageDivString(ReviewPhoto reviewPhoto){
        String photoRateSource;
        String templateStr = "<div style='position: relative; left: 0; top: 0;'>  <img src='%photo_source%' width='100%' style='position: relative; top: 0; left: 0;'/>  %rate_source% </div>";
        templateStr = templateStr.replace("%photo_source%", TextUtils.htmlEncode(reviewPhoto.urlMedium));
        if (reviewPhoto.flag != null && reviewPhoto.flag.length() > 0 && !reviewPhoto.flag.equals("0")) {
            switch (reviewPhoto.flag) {
                case "1":
                    photoRateSource = "file:///android_res/drawable/p_sr2_review_icon_thumb_up.png";
                    templateStr = templateStr.replace("%rate_source%", "<img src='" + photoRateSource + "'  width='15%' style='position: absolute; top: -4; left: 0;'/>");
                    break;
                case "2":
                    photoRateSource = "file:///android_res/drawable/p_sr2_review_icon_thumb_down.png";
                    templateStr = templateStr.replace("%rate_source%", "<img src='" + photoRateSource + "'  width='15%' style='position: absolute; top: -4; left: 0;'/>");
                    break;
                default:
                    templateStr = templateStr.replace("%rate_source%", "");
                    break;
            }
        } else {
            templateStr = templateStr.replace("%rate_source%", "");
        }

        return templateStr;
    }

    /**
     * Replaces every occurrence of the code with an inline image from the emoji assets. The size
     * is derived from 38: the width is 38 times the factor, about 36 px, and the height is 38
     * times 1, printed as 38.0px.
     */
    private static String replaceEmojiTag(String reviewContent, String emojiTag, String emojiToReplace) {
        int emojiSize = 38;
        float widthFactor = 0.94736844f;
        float heightFactor = 1;

        return reviewContent.replace(emojiTag, "<img src=\"file:///android_asset/emoji/" + emojiToReplace + ".png\" style='width:" + emojiSize * widthFactor + "px; height:" + emojiSize * heightFactor + "px'>");
    }
}
