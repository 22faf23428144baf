// Stand-in for the backend that can't be had: endpoints for email login and register, SNS sign-in and sign-up, password reset.
package backend;

final class AccountHandlers {

    private AccountHandlers() {
    }

    static void register(LocalServer s) {
    }
}
