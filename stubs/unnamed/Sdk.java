// Stand-in for the Mato acceleration SDK (can't be had here): the SDK's version and the callback handed to AppEnvironment.create.
package unnamed;

public final class Sdk {
    public interface Callback {
    }

    public static String getVersion() {
        return "0";
    }
}
