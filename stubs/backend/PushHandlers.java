// Stand-in for the backend that can't be had: endpoints for push device tokens.
package backend;

final class PushHandlers {

    private PushHandlers() {
    }

    static void register(LocalServer s) {
    }
}
