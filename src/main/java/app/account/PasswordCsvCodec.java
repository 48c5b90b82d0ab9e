/*
 * Converts between password CSV text and Pass objects. read delegates parsing to the library's CSV
 * reader and gives each entry a new random id and current timestamps. write emits a fixed header
 * and then one formatted row per entry.
 */
package app.account;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.DomainCodec;
import app.bookmarks2.LoginEntry;
import app.pass.Pass;

import com.valmeno.wormhole.AndroidPasswordCsv;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class PasswordCsvCodec {

    @Nullable
    public static List<Pass> read(@NonNull final BufferedReader reader) throws IOException {

        final List<LoginEntry> entries = AndroidPasswordCsv.INSTANCE.read(reader);
        // Null from the parser is passed through unchanged so the caller can tell an unreadable
        // file from an empty one.
        if (entries == null) return null;

        final List<Pass> list = new ArrayList<>(entries.size());
        for (final LoginEntry entry : entries) {
            final Pass pass = new Pass(entry.getUsername(), entry.getPassword());
            // Imported entries get fresh random ids, so importing the same file twice yields
            // duplicates rather than overwrites.
            pass.setId(UUID.randomUUID().toString());
            pass.setName(entry.getName());
            pass.setUrl(entry.getUrl());
            pass.setNote(entry.getNote());
            pass.setCreatedAt(System.currentTimeMillis());
            // Copying createdAt makes both timestamps identical for each imported entry.
            pass.setUpdatedAt(pass.getCreatedAt());
            list.add(pass);
        }
        return list;
    }

    public static void write(@NonNull final BufferedWriter writer, @NonNull final List<Pass> criteria) throws IOException {

        final char separator = ',';
        final char newline = '\n';

        // The header is written with separators only between columns, giving
        // "name,url,username,password,note" with no trailing comma.
        final String[] head = {"name", "url", "username", "password", "note"};
        for (int i = 0; i < head.length; i++) {
            writer.append(head[i]);
            if (i < head.length - 1) writer.append(separator);
        }
        writer.append(newline);

        for (final Pass pass : criteria) {

            final String row = DomainCodec.INSTANCE.formatRow(
                    pass.getName(),
                    pass.getUrl(),
                    pass.getUsername(),
                    pass.getPassword(),
                    pass.getNote());
            // Entries the formatter returns null for are skipped, so the file can hold fewer rows
            // than the list; the writer is not closed here and is left to the caller.
            if (row == null) continue;

            writer.append(row).append(newline);
        }
    }
}
