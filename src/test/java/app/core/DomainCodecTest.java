package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.bookmarks2.LoginEntry;

import com.valmeno.wormhole.AndroidPasswordCsv;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class DomainCodecTest {

    // Exported password rows read back, whatever the column order, with commas, quotes and line
    // breaks inside fields; a file without url and password columns is no password file.
    @Test
    public void passwordRowsReadBack() {
        String row = DomainCodec.INSTANCE.formatRow("Mail, work", "https://mail.example/", "me", "p\"w,1", "line 1\nline 2");
        assertEquals("\"Mail, work\",https://mail.example/,me,\"p\"\"w,1\",\"line 1\nline 2\"", row);
        String csv = "name,url,username,password,note\r\n" + row + "\r\n\r\n,,x,y,\n";

        List<LoginEntry> entries = AndroidPasswordCsv.INSTANCE.read(new BufferedReader(new StringReader(csv)));
        assertEquals(1, entries.size());
        assertEquals("Mail, work", entries.get(0).getName());
        assertEquals("p\"w,1", entries.get(0).getPassword());
        assertEquals("line 1\nline 2", entries.get(0).getNote());

        List<LoginEntry> reordered = AndroidPasswordCsv.INSTANCE.read(new BufferedReader(new StringReader("Password,URL\nsecret,https://a.example/")));
        assertEquals("https://a.example/", reordered.get(0).getUrl());
        assertEquals("secret", reordered.get(0).getPassword());
        assertNull(AndroidPasswordCsv.INSTANCE.read(new BufferedReader(new StringReader("title,link\na,b\n"))));
    }
}
