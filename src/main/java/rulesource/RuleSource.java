package rulesource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import adblock.model.TextItem;
import b5.DomainUtil;

/**
 * The user's own rules, kept as text in the file at path, one rule a line.
 */
public class RuleSource implements filter.RuleSource {
    public final String path;

    public RuleSource(String path) {
        this.path = path;
    }

    @Override
    public List<TextItem> getRules() {
        return DomainUtil.loadRules(path);
    }

    /**
     * The whole text of the file; empty when there is none.
     */
    @Override
    public String getVersion() {
        String text = readText();
        return text == null ? "" : text;
    }

    /**
     * The whole text of the file; empty when there is none, null when reading it failed.
     */
    private String readText() {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the lines equal to text and returns its rule, or null when text is no rule.
     */
    @Override
    public TextItem getCustomRule(String text) {
        TextItem rule = DomainUtil.parseRule(text);
        if (rule == null) {
            return null;
        }
        List<String> lines = readLines();
        if (lines == null) {
            return null;
        }
        if (lines.removeIf(line -> line.trim().equals(text.trim()))) {
            write(String.join("\n", lines));
        }
        return rule;
    }

    /**
     * Appends text as a line unless the file has it, and returns its rule, or null when text is
     * no rule.
     */
    @Override
    public TextItem getBaseRule(String text) {
        TextItem rule = DomainUtil.parseRule(text);
        if (rule == null) {
            return null;
        }
        List<String> lines = readLines();
        if (lines == null) {
            return null;
        }
        if (!lines.contains(text.trim())) {
            lines.add(text.trim());
            write(String.join("\n", lines));
        }
        return rule;
    }

    @Override
    public String getBasePath() {
        return path;
    }

    /**
     * The rule of text when the file holds it as a line, else null.
     */
    @Override
    public TextItem getRule(String text) {
        List<String> lines = text == null ? null : readLines();
        if (lines == null || !lines.contains(text.trim())) {
            return null;
        }
        return DomainUtil.parseRule(text);
    }

    /**
     * Replaces the file's text with text; true when that changed it.
     */
    @Override
    public boolean hasRule(String text) {
        if (text == null || text.equals(getVersion())) {
            return false;
        }
        return write(text);
    }

    /**
     * The file's non-empty lines, trimmed; null when reading it failed.
     */
    public final List<String> readLines() {
        String text = readText();
        if (text == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    public final boolean write(String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
