/*
 * Builds a user agent string of space-separated name/version tokens. The tokens from the injected
 * library set are joined once in the constructor, and each getUserAgent call appends tokens for
 * whatever the exemption registry holds at that moment, so changes to the registry show up without
 * rebuilding the provider.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

public class UserAgentProvider implements UserAgentSource {

    public final String baseAgent;
    public final ExemptionRegistry platformInfo;

    public UserAgentProvider(Set<LibraryInfo> extensions, ExemptionRegistry platformInfo) {
        this.baseAgent = buildUserAgent(extensions);
        this.platformInfo = platformInfo;
    }

    /**
     * Tokens follow the set's iteration order, and an empty set gives an empty string. For
     * example, libraries a 1.0 and b 2 give "a/1.0 b/2".
     */
    public static String buildUserAgent(Set<LibraryInfo> primaryComponents) {
        StringBuilder prefix = new StringBuilder();
        Iterator<LibraryInfo> it = primaryComponents.iterator();
        // Join primary components
        while (it.hasNext()) {
            LibraryInfo component = it.next();
            prefix.append(component.getName())
                    .append('/')
                    .append(component.getVersion());
            if (it.hasNext()) prefix.append(' ');
        }
        return prefix.toString();
    }

    @Override
    public String getUserAgent() {
        return platformInfo.getExemptions().isEmpty() ?
                baseAgent : baseAgent + " " + buildUserAgent(platformInfo.getExemptions());
    }

    public static ComponentSpec component() {
        return ComponentSpec.builder(UserAgentSource.class)
                .add(ComponentDependency.setOf(LibraryInfo.class))
                .factory(container -> new UserAgentProvider(container.getAll(LibraryInfo.class), ExemptionRegistry.getInstance()))
                .build();
    }
}
