/*
 * Models a delay in milliseconds before the next request. It is built either directly with
 * fromMillis or by parse, which reads the delay from a JSON object's nextRequestWaitMillis field.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.Reader;

/**
 * Holds how long to wait before the next request, as read from a JSON response.
 */
public abstract class NextRequestWait {

    /**
     * How long in millis to wait before the next request is made.
     */
    public abstract long getNextRequestWaitMillis();


    public static NextRequestWait fromMillis(long nextRequestWaitMillis) {
        // The concrete holder is FixedNextRequestWait; parse also ends here with the value it
        // read.
        return new FixedNextRequestWait(nextRequestWaitMillis);
    }


    /**
     * Parses the wait value (in milliseconds) out of a JSON response.
     *
     * @param reader reader over the JSON response
     * @return {@code NextRequestWait} object generated from the response's wait value
     */
    @NonNull
    public static NextRequestWait parse(@NonNull Reader reader) throws IOException {
        final var jsonReader = new JsonReader(reader);

        try {
            jsonReader.beginObject();
            // Only top-level fields are scanned, and other fields are skipped whole. The first
            // matching field returns at once, so later fields are never read: for
            // {"a":[1],"nextRequestWaitMillis":"500"} the array is skipped and the string "500"
            // becomes 500.
            while (jsonReader.hasNext()) {
                var writerFragment = jsonReader.nextName();
                if (writerFragment.equals("nextRequestWaitMillis")) {
                    if (jsonReader.peek() == JsonToken.STRING) {
                        // The value may be sent as a string
                        return fromMillis(Long.parseLong(jsonReader.nextString()));
                    } else {
                        return fromMillis(jsonReader.nextLong());
                    }
                } else {
                    jsonReader.skipValue();
                }
            }
            // Reached only when the object ends without the field.
            throw new IOException("Response is missing nextRequestWaitMillis field.");
        } finally {
            // Closing the JsonReader also closes the supplied Reader, on success and on error
            // alike.
            jsonReader.close();
        }
    }
}
