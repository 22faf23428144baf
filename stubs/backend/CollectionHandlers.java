// Stand-in for the backend that can't be had: endpoints for bookmarks, topics, editor's picks, offers.
package backend;

final class CollectionHandlers {

    private CollectionHandlers() {
    }

    static void register(LocalServer s) {
    }
}
