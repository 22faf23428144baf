/*
 * Defines a fixed set of eight proxy modes as shared singleton instances, each built with an int
 * value and a name passed to the superclass constructor. fromValue maps an int back to its
 * instance, and the overridden a(int) routes through it, so each value in 0..7 always resolves to
 * the same object.
 */
package unnamed;

import com.google.a.e;

public final class ProxyMode extends e {
    public static final ProxyMode BYPASS = new ProxyMode(0, "BYPASS");
    public static final ProxyMode HTTP = new ProxyMode(1, "HTTP");
    public static final ProxyMode WSP_TCP_1 = new ProxyMode(2, "WSP_TCP_1");
    public static final ProxyMode WSP_TCP_3 = new ProxyMode(3, "WSP_TCP_3");
    public static final ProxyMode WSP_TCP_5 = new ProxyMode(4, "WSP_TCP_5");
    public static final ProxyMode WSP_UDP_1 = new ProxyMode(5, "WSP_UDP_1");
    public static final ProxyMode WSP_UDP_3 = new ProxyMode(6, "WSP_UDP_3");
    public static final ProxyMode WSP_UDP_5 = new ProxyMode(7, "WSP_UDP_5");
    private static ProxyMode[] VALUES = {BYPASS, HTTP, WSP_TCP_1, WSP_TCP_3, WSP_TCP_5, WSP_UDP_1, WSP_UDP_3, WSP_UDP_5};

    private ProxyMode(int value, String identifier) {
        super(value, identifier);
    }

    /**
     * Returns the shared instance whose value equals index; for example, 5 gives WSP_UDP_1. Any
     * number outside 0..7 throws IllegalArgumentException with that number as its message.
     */
    public static ProxyMode fromValue(int index) {
        switch (index) {
            case 0:
                return BYPASS;
            case 1:
                return HTTP;
            case 2:
                return WSP_TCP_1;
            case 3:
                return WSP_TCP_3;
            case 4:
                return WSP_TCP_5;
            case 5:
                return WSP_UDP_1;
            case 6:
                return WSP_UDP_3;
            case 7:
                return WSP_UDP_5;
            default:
                throw new IllegalArgumentException(Integer.toString(index));
        }
    }

    @Override
    public final e a(int i) {
        return fromValue(i);
    }
}
