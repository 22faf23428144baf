// Stand-in for the backend that can't be had: endpoints for profiles, follows, activities, find users.
package backend;

final class PeopleHandlers {

    private PeopleHandlers() {
    }

    static void register(LocalServer s) {
    }
}
