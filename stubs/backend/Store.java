// Stand-in for the backend that can't be had: the local server's in-memory store, seeded from
// stubs/backend/seed.json. Tests read and change its plain fields directly (lock on the store while the server runs).
package backend;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
    }

    /** What snap.server.getinfo answers; a test sets isAppVerCompat "0" for a forced update. */
    public static class ServerInfo {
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
    }

    /** The part of the store read from seed.json. */
    private static class Seed {
        List<Country> countries;
        List<Restaurant> restaurants;
        ServerInfo serverInfo;
        int defaultCityId;
    }

    private static Seed readSeed() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null && !Files.exists(dir.resolve("stubs/backend/seed.json"))) dir = dir.getParent();
        if (dir == null) throw new IllegalStateException("stubs/backend/seed.json not found above " + Paths.get("").toAbsolutePath());
        try (Reader in = Files.newBufferedReader(dir.resolve("stubs/backend/seed.json"), StandardCharsets.UTF_8)) {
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
