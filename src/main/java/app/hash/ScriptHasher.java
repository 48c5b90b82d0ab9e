package app.hash;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import logging.Logger;
import net.UrlUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The files a user script names (its @require and @resource URLs): a data URL carries its content
 * in the name, an http(s) URL is fetched into the script's resource file and read from there.
 */
public abstract class ScriptHasher {
    public static final OkHttpClient client = new OkHttpClient();

    /**
     * Fetches the URL into the file; false when it is no http(s) URL or the fetch fails (the old
     * file then stays).
     */
    public static boolean isAvailable(String url, File file) {
        if (file == null || !UrlUtils.isHttpUrl(url)) {
            return false;
        }
        byte[] bytes = fetchBytes(url);
        if (bytes == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * The content of a data URL; empty for any other name.
     */
    public static byte[] bytesFromName(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (UrlUtils.writeDataUrl(name, out)) {
                return out.toByteArray();
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
        return new byte[0];
    }

    /**
     * Null when the file is missing or unreadable.
     */
    public static byte[] bytesFromFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    public static String stringFromName(String name) {
        byte[] bytes = bytesFromName(name);
        return bytes.length == 0 ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String stringFromFile(File file) {
        byte[] bytes = bytesFromFile(file);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The body of a successful GET as text; null on any failure.
     */
    public static String fetchText(String url) {
        byte[] bytes = fetchBytes(url);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] fetchBytes(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().bytes();
        } catch (IOException | IllegalArgumentException e) {
            Logger.logException(e);
            return null;
        }
    }
}
