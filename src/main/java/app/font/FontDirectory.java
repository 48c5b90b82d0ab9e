/*
 * Manages font files kept in one directory: fonts are copied in, renamed, deleted, listed, loaded
 * as Android typefaces or served to a WebView as resource responses. Every method resolves bare
 * file names against the directory path fixed at construction. Loaded typefaces are memoized in a
 * small LRU cache keyed by file name, and adding, deleting or renaming a file evicts that name so
 * the next load reads the file again.
 */
package app.font;

import android.graphics.Typeface;
import android.os.Build;
import android.util.LruCache;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mime.MimeTypes;

import app.util.FileUtils;

import logging.Logger;

/**
 * 字体目录管理类，负责管理指定目录下的字体文件，并提供添加、删除、加载和构建 WebView 字体响应的功能。
 */
public class FontDirectory {

    /**
     * 字体目录路径
     */
    public final String fontDirectory;

    /**
     * Android LruCache with its default size of one per entry, so at most four typefaces stay
     * cached; keys are bare file names, not paths.
     */
    public final LruCache<String, Typeface> typefaceCache = new LruCache<>(4);

    /**
     * 构造函数，初始化字体目录路径。
     *
     * @param fontDirectory 字体目录路径
     * @throws IllegalArgumentException 如果 fontDirectory 为 null 或空字符串，则抛出该异常
     */
    public FontDirectory(String fontDirectory) {
        if (fontDirectory == null || fontDirectory.isEmpty())
            throw new IllegalArgumentException("fontDirectory == null || fontDirectory.isEmpty()");

        this.fontDirectory = fontDirectory;
    }

    /**
     * 将指定路径的字体文件添加到字体目录中。
     *
     * @param path 添加的字体文件的路径
     * @return 返回对应的 FontItem 对象
     */
    public FontItem addFont(String path) {
        if (path == null || path.isEmpty()) return null;
        File src = new File(path);

        // A missing source returns null just like a failed copy. The directory check below is a
        // plain string comparison, so a path naming the directory in another spelling, such as
        // with a trailing slash, goes through the copy branch.
        if(!src.exists()) return null;

        // 文件不在字体目录中时，先复制到字体目录
        if (!fontDirectory.equals(src.getParent()) &&
            !FileUtils.copyFile(src, new File(fontDirectory))) {
            return null;
        }

        // Eviction matters when a file replaces one of the same name; without it loadTypeface
        // would keep returning the old face.
        typefaceCache.remove(src.getName());

        // The item points at the file inside the directory under the source's own name, not at the
        // given path.
        return new FontItem(new File(fontDirectory, src.getName()).getAbsolutePath());
    }

    /**
     * 删除字体目录中的字体文件
     *
     * @param fontFileName 要删除的字体文件名
     * @return 删除操作的结果，true 表示删除成功，false 表示删除失败
     */
    public boolean deleteFont(String fontFileName) {
        if (fontFileName == null || fontFileName.isEmpty()) return false;

        File targetFile = new File(fontDirectory, fontFileName);
        // Only a successful delete evicts the cached typeface; an unknown name returns false and
        // leaves the cache alone.
        if (targetFile.exists() && targetFile.delete()) {
            typefaceCache.remove(fontFileName);
            return true;
        }

        return false;
    }

    /**
     * 获取字体目录路径。
     *
     * @return 字体目录路径
     */
    public String getFontDirectory() {
        return fontDirectory;
    }

    /**
     * 构建 WebView 字体响应对象。
     *
     * @param fontFileName 字体文件名
     * @return WebView 字体响应对象; 如果字体文件不存在，则返回 null。
     */
    public WebResourceResponse openFontResponse(String fontFileName) {
        if (fontFileName == null || fontFileName.isEmpty()) return null;

        File targetFile = new File(fontDirectory, fontFileName);
        if (!targetFile.isFile()) return null;

        try {
            InputStream ins = new FileInputStream(targetFile);
            // The MIME type comes from the name's extension, falling back to font/ttf when
            // MimeTypes has none.
            String contentType = MimeTypes.getMimeType(FileUtils.getFileExtension(fontFileName), "font/ttf");
            WebResourceResponse wr = new WebResourceResponse(contentType, "UTF-8", ins);
            // setResponseHeaders exists only from API 21, so older devices get the response
            // without the immutable caching and wildcard CORS headers that let pages from any
            // origin use the font.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "immutable");
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Content-Type", contentType);
                wr.setResponseHeaders(headers);
            }
            return wr;
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Returns Typeface.DEFAULT for a null or empty name, null when the file is missing, otherwise
     * a cached or new face. A file that fails to load is cached as DEFAULT, so it is not retried
     * until add, delete, rename or LRU eviction drops it.
     */
    public Typeface loadTypeface(String name) {
        if (name == null || name.isEmpty()) return Typeface.DEFAULT;

        Typeface typeface = typefaceCache.get(name);

        if (typeface != null) return typeface;

        File src = new File(fontDirectory, name);
        if(!src.exists()) return null;

        try {
            typeface = Typeface.createFromFile(src);
        } catch (Exception e) {
            Logger.error(e);
        }

        if (typeface == null) typeface = Typeface.DEFAULT;

        typefaceCache.put(name, typeface);

        return typeface;
    }

    /**
     * 获取字体目录下的所有字体文件。
     *
     * @return 字体文件列表
     */
    public List listFonts() {
        // This empty-path item is always first, even when the directory is missing or holds no
        // fonts.
        List list = new ArrayList();
        list.add(new FontItem(""));

        File directory = new File(fontDirectory);

        if (!directory.exists() || !directory.isDirectory()) return list;

        // Suffix matching is case-sensitive, so FONT.TTF is left out.
        File[] files = directory.listFiles((dir, name) -> {
            return name.endsWith(".ttf") ||
                    name.endsWith(".otf") ||
                    name.endsWith(".woff") ||
                    name.endsWith(".woff2");
        });

        if (files == null || files.length == 0) return list;

        // Case-insensitive order: b.ttf and A.otf come out as A.otf, b.ttf.
        Arrays.sort(files, (o1, o2) -> {
            return o1.getName().compareToIgnoreCase(o2.getName());
        });

        for (File f : files) {
            list.add(new FontItem(f.getAbsolutePath()));
        }

        return list;
    }

    /**
     * 重命名字体文件
     *
     * @param oldName 原字体文件名
     * @param newName 新字体文件名
     * @return 重命名后的FontItem对象；如果重命名失败则返回null
     */
    public FontItem renameFont(String oldName, String newName) {
        // Equal names are rejected, so renaming a font to itself returns null.
        if (oldName == null || oldName.isEmpty() || newName == null || newName.isEmpty() || oldName.equals(newName)) {
            return null;
        }

        File current = new File(fontDirectory, oldName);
        if (!current.isFile()) return null;

        // The name is sanitized and passed through FileUtils.getUniqueFilePath, so the final name
        // can differ from newName; the returned item carries the real target path.
        File target = new File(fontDirectory,
            FileUtils.getUniqueFilePath(fontDirectory, FileUtils.sanitizeFileName(newName)));

        if (current.renameTo(target)) {
            typefaceCache.remove(oldName);
            return new FontItem(target.getAbsolutePath());
        }

        return null;
    }
}
