// Stand-in for the backend that can't be had: endpoints for explore, keyword tips, filters, search results, nearby, new restaurants.
package backend;

final class SearchHandlers {

    private SearchHandlers() {
    }

    static void register(LocalServer s) {
    }
}
