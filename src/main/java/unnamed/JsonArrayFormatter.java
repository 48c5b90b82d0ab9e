/*
 * Builds JSON array text from two quoted strings, a number and an optional quoted extra string,
 * then passes it to JsonWriter.writeArray; formatString passes one quoted value to writeValue
 * instead. All quoting goes through ScriptBuilder.quote.
 */
package unnamed;

public final class JsonArrayFormatter
{
    public static final JsonArrayFormatter INSTANCE;
    
    static {
        INSTANCE = new JsonArrayFormatter();
    }
    
    public final String format(final String first, final String second, final long value) {
        return this.formatWithExtra(first, second, value, null);
    }
    
    public final String formatString(final String value) {
        final JsonWriter writer = JsonWriter.INSTANCE;
        String quoted;
        // A null value, or a null result from quote, becomes the literal text null rather than a
        // quoted string.
        if (value == null || (quoted = ScriptBuilder.INSTANCE.quote(value)) == null) {
            quoted = "null";
        }
        return writer.writeValue(quoted);
    }
    
    public final String formatWithExtra(final String first, final String second, final long value, final String extra) {
        String s3;
        // The leading comma lets the extra join as a fourth element; when extra is null the suffix
        // is empty, so "a", "b", 5 yields the quoted a, the quoted b and 5 as a three-element
        // array.
        if (extra != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append(",");
            sb.append(ScriptBuilder.INSTANCE.quote(extra));
            s3 = sb.toString();
        }
        else {
            s3 = null;
        }
        if (s3 == null) {
            s3 = "";
        }
        final JsonWriter writer = JsonWriter.INSTANCE;
        final StringBuilder sb2 = new StringBuilder();
        sb2.append("[");
        final ScriptBuilder builder = ScriptBuilder.INSTANCE;
        sb2.append(builder.quote(first));
        sb2.append(",");
        sb2.append(builder.quote(second));
        sb2.append(",");
        sb2.append(value);
        sb2.append(s3);
        sb2.append("]");
        return writer.writeArray(sb2.toString());
    }
}
