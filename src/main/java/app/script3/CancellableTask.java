package app.script3;

import java.util.Objects;

/**
 * A file row of the script detail: a @require or @resource URL and the local file it is kept in
 * (no path for a data URL). Loaded tells whether the file was found when last looked at.
 */
public class CancellableTask {
    public final String name;
    public final String path;
    public boolean loaded;

    public CancellableTask(String name, String path, boolean loaded) {
        this.name = name;
        this.path = path;
        this.loaded = loaded;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CancellableTask)) return false;
        CancellableTask other = (CancellableTask) o;
        return loaded == other.loaded && Objects.equals(name, other.name) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, path);
    }
}
