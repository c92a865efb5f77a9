/*
 * Parses a JSON object from a reader into a SimplePollResponse built from its
 * nextRequestWaitMillis field. Subclasses report the wait through getWaitMillis.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;

/** Response carrying the wait time before the next request. */
public abstract class PollResponse {
  public static SimplePollResponse parse(BufferedReader responseReader) throws IOException {
    try (JsonReader json = new JsonReader(responseReader)) {
      json.beginObject();
      while (json.hasNext()) {
        String name = json.nextName();
        // Returns at the first match, so fields after it are never read; try-with-resources closes
        // the reader on every path.
        if (name.equals("nextRequestWaitMillis")) {
          // The value may come as a JSON string or a number. A string such as "1500" goes through
          // Long.parseLong, which throws NumberFormatException for non-numeric text.
          if (json.peek() == JsonToken.STRING) {
            return new SimplePollResponse(Long.parseLong(json.nextString()));
          } else {
            return new SimplePollResponse(json.nextLong());
          }
        } else {
          json.skipValue();
        }
      }
    }
    // Reached when the object ends without the field; for example, {"other":1} skips "other" and
    // lands here.
    throw new IOException("Response is missing nextRequestWaitMillis field.");
  }

  /** Milliseconds to wait before the next request. */
  public abstract long getWaitMillis();
}
