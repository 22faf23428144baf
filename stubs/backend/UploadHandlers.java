// Stand-in for the backend that can't be had: endpoints for photo upload tasks and blobs.
package backend;

final class UploadHandlers {

    private UploadHandlers() {
    }

    static void register(LocalServer s) {
    }
}
