package app.loader;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import adblock.model.TextItem;

import filter.ItemSource;

import b5.DomainUtil;

/**
 * Loads entries from the bundled asset simple.txt, one per line in UTF-8, keeping only lines that
 * DomainUtil.parseRule turns into a non-null item.
 */
public class SimpleTextLoader implements ItemSource {
    public final Context context;

    public SimpleTextLoader(Context context) {
        this.context = context;
    }

    @Override
    public List loadEntries() {
        List<TextItem> entries = new ArrayList<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("simple.txt"), "UTF-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                TextItem entry = DomainUtil.parseRule(line);
                if (entry != null) {
                    entries.add(entry);
                }
            }
        } catch (IOException exception) {
            // On a read failure the entries parsed so far are still returned, and the reader is
            // closed in finally either way.
            exception.printStackTrace();
        } finally {
            DomainUtil.closeQuietly(reader);
        }
        return entries;
    }
}
