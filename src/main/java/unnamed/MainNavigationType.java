/*
 * Six constants with no data of their own.
 */
package unnamed;

/**
 * The kind of screen a navigation drawer row opens.
 */
public enum MainNavigationType {
    Home, Explore, UploadPhoto, FindUsers, Profile, Settings
}
