package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.CharCategory;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;

public final class UserScriptParser {

    public static final UserScriptParser INSTANCE;
    static {
        INSTANCE = new UserScriptParser();
    }

    public final String percentDecode(String str) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            char ch = str.charAt(i);
            if (ch != '%') {
                if (ch != '+') {
                    sb.append(ch);
                } else {
                    sb.append(' ');
                }
                i++;
            } else {
                List arrayList = new ArrayList();
                while (i < str.length() && str.charAt(i) == '%') {
                    int lowIndex = i + 2;
                    if (lowIndex >= str.length()) {
                        return str;
                    }
                    Integer highDigit = kotlin.text.CharsKt.digitToIntOrNull(str.charAt(i + 1), 16);
                    if (highDigit == null) {
                        return str;
                    }
                    int high = highDigit.intValue();
                    Integer lowDigit = kotlin.text.CharsKt.digitToIntOrNull(str.charAt(lowIndex), 16);
                    if (lowDigit == null) {
                        return str;
                    }
                    arrayList.add(Byte.valueOf((byte) (lowDigit.intValue() | (high << 4))));
                    i += 3;
                }
                sb.append(StringFunctionsKt.bytesToString(kotlin.collections.CollectionsKt.toByteArray(arrayList)));
            }
        }
        return sb.toString();
    }

    // Maps a @grant value to its permission bit.
    public final int grantFlag(String name) {
        switch (name) {
            case "GM.deleteValue":
                return 1048576;
            case "GM_addStyle":
                return 64;
            case "GM.getResourceUrl":
                return 67108864;
            case "GM_notification":
                return 262144;
            case "GM_addValueChangeListener":
                return 8192;
            case "GM_xmlhttpRequest":
                return 256;
            case "GM.setClipboard":
                return 1073741824;
            case "GM_getResourceURL":
                return 16;
            case "GM_unregisterMenuCommand":
                return 131072;
            case "GM.setValue":
                return 8388608;
            case "GM_addElement":
                return 128;
            case "GM_getResourceText":
                return 32;
            case "GM_listValues":
                return 4;
            case "GM.notification":
                return 134217728;
            case "GM.getValue":
                return 2097152;
            case "GM.xmlHttpRequest":
                return Integer.MIN_VALUE;
            case "GM_openInTab":
                return 32768;
            case "GM_deleteValue":
                return 8;
            case "GM.registerMenuCommand":
                return 536870912;
            case "GM_setValue":
                return 1;
            case "GM.addStyle":
                return 16777216;
            case "GM_download":
                return 2048;
            case "GM.openInTab":
                return 268435456;
            case "GM.info":
                return 524288;
            case "GM_info":
                return 4096;
            case "GM_getValue":
                return 2;
            case "GM_removeValueChangeListener":
                return 16384;
            case "GM.addElement":
                return 33554432;
            case "GM.listValues":
                return 4194304;
            case "GM_setClipboard":
                return 1024;
            case "GM_registerMenuCommand":
                return 65536;
            case "GM_log":
                return 512;
            default:
                break;
        }
        return 0;
    }

    public final UserScriptMetadata parseMetadata(String url, String source, String mode, String appName) {
        if (url == null || url.length() == 0) {
            return null;
        }
        UserScriptMetadata metadata = new UserScriptMetadata();
        String fileName = null;
        String host = null;
        if (source == null || source.length() == 0) {
            fileName = null;
            host = null;
        } else {
            int adjustedIndex = source.lastIndexOf('/') + 1;
            if (!(adjustedIndex == 0 || adjustedIndex == source.length())) {
                String subName = source.substring(adjustedIndex);
                fileName = percentDecode(kotlin.text.StringsKt.replace(subName, ".user.js", "", false));
            }
            int index = kotlin.text.StringsKt.indexOf(source, "://", 0, false);
            if (index != -1) {
                host = kotlin.text.StringsKt.substringBefore(source.substring(index + 3), '/', source.substring(index + 3));
            }
            metadata.setDownloadUrl(source);
        }
        String chosenDisplayName = null;
        String name = fileName;
        String namespace = host;
        boolean metaBlockOpen = false;
        for (String line : new Regex("\r\n|[\n\r\u0085\u2028\u2029]").split(url, 0)) {
            String trimmed = trimWhitespace(line);
            if (!metaBlockOpen) {
                metaBlockOpen = kotlin.text.StringsKt.startsWith(trimmed, "// ==UserScript==", false);
            } else if (kotlin.text.StringsKt.startsWith(trimmed, "// ==/UserScript==", false)) {
                if (name == null || namespace == null) {
                    return null;
                }
                metadata.setName(name);
                if (chosenDisplayName == null) {
                    chosenDisplayName = name;
                }
                metadata.setDisplayName(chosenDisplayName);
                metadata.setNamespace(namespace);
                return metadata;
            } else if (!kotlin.text.StringsKt.startsWith(trimmed, "//", false)) {
                continue;
            } else {
                String removeType = trimmed.substring("//".length());
                String before = "";
                int start = 0;
                int length = removeType.length();
                while (true) {
                    if (start >= length) {
                        removeType = "";
                        break;
                    } else if (!isWhitespace(removeType.charAt(start))) {
                        removeType = removeType.substring(start);
                        break;
                    } else {
                        start++;
                    }
                }
                if (kotlin.text.StringsKt.startsWith(removeType, '@', false)) {
                    String val = removeType.substring(1);
                    int keyLength = val.length();
                    for (int keyEnd = 0; keyEnd < keyLength; keyEnd++) {
                        if (UserScriptParser.INSTANCE.isWhitespace(val.charAt(keyEnd))) {
                            val = val.substring(0, keyEnd);
                            break;
                        }
                    }
                    if (Intrinsics.areEqual(val, "unwrap")) {
                        metadata.setFlags(metadata.getFlags() | 1);
                    } else if (Intrinsics.areEqual(val, "noframes")) {
                        metadata.setFlags(metadata.getFlags() | 2);
                    } else {
                        String value = removeType.substring(val.length() + 1);
                        int valueStart = 0;
                        int valueLength = value.length();
                        while (true) {
                            if (valueStart >= valueLength) {
                                break;
                            } else if (!isWhitespace(value.charAt(valueStart))) {
                                before = value.substring(valueStart);
                                break;
                            } else {
                                valueStart++;
                            }
                        }
                        String trimmedValue = trimWhitespace(before);
                        if (trimmedValue.length() == 0) {
                            continue;
                        }
                        switch (val) {
                            case "exclude":
                                if (!metadata.getExcludes().contains(trimmedValue)) {
                                    metadata.getExcludes().add(trimmedValue);
                                }
                                break;
                            case "downloadURL":
                                metadata.setDownloadUrl(trimmedValue);
                                break;
                            case "run-at": {
                                int runAt;
                                switch (trimmedValue) {
                                    case "document-end":
                                        runAt = 2;
                                        break;
                                    case "document-start":
                                        runAt = 1;
                                        break;
                                    case "context-menu":
                                        runAt = 8;
                                        break;
                                    case "document-body":
                                        runAt = 2;
                                        break;
                                    default:
                                        runAt = 4;
                                        break;
                                }
                                metadata.setRunAt(runAt);
                                break;
                            }
                            case "supportURL":
                                metadata.setSupportUrl(trimmedValue);
                                break;
                            case "exclude-match":
                                if (!metadata.getExcludeMatches().contains(trimmedValue)) {
                                    metadata.getExcludeMatches().add(trimmedValue);
                                }
                                break;
                            case "resource": {
                                kotlin.text.MatchResult match = new Regex("(\\S+)\\s+(.*)").matchEntire(trimmedValue);
                                if (match != null) {
                                    String resolved = app.bookmarks2.UrlUtils.INSTANCE.resolveUrl(match.getGroupValues().get(2), source);
                                    if (resolved != null) {
                                        metadata.getResources().put(match.getGroupValues().get(1), resolved);
                                    }
                                }
                                break;
                            }
                            case "icon":
                                metadata.setIcon(trimmedValue);
                                break;
                            case "name":
                                name = trimmedValue;
                                break;
                            case "grant":
                                metadata.setGrants(grantFlag(trimmedValue) | metadata.getGrants());
                                break;
                            case "match":
                                if (!metadata.getMatches().contains(trimmedValue)) {
                                    metadata.getMatches().add(trimmedValue);
                                }
                                break;
                            case "version":
                                metadata.setVersion(trimmedValue);
                                break;
                            case "require": {
                                String resolved = app.bookmarks2.UrlUtils.INSTANCE.resolveUrl(trimmedValue, source);
                                if (resolved != null) {
                                    metadata.getRequires().add(resolved);
                                }
                                break;
                            }
                            case "namespace":
                                namespace = trimmedValue;
                                break;
                            case "homepageURL":
                                metadata.setHomepageUrl(trimmedValue);
                                break;
                            case "include":
                                if (!metadata.getIncludes().contains(trimmedValue)) {
                                    metadata.getIncludes().add(trimmedValue);
                                }
                                break;
                            default: {
                                // localized names look like "@name:<mode>..."
                                String prefix = "name:" + mode;
                                if (kotlin.text.StringsKt.startsWith(val, prefix, false) && (chosenDisplayName == null || val.length() == prefix.length()
                                        || kotlin.text.StringsKt.endsWith(val, appName, false))) {
                                    chosenDisplayName = trimmedValue;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public final boolean isWhitespace(char ch) {
        if (kotlin.text.StringsKt.contains(" \t\n\u000b\f\r\u200b", ch, false) || kotlin.text.CharsKt.getCategory(ch) == CharCategory.SPACE_SEPARATOR) {
            return true;
        }
        return false;
    }

    public final String trimWhitespace(String str) {
        int end = str.length() - 1;
        int start = 0;
        int trimmingEnd = 0;
        while (start <= end) {
            boolean isSpace = Intrinsics.compare(str.charAt(trimmingEnd == 0 ? start : end), 32) <= 0;
            if (trimmingEnd == 0) {
                if (!isSpace) {
                    trimmingEnd = 1;
                } else {
                    start++;
                }
            } else if (isSpace) {
                end--;
            } else {
                break;
            }
        }
        return str.subSequence(start, end + 1).toString();
    }
}
