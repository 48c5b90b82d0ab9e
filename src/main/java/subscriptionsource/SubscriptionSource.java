/*
 * Keeps a list of Subscription entries in the text file at path, one per line, written with
 * serialize and read back with Subscription.parse. The file is loaded lazily on the first getRules
 * call. addRules merges new subscriptions into the loaded list and then calls removeRules, which
 * rewrites the whole file and replaces the in-memory list. An empty path or a path naming a directory makes
 * every operation return false or do nothing.
 */
package subscriptionsource;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import adblock.model.Subscription;
import filter.RuleStore;

public class SubscriptionSource implements RuleStore {
    public final String path;
    /**
     * Replaced wholesale by removeRules and refilled in place by load. Callers only ever receive deep
     * copies.
     */
    public List<Subscription> items;
    public boolean loaded = false;

    public SubscriptionSource(String path) {
        this.path = path;
        this.items = new ArrayList<>();
    }

    /**
     * 判断当前 items 中是否已经包含传入的 items；
     * 如果不包含，把传入的条目合并到当前集合并保存为文件。
     *
     * @return true 表示至少有一个传入条目是新的并且已写入文件。
     */
    @Override
    public boolean addRules(List items) {
        if (path.isEmpty()) {
            return false;
        }
        if (new File(path).isDirectory()) {
            return false;
        }

        // current is a deep copy of the stored list, so adding to it leaves items untouched until
        // removeRules succeeds. Example: with 3 stored rules and 2 incoming, one already present, the
        // size becomes 4 > 3 and all 4 rules are written.
        List<Subscription> current = getRules();
        if (!loaded) {
            return false;
        }
        for (Subscription rule : (List<Subscription>) items) {
            if (!current.contains(rule)) {
                // Each new subscription is copied, given a file of its own beside this one and
                // marked as never updated before it is added.
                Subscription copy = new Subscription(rule);
                String name = newFileName();
                copy.setFile(name);
                copy.setLastUpdated(0);
                current.add(copy);
            }
        }

        // 如果合并后 list 大小没有增加则说明所有项都已存在
        if (current.size() <= this.items.size()) {
            return false;
        }

        return removeRules(current);
    }

    @Override
    public boolean removeRules(List items) {
        if (path.isEmpty()) {
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            return false;
        }
        // 需要覆盖文件：写入提供的条目
        List<Subscription> out = copyList(items);
        try (BufferedWriter bw = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file)))) {
            for (Subscription it : out) {
                bw.write(it.serialize());
                bw.newLine();
            }
        } catch (IOException e) {
            // On a write failure, items and loaded keep their previous values.
            return false;
        }
        this.items = out;
        this.loaded = true;
        return true;
    }

    /**
     * 获取条目。首次访问会从文件加载（如果有）。
     *
     * @return 非空的列表（克隆以防外部修改）
     */
    @Override
    public List getRules() {
        if (!loaded) {
            // load sets loaded when the file was read or is missing; after a read failure it stays
            // false, so a later call tries again.
            load();
        }
        return copyList(this.items);
    }

    public final List<Subscription> copyList(List<Subscription> src) {
        List<Subscription> dst = new ArrayList<>(src.size());
        for (Subscription f : src) {
            dst.add(new Subscription(f));
        }
        return dst;
    }

    @Override
    public boolean isFileMissing() {
        if (path.isEmpty()) {
            return true;
        }
        File file = new File(path);
        // Only checks existence: an existing empty file returns false. Only an empty path, a
        // directory or a missing file returns true.
        return file.isDirectory() || !file.exists();
    }

    public final void load() {
        if (path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory() || !file.exists()) {
            loaded = true;
            return;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file))
            );
            String line;
            List<Subscription> loadedItems = new ArrayList<>();
            while ((line = br.readLine()) != null) {
                // Blank lines are skipped, and lines that parse rejects with null are dropped. A
                // subscription without a file gets one.
                if (line.isEmpty()) {
                    continue;
                }
                Subscription rule = Subscription.parse(line);
                if (rule != null) {
                    if (TextUtils.isEmpty(rule.getFileName())) {
                        String group = newFileName();
                        rule.setFile(group);
                    }
                    loadedItems.add(rule);
                }
            }
            // items is replaced only after the whole file has been read, so an IOException midway
            // leaves the previous list intact.
            items.clear();
            items.addAll(loadedItems);
            loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A new file for a subscription's rules, in the folder of this list.
     */
    public final String newFileName() {
        return new File(new File(path).getParentFile(), UUID.randomUUID() + ".txt").getPath();
    }
}
