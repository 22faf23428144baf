/*
 * Implemented by types that add themselves to an ErrorCollection.
 */
package unnamed;

/**
 * Something that files itself into an ErrorCollection under a key.
 */
public interface ErrorRegistrable {
    void addToCollection(ErrorCollection collection, String key);
}
