// Stand-in for the backend that can't be had: endpoints for photo viewer, likes, bookmarks, ratings, comments, reports.
package backend;

final class PhotoHandlers {

    private PhotoHandlers() {
    }

    static void register(LocalServer s) {
    }
}
