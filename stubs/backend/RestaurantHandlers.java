// Stand-in for the backend that can't be had: endpoints for restaurant page, map, photos, reviews.
package backend;

final class RestaurantHandlers {

    private RestaurantHandlers() {
    }

    static void register(LocalServer s) {
    }
}
