/*
 * Holds the WebView proxy options (enabled flag, proxy URL, reverse-bypass flag and a set of
 * bypass rules) and persists them to a plain text file of key=value lines. load reads the file
 * line by line through parseLine and a switch on the key. save writes one line per field and one
 * per bypass rule through writeLine. savedHash records hashCode() after each load or successful
 * save, and isDirty and save compare it with the current hash to detect unsaved changes. equals
 * and hashCode cover the same four fields, so every persisted value takes part in that check.
 */
package app.proxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import logging.Logger;

import androidx.core.util.Pair;

import app.util.FileUtils;
import app.util.ObjectUtils;

public class ProxySettings {

    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_PROXY_URL = "proxyUrl";
    /**
     * Files written earlier depend on these exact key strings, so renaming any of them makes load
     * ignore the matching lines.
     */
    private static final String KEY_REVERSE_BYPASS = "reverseBypassRules";
    private static final String KEY_BYPASS_RULE = "bypassRule";

    public final String filePath;

    public boolean enabled;
    public String proxyUrl;

    public boolean reverseBypass;
    public Set<String> bypassRules;

    /**
     * Set to hashCode() after load and after a successful save; isDirty is true whenever the
     * current fields hash differently.
     */
    public int savedHash;

    public ProxySettings(String filePath) {
        this.filePath = filePath;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public boolean hasProxyUrl() {
        return (proxyUrl != null && !proxyUrl.isEmpty());
    }

    public boolean isDirty() {
        return (savedHash != hashCode());
    }

    public boolean isReverseBypass() {
        return reverseBypass;
    }

    public void setReverseBypass(boolean reverseBypass) {
        this.reverseBypass = reverseBypass;
    }

    public Set<String> getBypassRules() {
        return bypassRules;
    }

    /**
     * Null and empty rules are ignored and the set is created on first use, so getBypassRules
     * returns null until a rule is added; duplicates collapse in the HashSet.
     */
    public void addBypassRule(String rule) {
        if (rule != null && !rule.isEmpty()) {
            if (bypassRules == null) {
                bypassRules = new HashSet<>();
            }
            bypassRules.add(rule);
        }
    }

    public void removeBypassRule(String rule) {
        if (bypassRules != null && !rule.isEmpty()) {
            bypassRules.remove(rule);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProxySettings that = (ProxySettings) o;

        return (enabled == that.enabled
                && reverseBypass == that.reverseBypass
                && ObjectUtils.equalsSafe(proxyUrl, that.proxyUrl)
                && ObjectUtils.equalsSafe(bypassRules, that.bypassRules));
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(enabled, reverseBypass, proxyUrl, bypassRules);
    }

    public void load() {
        String line;
        Pair kv;

        // A missing path or file returns before the try, so the fields and savedHash are left as
        // they were.
        if (filePath == null || filePath.isEmpty())
            return;

        File file = new File(filePath);

        if (!file.isFile())
            return;

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            while ((line = reader.readLine()) != null) {
                // Only the whole line is trimmed; spaces around '=' stay in the key or value, so a
                // key written as "enabled " falls through the switch unmatched.
                line = line.trim();
                if (line.isEmpty())
                    continue;

                kv = parseLine(line);

                // Unknown keys are skipped. A key with no '=' gives a null value, which sets
                // enabled or reverseBypass to false, clears proxyUrl, and is dropped by
                // addBypassRule.
                switch ((String) kv.first) {
                    case KEY_ENABLED:
                        enabled = "1".equals(kv.second);
                        break;

                    case KEY_PROXY_URL:
                        proxyUrl = (String) kv.second;
                        break;

                    case KEY_REVERSE_BYPASS:
                        reverseBypass = "1".equals(kv.second);
                        break;

                    case KEY_BYPASS_RULE:
                        addBypassRule((String) kv.second);
                        break;
                }
            }

        } catch (IOException e) {
            Logger.error(e);

        } finally {
            // In finally, so even after a read error the partly loaded state counts as saved and
            // isDirty reports false.
            savedHash = hashCode();
        }
    }

    public void save() {
        // Skips writing when nothing changed since the last load or successful save.
        if (savedHash == hashCode())
            return;

        if (filePath == null || filePath.isEmpty())
            return;

        File file = new File(filePath);

        // A directory at the path is deleted first, and a parent that is a plain file is deleted
        // before mkdirs; any failed step returns without writing.
        if (file.isDirectory() && !FileUtils.deleteRecursively(file))
            return;

        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && ((parent.isFile() && !parent.delete())
                    || (!parent.exists() && !parent.mkdirs())))
                return;
        }

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writeLine(writer, KEY_ENABLED, (enabled ? "1" : "0"));
            writeLine(writer, KEY_PROXY_URL, proxyUrl);
            writeLine(writer, KEY_REVERSE_BYPASS, (reverseBypass ? "1" : "0"));

            if (bypassRules != null) {
                for (String rule : bypassRules) {
                    writeLine(writer, KEY_BYPASS_RULE, rule);
                }
            }

            writer.flush();
            // Updated only after the flush succeeds, so a failed write leaves the object dirty.
            savedHash = hashCode();

        } catch (IOException e) {
            Logger.error(e);
        }
    }

    /**
     * A null value writes the bare key, which parseLine reads back as a null value; for example, a
     * null proxyUrl becomes the line "proxyUrl" and loads as null again.
     */
    public static void writeLine(Writer writer, String key, String value) throws IOException {
        if (key == null) return;
        writer.write(key);
        if (value != null) {
            writer.write('=');
            writer.write(value);
        }
        writer.write("\n");
    }

    public static Pair parseLine(String line) {
        String key, value;
        // Splits at the first '=', so values may contain '='; for example, "bypassRule=a=b" gives
        // key "bypassRule" and value "a=b".
        int idx = line.indexOf('=');
        if (idx < 0) {
            key = line;
            value = null;
        } else {
            key = line.substring(0, idx);
            value = line.substring(idx + 1);
        }
        return new Pair(key, value);
    }
}
