package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * CrashRecord represents a crash which has been thrown
 */
public class CrashRecord extends BaseRecord implements ErrorRegistrable {
  public CrashRecord() {
    //set the info in constructor
    setTimestamp(System.currentTimeMillis());
    setType(RecordType.LEGIT);
  }
  
  public CrashRecord(Throwable throwable) {
    this();
    // A null throwable leaves the stack trace null.
    setStackTrace(getStackTraceString(throwable));

  }

  /**
   * Get the stack trace from an exception as a String.
   *
   * @param throwable
   *          to be examined.
   *
   * @return Stack trace as a string, or null if throwable is null.
   */
  private String getStackTraceString(Throwable throwable) {
    if (throwable == null) {
      return null;
    }
    String stackTraceString = null;
    try {
      Writer info = new StringWriter();
      PrintWriter printWriter = new PrintWriter(info);
      throwable.printStackTrace(printWriter);
      // Print all cause
      Throwable cause = throwable.getCause();
      // printStackTrace already prints "Caused by" sections. Each cause is also printed again as
      // its own full trace.
      while (cause != null) {
        cause.printStackTrace(printWriter);
        cause = cause.getCause();
      }
      stackTraceString = info.toString();
      printWriter.close();
      info.close();
    } catch (Exception e) {
      // On failure the method returns null.
      e.printStackTrace();
    }
    return stackTraceString;
  }

  @Override
  public void addToCollection(ErrorCollection collection, String key) {
    // Requires a non-null key. The first entry with an equal key receives the record, and a
    // missing entry is created on first use.
    ErrorEntry entry = null;
    //check if this type has been added
    if (collection.size() > 0) {
      for (ErrorEntry iter : collection.getEntries()) {
        if (key.equals(iter.getKey())) {
          entry = iter;
          break;
        }
      }
    }

    //if not, create an entry for the key and add it to the collection
    if (entry == null) {
      entry = new ErrorEntry();
      entry.setKey(key);
      collection.add(entry);
    }
    
    //add this record to the entry
    entry.addRecord(this);
    
  }
}
