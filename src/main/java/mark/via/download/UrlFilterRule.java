/*
 * Holds a pattern with optional include and exclude string arrays. The convenience constructors
 * wrap a single string in a one-element array, pass null through as null, and all delegate to the
 * array constructor. The arrays are stored and returned as given, without copying.
 */
package mark.via.download;

public class UrlFilterRule {
    public String pattern;

    public String[] includes;

    public String[] excludes;

    public UrlFilterRule(String pattern) {
        this(pattern, (String[]) null, (String[]) null);
    }

    public UrlFilterRule(String pattern, String includes, String excludes) {
        this(pattern, includes == null ? null : new String[] {includes},
                excludes == null ? null : new String[] {excludes});
    }

    public UrlFilterRule(String pattern, String include, String[] excludes) {
        this(pattern, include == null ? null : new String[] {include}, excludes);
    }

    public UrlFilterRule(String pattern, String[] includes, String[] excludes) {
        this.pattern = pattern;
        this.includes = includes;
        this.excludes = excludes;
    }

    public String[] getIncludes() {
        return includes;
    }

    public String[] getExcludes() {
        return excludes;
    }

    public String getPattern() {
        return pattern;
    }
}
