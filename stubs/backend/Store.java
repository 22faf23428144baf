// Stand-in for the backend that can't be had: the local server's in-memory store, seeded from
// stubs/backend/seed.json. Tests read and change its plain fields directly (lock on the store while the server runs).
package backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    /** One account. Its id is at once its SnapUserId, ORUserId and SSOUserId. */
    public static class User {
        public long id;
        public String username;
        public String email;
        public String password;
        public boolean guest;
        public String bio = "";
        public String photoIcon = "";
        public String coverPhoto = "";
        public int livingCityId;
        public String registerCountry = "HK";
        /** Linked Weibo and QQ accounts (their user ids), null when none. */
        public String weiboId;
        public String qqId;
        /** Settings changed from their defaults (SettingHandlers): setting id to "1"/"0"; the UI language last sent. */
        public final Map<String, String> settings = new LinkedHashMap<>();
        public String lang = "en";
    }

    public static class Country {
        public int id;
        public String code;
        public int type;
        public Map<String, String> name = new HashMap<>();
        public String priceSign = "$";
        public double priceRangeStart;
        public double priceRangeEnd;
        public List<City> cities = new ArrayList<>();
    }

    public static class City {
        public int id;
        public int regionId;
        public double lat;
        public double lng;
        public Map<String, String> name = new HashMap<>();
        public Map<String, String> description = new HashMap<>();
        public List<Named> districts = new ArrayList<>();
        public List<Named> cuisines = new ArrayList<>();
        public List<Named> landmarks = new ArrayList<>();
    }

    /** A district, cuisine or similar item with a name per language. */
    public static class Named {
        public int id;
        public Map<String, String> name = new HashMap<>();
    }

    public static class Restaurant {
        public long id;
        public int regionId;
        public int cityId;
        public int districtId;
        public List<Integer> cuisineIds = new ArrayList<>();
        public Map<String, String> name = new HashMap<>();
        public String address = "";
        public String phone = "";
        public double lat;
        public double lng;
        /** Search filters: landmarks near it, conditions and themes (Store.conditions, Store.themes), its chain (0 none). */
        public List<Integer> landmarkIds = new ArrayList<>();
        public List<Integer> conditionIds = new ArrayList<>();
        public List<Integer> themeIds = new ArrayList<>();
        public int chainId;
        /** Opening day yyyy-MM-dd; new restaurants are the city's latest openings. */
        public String opened = "";
        /** Its score on the review site (0-5); the top-rated sort (ORScore) lists the highest first. */
        public double score;
        /** Users who bookmarked it. */
        public final Set<Long> bookmarks = new LinkedHashSet<>();
        /** Its page's info: opening hours, seats, description, booking link and offer (empty: none), notice board. */
        public String hours = "";
        public int seats;
        public String info = "";
        public String bookingUrl = "";
        public String bookingPromotion = "";
        public List<Notice> notices = new ArrayList<>();
    }

    public static class Notice {
        public String title = "";
        public String body = "";
        public String time = "";
        public boolean isNew;
    }

    /** A restaurant review: smile 1, 0 (ok) or -1 (cry); overall and scores (taste, decor, service, hygiene, value) 1-5. */
    public static class Review {
        public long id;
        public long restaurantId;
        public String author = "";
        public String title = "";
        public String body = "";
        public int smile;
        public int overall;
        public List<Integer> scores = new ArrayList<>();
        public String submitTime = "";
        public String mealDate = "";
        public String price = "";
    }

    public List<Review> reviews;

    /** A topic or, with objectType "topicGroup", a group of the home topic tree (children: ids of topics and groups). */
    public static class Topic {
        public long id;
        public String objectType = "Topic";
        public String subtype = "";
        public int cityId;
        public Map<String, String> name = new HashMap<>();
        public String hint = "";
        public String coverUrl = "";
        public boolean isShowBookmarkFilter;
        public List<Long> children = new ArrayList<>();
        /** The restaurants a topic lists; their photos are its dishes. */
        public List<Long> restaurantIds = new ArrayList<>();
        public final Set<Long> bookmarks = new LinkedHashSet<>();
    }

    /** An editor's pick ("trending"): photos chosen by the editors. */
    public static class Trending {
        public long id;
        public int cityId;
        public Map<String, String> name = new HashMap<>();
        public String title = "";
        public String description = "";
        public String coverUrl = "";
        public List<Long> photoIds = new ArrayList<>();
        public final Set<Long> bookmarks = new LinkedHashSet<>();
    }

    /** An offer (coupon) of a region's restaurants. */
    public static class Coupon {
        public String id;
        public int regionId;
        public String title = "";
        public String subTitle = "";
        public String desc = "";
        public String tc = "";
        public String publishDate = "";
        public String endDate = "";
        public List<Long> restaurantIds = new ArrayList<>();
        public String doorPhotoUrl = "";
        public String logoUrl = "";
        public long promotionId;
        public String promotionLogo = "";
        public final Set<Long> bookmarks = new LinkedHashSet<>();
    }

    /** A city's home banner (tap opens linkUrl). */
    public static class Banner {
        public String id;
        public int cityId;
        public String imageUrl = "";
        public String linkUrl = "";
    }

    public List<Banner> banners;
    /** The activities each user saw when they last listed them (HomeHandlers.seen); the rest count as unread. */
    public final Map<Long, Set<String>> activitiesSeen = new HashMap<>();
    public List<Topic> topics;
    /** The groups the home topic tab shows, in order. */
    public List<Long> homeTopicIds;
    public List<Trending> trendings;
    public List<Coupon> coupons;

    /** What snap.server.getinfo answers; a test sets isAppVerCompat "0" for a forced update. */
    public static class ServerInfo {
        /** Legacy status of the snap.server.getinfo reply; anything but 200 is a server fault. */
        public int status = 200;
        public String apiToken = "local-api-token";
        public String promoPageUrl = "";
        public boolean isVersionCheckIndicated;
        public String latestAppVer = "1.0";
        public String isAppVerCompat = "1";
        public String promptIntervalDays = "";
        public String url = "";
        public Map<String, String> msg = new LinkedHashMap<>();
        public String snapMenuList = "1";
        public String photoFeedbackTypesList = "1";
        public String uiLanguage = "1";
    }

    /** A posted photo. restaurantId 0 = home cooking; likes and bookmarks hold user ids. */
    public static class Photo {
        public long id;
        public long userId;
        public long restaurantId;
        public int cityId;
        public String url = "";
        public String caption = "";
        public String dishName = "";
        public double price = -1;
        public int rating;
        /** "1" food, "2" environment, "3" selfie (the upload screen's photo types). */
        public String photoTypeId = "1";
        public long publishTime = System.currentTimeMillis();
        public boolean deleted;
        public List<String> tags = new ArrayList<>();
        public final Set<Long> likes = new LinkedHashSet<>();
        public final Set<Long> bookmarks = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
        /** Users tagged by name in the photo (their activities list the tag for approval). */
        public final Set<Long> taggedUserIds = new LinkedHashSet<>();
    }

    public static class Comment {
        public long id;
        public long userId;
        public String body;
        public long time = System.currentTimeMillis();
    }

    /** A photo report (snap.photo.sendfeedback). */
    public static class Feedback {
        public long photoId;
        public long userId;
        public String reasonId;
        public String customReason;
        public boolean blockUser;
    }

    public final List<Photo> photos = new ArrayList<>();
    /** Who follows whom, oldest first (activities list them). */
    public static class Follow {
        public long id;
        public long followerId;
        public long userId;
        public long time = System.currentTimeMillis();
    }

    public final List<Follow> follows = new ArrayList<>();
    /** Restaurants each user follows: user id to restaurant ids. */
    public final Map<Long, Set<Long>> followedRestaurants = new HashMap<>();
    /** Name tags the tagged user approved, as "photoId:userId". */
    public final Set<String> approvedTags = new LinkedHashSet<>();
    /** The seed's pictures and uploaded avatar and cover images by file name, served back under /images/. */
    public final Map<String, byte[]> images = new HashMap<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** Reasons a photo can be reported for, a name per language. */
    public List<Named> feedbackTypes;
    /** Search filters (restaurant conditions and themes), restaurant chains, offer promotions. */
    public List<Named> conditions;
    public List<Named> themes;
    public List<Named> chains;
    public List<Named> promotions;
    /** Blocked users: blocker id to the ids they blocked. */
    public final Map<Long, Set<Long>> blacklists = new HashMap<>();
    /** Help and feedback messages (or.other.contactus), each its params as sent. */
    public final List<Map<String, String>> contactMessages = new ArrayList<>();
    /** A push device (snap.push.senddevicetoken), keyed by its token; userId 0 when sent signed out. */
    public static class Device {
        public String token;
        public long userId;
        public int cityId;
        public int regionId;
        public String provider = "";
        public String deviceType = "";
        public String osVer = "";
    }

    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Crash reports sent by the app (POST /api/crashes/{appId}), each its form fields as sent plus "appId". */
    public final List<Map<String, String>> crashes = new ArrayList<>();

    /** A photo upload (UploadHandlers): blocks PUT to its blob URL, which holds key (renewed on a 403) and expiry. */
    public static class Upload {
        public String token;
        public long userId;
        public String fileName;
        public String key;
        public long expires;
        public final Map<String, byte[]> blocks = new HashMap<>();
        /** The committed blob (block list put), then the photo made from it. */
        public byte[] blob;
        public long photoId;
    }

    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** Block size handed out with uploads, and how long a new upload URL is valid (negative: expired at once). */
    public int uploadBlockSize = 64 * 1024;
    public long uploadUrlMillis = 10 * 60 * 1000;

    public final Map<Long, User> users = new LinkedHashMap<>();
    /** Auth tokens (password logon, guest session) and OAuth access tokens, each to a user id. */
    public final Map<String, Long> authTokens = new HashMap<>();
    public final Map<String, Long> accessTokens = new HashMap<>();
    public ServerInfo serverInfo;
    public List<Country> countries;
    public List<Restaurant> restaurants;
    /** City answered by GET /api/v3/explore/city when the caller has no living city. */
    public int defaultCityId;
    private long nextId = 1000;

    public Store() {
        Seed seed = readSeed();
        countries = seed.countries;
        restaurants = seed.restaurants;
        serverInfo = seed.serverInfo;
        defaultCityId = seed.defaultCityId;
        feedbackTypes = seed.feedbackTypes;
        topics = seed.topics;
        homeTopicIds = seed.homeTopicIds;
        banners = seed.banners;
        trendings = seed.trendings;
        coupons = seed.coupons;
        conditions = seed.conditions;
        themes = seed.themes;
        chains = seed.chains;
        promotions = seed.promotions;
        reviews = seed.reviews;
        // The seed's pictures (menu tile covers, the banner): plain solid placeholders, served under /images/.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(seedDir().resolve("images"))) {
            for (Path f : files) images.put(f.getFileName().toString(), Files.readAllBytes(f));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The part of the store read from seed.json. */
    private static class Seed {
        List<Country> countries;
        List<Restaurant> restaurants;
        ServerInfo serverInfo;
        int defaultCityId;
        List<Named> feedbackTypes;
        List<Topic> topics;
        List<Long> homeTopicIds;
        List<Banner> banners;
        List<Trending> trendings;
        List<Coupon> coupons;
        List<Named> conditions;
        List<Named> themes;
        List<Named> chains;
        List<Named> promotions;
        List<Review> reviews;
    }

    private static Path seedDir() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null && !Files.exists(dir.resolve("stubs/backend/seed.json"))) dir = dir.getParent();
        if (dir == null) throw new IllegalStateException("stubs/backend/seed.json not found above " + Paths.get("").toAbsolutePath());
        return dir.resolve("stubs/backend");
    }

    private static Seed readSeed() {
        try (Reader in = Files.newBufferedReader(seedDir().resolve("seed.json"), StandardCharsets.UTF_8)) {
            return Json.GSON.fromJson(in, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized User addUser(String username, String email, String password) {
        User u = new User();
        u.id = nextId++;
        u.username = username;
        u.email = email;
        u.password = password;
        u.livingCityId = defaultCityId;
        users.put(u.id, u);
        return u;
    }

    /** The user with this id (given as SnapUserId, ORUserId or SSOUserId), or null. */
    public synchronized User user(String id) {
        try {
            return users.get(Long.parseLong(id));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** The registered (non-guest) user with this user name or e-mail, or null. */
    public synchronized User userByLogin(String login) {
        for (User u : users.values()) {
            if (!u.guest && login != null && (login.equalsIgnoreCase(u.username) || login.equalsIgnoreCase(u.email))) return u;
        }
        return null;
    }

    /** The user of an auth token or an access token, or null. */
    public synchronized User userByToken(String token) {
        Long id = token == null ? null : authTokens.containsKey(token) ? authTokens.get(token) : accessTokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized String newAuthToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        authTokens.put(t, u.id);
        return t;
    }

    public synchronized String newAccessToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(t, u.id);
        return t;
    }

    public synchronized Photo addPhoto(User author, long restaurantId, String url) {
        Photo p = new Photo();
        p.id = newId();
        p.userId = author.id;
        p.restaurantId = restaurantId;
        p.cityId = author.livingCityId;
        p.url = url;
        photos.add(p);
        return p;
    }

    public synchronized long newId() {
        return nextId++;
    }

    /** The photo with this id, deleted or not, or null. */
    public synchronized Photo photo(String id) {
        for (Photo p : photos) if (String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    /** Whether viewer (may be null) has blocked the photo's author, or the photo is deleted: feeds leave it out. */
    public synchronized boolean hidden(Photo p, User viewer) {
        return p.deleted || viewer != null && blacklists.getOrDefault(viewer.id, Set.of()).contains(p.userId);
    }

    public synchronized Restaurant restaurant(long id) {
        for (Restaurant r : restaurants) if (r.id == id) return r;
        return null;
    }

    public synchronized Topic topic(long id) {
        for (Topic t : topics) if (t.id == id) return t;
        return null;
    }

    public synchronized Trending trending(long id) {
        for (Trending t : trendings) if (t.id == id) return t;
        return null;
    }

    public synchronized Coupon coupon(String id) {
        for (Coupon c : coupons) if (c.id.equals(id)) return c;
        return null;
    }

    public synchronized City city(int id) {
        for (Country c : countries) {
            for (City city : c.cities) if (city.id == id) return city;
        }
        return null;
    }

    public synchronized Country country(String code) {
        for (Country c : countries) if (c.code.equalsIgnoreCase(code)) return c;
        return null;
    }

    public synchronized Country countryOf(int cityId) {
        for (Country c : countries) {
            for (City city : c.cities) if (city.id == cityId) return c;
        }
        return null;
    }
}
