// Stand-in for the Mato acceleration SDK (can't be had here): the active network: its generation (0 none, 1 Wi-Fi, 2 to 4 mobile 2G to 4G) and type name.
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkType {
    private static final String[] NAMES = {"none", "wifi", "2g", "3g", "4g"};
    private final int generation;
    private final String type;

    private NetworkType(int generation, String type) {
        this.generation = generation;
        this.type = type;
    }

    public static NetworkType detect(Context context) {
        NetworkInfo info = DeviceInfoUtils.getConnectivityManager(context).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return new NetworkType(0, "none");
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return new NetworkType(1, info.getTypeName());
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return new NetworkType(2, info.getTypeName());
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return new NetworkType(4, info.getTypeName());
            default:
                return new NetworkType(3, info.getTypeName());
        }
    }

    public int getGeneration() {
        return generation;
    }

    public String getGenerationName() {
        return NAMES[generation];
    }

    public String getType() {
        return type;
    }

    // 2G is too slow to count on.
    public boolean isReliable() {
        return generation == 1 || generation >= 3;
    }

    public boolean matches(NetworkType other) {
        return other != null && other.generation == generation && other.type.equals(type);
    }
}
