// Stand-in for the backend that can't be had: endpoints for settings, bio, switches, living city, blocked users, contact us.
package backend;

final class SettingHandlers {

    private SettingHandlers() {
    }

    static void register(LocalServer s) {
    }
}
