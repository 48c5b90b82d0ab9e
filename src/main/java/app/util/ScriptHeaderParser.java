/*
 * Pulls a display name out of user script source. Text opening with a block comment is searched
 * for a name or title keyword inside that first comment. Other text is scanned line by line for an
 * @name entry inside a // ==UserScript== header. When that scan finds nothing, the first 128
 * characters, flattened to one line, serve as the name.
 */
package app.util;

import java.util.Scanner;

import logging.Logger;

/**
 * 脚本头解析器
 */
public abstract class ScriptHeaderParser {

    /**
     * 从脚本内容中提取脚本名称
     * 
     * 支持两种格式：
     * 1. 以 /* 开头的注释块，取 name / title 后的内容
     * 2. // ==UserScript== 格式，取 @name 后的内容
     * 
     * @param content 脚本内容
     * @return 提取的脚本名称；内容为空时返回空串；第二种格式无法提取时返回前128字符
     */
    public static String parseScriptName(String content) {
        // The trimmed text is assigned back, so every later index refers to the trimmed form.
        if ((content == null) || (content = content.trim()).isEmpty()) {
            return "";
        }
        
        if (content.startsWith("/*")) {
            // 只在首个注释块内查找
            int endIdx = content.indexOf("*/");
            if (endIdx > 0) {
                content = content.substring(0, endIdx + 2);
            }
            
            String lc = content;
            int titleIdx = -1;
            String[] keywords = {"name:", "title:", "name ", "title "};
            
            // Keywords are tried in list order, and the first one that occurs anywhere wins, even
            // if a later keyword appears earlier in the text. The search is case sensitive.
            for (int i = 0; titleIdx < 0 && i < keywords.length; i++) {
                titleIdx = lc.indexOf(keywords[i]);
                if (titleIdx >= 0) {
                    titleIdx += keywords[i].length();
                }
            }
            
            titleIdx = Math.max(2, titleIdx);
            int nlIdx = lc.indexOf("\n", titleIdx);
            return content.substring(titleIdx, nlIdx >= 0 ? nlIdx
                    : (endIdx > 0 ? content.length() - 2 : content.length())).trim();
        } else {
            // 处理 // ==UserScript== 格式
            try (Scanner scanner = new Scanner(content)) {
                boolean isUserScript = false;
                
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine().trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    
                    // The first non-empty line that is not a // comment ends the header scan.
                    if (!line.startsWith("//")) {
                        break;
                    }
                    
                    if ("// ==UserScript==".equals(line)) {
                        isUserScript = true;
                    } else if (isUserScript) {
                        final String tag = "@name";
                        int idx = line.indexOf(tag);
                        // A letter after the tag means a longer key such as @namespace.
                        if (idx > 0 && (line.length() == idx + tag.length() || !Character.isLetter(line.charAt(idx + tag.length())))) {
                            return line.substring(idx + tag.length()).trim();
                        }
                    }
                    
                    // The closing marker is checked after the tag, so the scan stops there only
                    // when no name was returned earlier.
                    if ("// ==/UserScript==".equals(line)) {
                        break;
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            
            // 回退：取前128个字符
            final int maxLength = 128;
            return (content.length() > maxLength ? content.substring(0, maxLength) : content)
                    .replace("\n", " ").trim();
        }
    }
}
