package unnamed;

/**
 * Local broadcast actions; the action string is the constant's name.
 */
public enum BroadcastAction {
    // The signed-in user's info was fetched and stored in UserSession.
    GetInfo
}
