/*
 * Builds keys by writing the arguments as a bracketed, comma-separated list and passing that text
 * to KeyEncoder. Strings are quoted and booleans appear as true or false. For example, buildKey(u,
 * true) encodes "[" + quote(u) + ",true]".
 */
package unnamed;

public final class KeyBuilder {
    public static final KeyBuilder INSTANCE = new KeyBuilder();

    public final String buildKey(String user, boolean includePort) {
        return KeyEncoder.INSTANCE.encodeKey("[" + StringQuoter.INSTANCE.quote(user) + "," + includePort + "]");
    }

    public final String buildCompositeKey(String credentials, String scheme, String host, boolean uilToken, boolean userAgentToken) {
        return KeyEncoder.INSTANCE.encodeCompositeKey("[" + StringQuoter.INSTANCE.quote(credentials) + "," + StringQuoter.INSTANCE.quote(scheme) + "," + StringQuoter.INSTANCE.quote(host) + "," + uilToken + "," + userAgentToken + "]");
    }
}
