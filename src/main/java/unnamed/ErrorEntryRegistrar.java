package unnamed;

/**
 * An error entry that adds itself directly to a collection.
 */
public class ErrorEntryRegistrar extends ErrorEntry implements ErrorRegistrable {
  @Override
  public void addToCollection(ErrorCollection collection, String key) {
    // The key is ignored. Each call adds this entry again, so duplicates are possible.
    collection.add(this);
  }
}
