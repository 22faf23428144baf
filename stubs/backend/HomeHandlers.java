// Stand-in for the backend that can't be had: endpoints for main screen, home browse and newsfeed, deep links.
package backend;

final class HomeHandlers {

    private HomeHandlers() {
    }

    static void register(LocalServer s) {
    }
}
