package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Base interface for serializers.
 *
 */
public interface Serializer {

    /**
     * Serializes the value and writes the result to the writer.
     *
     */
    void write(Object value, Writer writer) throws IOException;

    /**
     * Serializes the value to a string.
     */
    String toText(Object value);
}
