/*
 * Plain holder with public, mutable fields; nothing in it checks or fills them.
 */
package unnamed;

/**
 * A signed-in platform user's profile: platform user id, access token, display name, gender and
 * avatar URL.
 */
public class FriendRecord {
    public String snsId;
    public String token;
    public String name;
    public String gender;
    public String figureUrl;
}
