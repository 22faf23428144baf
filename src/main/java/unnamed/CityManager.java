/*
 * Maps device locations and city ids to regions, cities and countries, and stores the user's
 * chosen cities in shared preferences. Region polygons are parsed once from an XML asset into the
 * static regionGroups list. getRegionIdAt and findRegionId test a point against those polygons
 * with a ray-casting check. City and country lookups scan the list returned by CountryRepository
 * on every call, and the location-based getters combine LocationHelper's last fix with those
 * lookups. The remaining helpers format prices with region-specific separators and ask SnapApi for
 * a matching explore city.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.norvitix.snap.lib.network.models.ExploreCity;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CityManager {

    /**
     * Fallback living city id, used by getLivingCityId when no living city has been saved.
     */
    public static int defaultCityId = 1;
    public static String defaultCityName = "Hong Kong";

    //cities
    public static int singaporeCityId = 7;
    /**
     * Together with singaporeCityId, these are the region ids that isInSouthEastAsia accepts.
     */
    public static int philippinesCityId = 6;
    public static int indonesiaCityId = 4;
    public static int malaysiaCityId = 5;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CityManager instance = null;

    public static String citiesFileName = "cities.xml";
    /**
     * Shared by every CityManager; null means the asset has not been loaded yet. It becomes
     * non-null as soon as loading starts, even if parsing then fails, so later calls do not reload
     * it.
     */
    protected static ArrayList<RegionGroup> regionGroups = null;
    /**
     * Only the first caller's context is used; contexts passed after the instance exists are
     * ignored.
     */
    public static CityManager getInstance(Context context) {
        if( instance == null ) {
            synchronized (CityManager.class) {
                if( instance == null) {
                    instance = new CityManager(context );
                }
            }

        }
        return instance;
    }

    private ExploreCity.Country country;

    public ExploreCity.Country getCountry() {
        return country;
    }

    public void setCountry(ExploreCity.Country country) {
        this.country = country;
    }

    private Context context;
    public Context getContext() {
        return context;
    }



    /**
     * Plain coordinate pair. The polygon test uses latitude to decide which edges a point
     * straddles and compares longitude against each crossing.
     */
    public static class PolygonPoint {
        public double longitude;
        public double latitude;
    };

    /**
     * Named polygon; getRegionIdAt parses the name as the region id it returns.
     */
    static class Area {
        public String name;
        public ArrayList<PolygonPoint> points;

        private Area() {
            points = new ArrayList<PolygonPoint>();
        }

    };

    /**
     * Keyed group of areas; findRegionId parses the key as the id it returns.
     */
    static class RegionGroup {
        public String key;
        public ArrayList<Area> areas;

        private RegionGroup() {
            areas = new ArrayList<Area>();
        }

    };

    /**
     * Receives the region id as a string; RegionIdTask calls it on completion.
     */
    public interface OnResultListener
    {
        public void onResult(String regionId);
    }

    public interface OnMatchCityListener{
        public void onMatchCity(ExploreCity exploreCity);
    }

    /**
     * Even-odd ray test over consecutive vertex pairs, where j trails i and starts at the last
     * vertex so the polygon closes. Take a square with latitude/longitude vertices
     * (0,0),(0,1),(1,1),(1,0) and the point (0.5,0.5). Only the edge from (1,1) to (0,1) straddles
     * latitude 0.5, and its crossing longitude is 1. That is greater than 0.5, so inside flips
     * once to true. An empty list returns false.
     */
    static private boolean isInsidePolygon(final PolygonPoint point, final List<PolygonPoint> polygonPoints) {
        // ray casting: flips for every polygon edge crossed by a ray from the point
        int i, j;
        boolean inside = false;

        for (i = 0, j = polygonPoints.size() - 1; i < polygonPoints.size(); j = i++) {
            // One end uses >= and the other uses >, so an edge whose two latitudes are equal never
            // passes. The division that follows therefore never divides by zero.
            if (((polygonPoints.get(i).latitude >= point.latitude && point.latitude > polygonPoints.get(j).latitude) || (polygonPoints.get(j).latitude >= point.latitude && point.latitude > polygonPoints.get(i).latitude))
                    && (point.longitude < (polygonPoints.get(j).longitude - polygonPoints.get(i).longitude) * (point.latitude - polygonPoints.get(i).latitude) / (polygonPoints.get(j).latitude - polygonPoints.get(i).latitude) + polygonPoints.get(i).longitude))
                inside = !inside;
        }

        return inside;
    }

    /**
     * Walks a region dict. Each key element starts a new Area, which is added to the group. Each
     * following string element is read as comma-separated latitude,longitude pairs for the most
     * recent Area.
     */
    static protected void parseRegion(final Node dictNode, RegionGroup rg) {
        Area ai = null;
        // US locale, so a period is always the decimal point regardless of the device locale.
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);

        // get region node items
        NodeList nodeList = dictNode.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++) {
            Node n = nodeList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                if (n.getNodeName().equalsIgnoreCase("key")) {
                    ai = new Area();
                    ai.name = n.getTextContent();
                    rg.areas.add(ai);
                }
                else if (n.getNodeName().equalsIgnoreCase("string")) {
                    String[] numbers = n.getTextContent().split(",");
                    int count = numbers.length;
                    // An odd count drops the trailing value: for "1.5,2.5,3.5" only the point
                    // (1.5, 2.5) is kept.
                    if (count % 2 != 0)
                        count--;

                    for (int j = 0; j < count; j += 2) {
                        PolygonPoint gp = new PolygonPoint();
                        try {
                            gp.latitude = formatter.parse(numbers[j]).doubleValue();
                            gp.longitude = formatter.parse(numbers[j + 1]).doubleValue();
                            ai.points.add(gp);
                        }
                        catch (ParseException e) {
                            // A value that fails to parse skips only its own pair; the remaining
                            // pairs are still read.
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }


    // load region xml file
    protected void loadRegions(Context context) {
        // Runs once per process, because regionGroups is static and stays set after the first
        // attempt.
        if (regionGroups == null) {
            regionGroups = new ArrayList<RegionGroup>();
            regionGroups.clear();

            RegionGroup rg = null;

            // get xml document reference
            AssetManager am = context.getAssets();
            InputStream is;
            try {
                is = am.open(citiesFileName);
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = dbf.newDocumentBuilder();
                Document document = builder.parse(is);

                Element root = document.getDocumentElement();
                NodeList rootChildren = root.getChildNodes();
                for( int i = 0; i < rootChildren.getLength(); i++ )
                {
                    Node n = rootChildren.item(i);
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        // Only root children that are elements named dict are processed; text and
                        // other nodes are skipped.
                        if (!n.getNodeName().equalsIgnoreCase("dict"))
                            continue;
                    }
                    else
                        continue;

                    NodeList nodeList = n.getChildNodes();
                    for( int j = 0; j < nodeList.getLength(); j++ )
                    {
                        Node n1 = nodeList.item(j);
                        if (n1.getNodeType() == Node.ELEMENT_NODE) {
                            // parse region key name
                            if (n1.getNodeName().equalsIgnoreCase("key")) {
                                // A key element opens a new RegionGroup. The non-key elements that
                                // follow in the same dict go to parseRegion with that group.
                                rg = new RegionGroup();
                                rg.key = n1.getTextContent();
                                regionGroups.add(rg);
                            }
                            else if (n.getNodeName().equalsIgnoreCase("dict")) {
                                parseRegion(n1, rg);
                            }

                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a missing asset or a parse error, is only printed.
                // regionGroups keeps whatever groups were added before the failure.
                System.out.println("XML Parsing Exception = " + e);
            }
        }
    }

    /**
     * Returns 0 when no city has this id.
     */
    public int getRegionIdByCityId(int cityId) {
        City criCity = findCityById(cityId);
        if (null != criCity) {
            return criCity.getNorviTixRegionId();
        } else {
            return 0;
        }
    }

    /**
     * Returns 2 when no city carries this region id.
     */
    public int getCityIdByRegionId(int regionId) {
        City criCity = findCityByRegionId(regionId);
        if (null != criCity) {
            return criCity.getCityId();
        } else {
            return 2;
        }
    }

    /**
     * Returns 0 when location is disabled, when there is no last fix, or when the fix lies outside
     * every region.
     */
    public int getCurrentRegionId() {
        int regionId = 0;
        if (DeviceIdProvider.isLocationEnabled(context)) {
            LocationHelper helper = LocationHelper.getInstance(context);
            Location curLoc = helper.getLastLocation();
            if (curLoc != null) {
                return getRegionIdAt(curLoc.getLongitude(), curLoc.getLatitude());
            }
        }
        return regionId;
    }

    /**
     * Uses the region id found at the last known location as the id passed to findCityById.
     * Returns null when location is off or there is no fix.
     */
    public City getCurrentCity() {
        if (DeviceIdProvider.isLocationEnabled(context)) {
            LocationHelper helper = LocationHelper.getInstance(context);
            Location curLoc = helper.getLastLocation();
            if (curLoc != null) {
                return findCityById(getRegionIdAt(curLoc.getLongitude(), curLoc.getLatitude()));
            }
        }
        return null;
    }

    /**
     * Based on the saved living city, not on the device location; returns null if that city or its
     * country is not found.
     */
    public Country getCurrentCountry() {
        City curCity = getLivingCity();
        if (null != curCity ) {
            return getCountryByCityId(curCity.getCityId());
        }
        return null;
    }

    public City getLivingCity() {
        return findCityById(getLivingCityId());
    }

    /**
     * Scans every country's cities in repository order and returns the first city whose region id
     * matches, or null when none does.
     */
    public City findCityByRegionId(int regionId) {
        // get cities of all countries
        List<Country> listCountries = CountryRepository.getInstance(this.context).getCityList(context, null).getCountries();
        for (Country country : listCountries) {
            List<City> listCities = country.getCities();
            for (City city : listCities) {
                if (city.getNorviTixRegionId() == regionId) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as findCityByRegionId, matching on city id; the repository is queried again on
     * each call.
     */
    public City findCityById(int cityId) {
        // get cities of all countries
        List<Country> listCountries = CountryRepository.getInstance(this.context).getCityList(context, null).getCountries();
        for (Country country : listCountries) {
            List<City> listCities = country.getCities();
            for (City city : listCities) {
                if (city.getCityId() == cityId) {
                    return city;
                }
            }
        }
        return null;
    }

    public Country getCountryByCityId(int cityId) {
        City city = findCityById(cityId);
        if (null != city) {
            return findCountryById(city.getCountryId());
        }
        return null;
    }

    /**
     * True only when both strings are non-empty, the point falls in a region, and that region id
     * equals a saved upload photo city id other than 0. Non-numeric strings make
     * Double.parseDouble throw NumberFormatException.
     */
    public boolean isUploadCity(String longitude, String latitude) {
        boolean isUploadCity = false;
        if (!StringUtils.isEmpty(longitude)
                && !StringUtils.isEmpty(latitude)) {
            int regionId = getRegionIdAt(Double.parseDouble(longitude), Double.parseDouble(latitude));
            int uploadCityId = getUploadPhotoCityId();
            if (uploadCityId != 0
                    && uploadCityId == regionId) {
                isUploadCity = true;
            }
        }
        return isUploadCity;
    }

    public CityManager(Context context) {
        // Keeps the application context so the singleton holds no activity. The regions are loaded
        // here, up front, rather than on first lookup.
        this.context = context.getApplicationContext();
        loadRegions(this.context);
    }


    /**
     * Synchronized on this instance. Areas are checked in file order, and the first one containing
     * the point wins. Its name goes through StringUtils.toInt with 0 as the fallback. Returns 0
     * when no area contains the point.
     */
    synchronized public int getRegionIdAt(double longitude, double latitude) {

        if (regionGroups==null) {
            loadRegions(context);
        }
        PolygonPoint pt = new PolygonPoint();

        pt.longitude = longitude;
        pt.latitude = latitude;
        for (RegionGroup rg : regionGroups) {
            for (Area ai : rg.areas) {
                if (isInsidePolygon(pt, ai.points))
                    return StringUtils.toInt(ai.name, 0);
            }
        }
        return 0;
    }

    public Country findCountryById(int countryId) {
        List<Country> listCountries = CountryRepository.getInstance(this.context).getCityList(context, null).getCountries();
        for (Country country : listCountries) {
            if (country.getCountryId() == countryId) {
                return country;
            }
        }
        return null;
    }



    /** @return 0 if not found*/
    public int findRegionId(Context context, double longitude, double latitude) {
        if (regionGroups==null) {
            loadRegions(context);
        }
        PolygonPoint pt = new PolygonPoint();

        pt.longitude = longitude;
        pt.latitude = latitude;

        int r = 0;
        for (RegionGroup rg : regionGroups) {
            for (Area ai : rg.areas) {
                if (isInsidePolygon(pt, ai.points)) {
                    return StringUtils.toInt(rg.key, 0);
                }
            }
        }

        return r;
    }

    /**
     * Returns null when no city has this id.
     */
    public String getCityName(int cityId, LanguageCode languageCode) {
        City currentCity = findCityById(cityId);
        String cityName = null;
        if( currentCity != null ) {
            cityName = currentCity.getCityName(languageCode);
        }
        return cityName;
    }

    private static final String PREF_NAME = "city_pref_key";
    private static final String KEY_LIVING_CITY_ID = "kLivingCityIdSelected";
    private static final String KEY_LIVING_CITY_NAME = "kLivingCityNameSelected";
    private static final String KEY_UPLOADPHOTO_CITY_ID ="kUploadPhotoCityIdSelected";
    private static final String KEY_UPLOADPHOTO_CITY_NAME ="kUploadPhotoCityNameSelected";

    /**
     * Stores the id as a string and commits synchronously before the background task starts,
     * because that task reads the living city back through getCurrentCountry.
     */
    public void saveLivingCity(int cityId, String cityName) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_LIVING_CITY_ID, String.valueOf(cityId));
        editor.putString(KEY_LIVING_CITY_NAME, cityName);
        editor.commit();

        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                Country liveCountry = CityManager.this.getCurrentCountry();
                if( liveCountry != null ) {
                    // Loads the stickers for the country of the living city off the main thread.
                    StickerFileLoader.getInstance().load(context, liveCountry);
                }
                return null;
            }
        }.execute();
    }

    public int getLivingCityId() {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // An unset preference falls back to defaultCityId (1); a stored value goes through
        // StringUtils.toInt with 0 as the fallback.
        return StringUtils.toInt(sp.getString(KEY_LIVING_CITY_ID, String.valueOf(defaultCityId)), 0);
    }

    private static final String KEY_CURRENT_CITY_ID = "kCurrentCityIdSelected";
    private static final String KEY_CURRENT_CITY_NAME = "kCurrentCityNameSelected";

    public void saveCurrentCity(String cityId, String cityName) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A null id clears both keys, so getCurrentCityId then returns null.
        if( cityId == null ) {
            editor.remove(KEY_CURRENT_CITY_ID);
            editor.remove(KEY_CURRENT_CITY_NAME);
        } else {
            editor.putString(KEY_CURRENT_CITY_ID, cityId);
            editor.putString(KEY_CURRENT_CITY_NAME, cityName);
        }
        editor.commit();
    }

    public String getCurrentCityId(){
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_CURRENT_CITY_ID, null);
    }

    public void saveUploadPhotoCity(int cityId, String cityName) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_UPLOADPHOTO_CITY_ID, String.valueOf(cityId));
        editor.putString(KEY_UPLOADPHOTO_CITY_NAME, cityName);
        editor.commit();
    }

    public int getUploadPhotoCityId() {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to "0", which isUploadCity treats as having no upload city.
        return StringUtils.toInt(sp.getString(KEY_UPLOADPHOTO_CITY_ID, "0"), 0);
    }

    public boolean isInSouthEastAsia(double latitude, double longitude) {
        int regionId = findRegionId(context, latitude, longitude);
        // True only for a non-zero region id equal to one of the four ids declared at the top of
        // the class.
        return regionId == 0 ? false : 
            (regionId == indonesiaCityId || regionId == singaporeCityId 
                || regionId == philippinesCityId || regionId == malaysiaCityId); 
    }

    public String getCurrencySign(int cityId) {
        // The sign comes from the country whose id equals the value passed in; formatGroupedNumber
        // passes its region code here.
        return findCountryById(cityId).getPrice().sign;
    }

    /**
     * Maps each listed Country2 constant to its numeric region code; any other value, including
     * null, gives 0.
     */
    public static int getRegionCode(Country2 country) {
        if (country == Country2.HK)
            return 1;
        if (country == Country2.CN)
            return 2;
        if (country == Country2.IN)
            return 3;
        if (country == Country2.ID)
            return 4;
        if (country == Country2.MY)
            return 5;
        if (country == Country2.PH)
            return 6;
        if (country == Country2.SG)
            return 7;
        if (country == Country2.TH)
            return 8;
        if (country == Country2.TW)
            return 10;
        return 0;
    }

    /**
     * Whole values print without decimals, and others use their default string form. So 12.0
     * becomes "12" and 12.5 becomes "12.5" before grouping.
     */
    public String formatPrice(int regionCode, double price) {
        String priceString;

        double d = price;
        long l = (long)d;
        if (d == l)
            priceString = String.format("%d", l);
        else
            priceString = String.format("%s", d);

        priceString = formatGroupedNumber(regionCode, priceString);

        return priceString;
    }

    public String formatGroupedNumber(int regionCode, String price) {
        String groupingSeparator = ",";
        String decimalSeparator = ".";

        // Region code 4 swaps the separators, using '.' for grouping and ',' for decimals.
        switch (regionCode) {
            case 4:
                groupingSeparator = ".";
                decimalSeparator = ",";
                break;
        }

        String mainString = price;
        String decimalString = "";

        // The split always looks for a period, because formatPrice produces period decimals in
        // every region.
        int index = price.lastIndexOf(".");
        if (index != -1) {
            mainString = price.substring(0, index);
            decimalString = price.substring(index+1, price.length());
        }

        try {     // if the mainString is a number
            Double.parseDouble(mainString);
            int stringLength = mainString.length();

            int count = 0;
            String tmpString = "";
            // Builds the integer part right to left, inserting a separator before every third
            // digit except at the front: "1234567" becomes "1,234,567".
            for (int i = stringLength-1; i >= 0; i--) {
                char c = mainString.charAt(i);
                tmpString = "" + c + tmpString;
                count++;

                if (count %3 == 0) {
                    if (i > 0)
                        tmpString = groupingSeparator + tmpString;
                }
            }
            mainString = tmpString;

            tmpString = "";
            // Region 4 shows no decimals when the fraction is empty. Other regions pad an empty
            // fraction with "00", so "1234" becomes "1,234.00", while under region 4 it becomes
            // "1.234".
            if (regionCode == 4) {
                if (StringUtils.isEmpty(decimalString))
                    tmpString = "";
                else
                    tmpString = decimalSeparator + decimalString;
            } else {
                if (StringUtils.isEmpty(decimalString))
                    tmpString = decimalSeparator + "00";
                else
                    tmpString = decimalSeparator + decimalString;
            }
            decimalString = tmpString;

            return getCurrencySign(regionCode) + mainString + decimalString;
        } catch (Exception e) {
            // When the integer part is not numeric, the original string is returned unformatted,
            // still prefixed with the currency sign.
            return getCurrencySign(regionCode) + price;
        }
    }


    /**
     * The listener is called only for a non-null result marked isMatch. A failure only logs the
     * response code and is not reported to the listener.
     */
    public void fetchMatchingCity(final OnMatchCityListener matchCityLister) {
        SnapApi.getInstance().getExploreCity(context,new ApiCallback<ExploreCity>() {
            @Override
            public void onSuccess(int resCode, int tag, byte[] rawData,ExploreCity result) {

                this.handleSuccess(resCode,tag,rawData,result);

            }


            @Override
            public void onFailure(int resCode, int tag, Exception exception,ExploreCity result) {
                this.handleFailure(resCode,tag,exception,result);
            }

            public void handleSuccess(int resCode, int tag, byte[] rawData,ExploreCity exploreCity) {
                if(null != exploreCity && exploreCity.isMatch && null != matchCityLister){
                    matchCityLister.onMatchCity(exploreCity);
                }
            }

            public void handleFailure(int resCode, int tag, Exception exception,ExploreCity result) {
                Log.d("citylog",resCode+"");
            }

        });
    }


}
