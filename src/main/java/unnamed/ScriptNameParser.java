/*
 * Extracts a display name from a script's source. It takes the text after a name or title key in a
 * leading block comment, or the @name value from a user script header, or else the first 128
 * characters joined onto one line. Null or blank input gives an empty string.
 */
package unnamed;

import logging.Logger;
import java.util.Scanner;

/**
 * Utility class for scripts
 */
public abstract class ScriptNameParser {

    /**
     * Parse user script name from script string.
     */
    public static String parseName(String script) {
        if (null == script) {
            return "";
        }
        script = script.trim();
        if (script.isEmpty()) {
            return "";
        }

        // Only input that starts with a block comment takes this branch, and the search stays
        // inside that first comment when it has a closing marker.
        boolean startsWithComment = script.startsWith("/*");

        // Special case: parse jsdoc comment
        if (startsWithComment) {
            int commentEnd = script.indexOf("*/");
            if (commentEnd > 0) {
                script = script.substring(0, commentEnd + 2);
            }

            // Find name start index
            String[] needles = {"name:", "title:", "name ", "title "};
            int nameStart = -1;

            // Keys are tried in order and the loop stops at the first hit, so "name:" wins over
            // "title:" and the colon forms win over the space forms.
            for (int j = 0; nameStart < 0 && j < 4; j++) {
                nameStart = script.indexOf(needles[j]);
                if (nameStart >= 0) {
                    nameStart += needles[j].length();
                }
            }

            // Skip leading /*
            nameStart = Math.max(2, nameStart);

            // Detect end of name
            int nameEnd = script.indexOf("\n", nameStart);
            if (nameEnd < 0) {
                nameEnd = commentEnd > 0 ? script.length() - 2 : script.length();
            }

            return script.substring(nameStart, nameEnd).trim();

        } else {
            // Parse user script comment
            try (var scanner = new Scanner(script)) {
                boolean detected = false;

                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine().trim();

                    // Skip empty line
                    if (line.isEmpty()) continue;

                    // Line is not start with comment
                    if (!line.startsWith("//")) break;

                    // Start of user script
                    if ("// ==UserScript==".equals(line)) {
                        detected = true;
                        continue;
                    }

                    // Parsing for name
                    if (detected) {
                        int index = line.indexOf("@name");
                        // index is never 0 here, because every line that reaches this point starts
                        // with "//". A letter after the key means a longer key such as @namespace.
                        if (index > 0 && (line.length() == index + 5 || !Character.isLetter(line.charAt(index + 5)))) {
                            return line.substring(index + 5).trim();
                        }
                    }

                    // End of user script
                    if ("// ==/UserScript==".equals(line)) {
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.warn(e);
            }

            // Just get the begin of script as name
            int maxSize = 128;
            if (script.length() > maxSize) {
                script = script.substring(0, maxSize);
            }

            return script.replace("\n", " ").trim();
        }
    }
}
