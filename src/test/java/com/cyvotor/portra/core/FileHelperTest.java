/*
 * Builds a zip in memory and checks FileHelper.unzip against it. The zip holds an entry whose file
 * already exists, two entries that climb out of the target folder, a folder entry with a file
 * under it, and a file whose folder has no entry. The test expects unzip to report success, leave
 * the existing file unchanged, write both nested files, and create nothing in the parent folder or
 * in the sibling folder.
 */
package com.cyvotor.portra.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelperTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void unzipKeepsExistingFilesAndWritesNothingOutsideTheFolder() throws IOException {
        File out = temp.newFolder("out");
        // The sibling's name starts with "out", so "../out2/escaped.txt" resolves to a path whose
        // text begins like the target folder's, and it must still not be written.
        File sibling = temp.newFolder("out2");
        Files.write(new File(out, "kept.txt").toPath(), "old".getBytes());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[]{"kept.txt", "../escaped.txt", "../out2/escaped.txt", "sub/", "sub/new.txt", "loose/new.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                // Folder entries, named with a trailing slash, get no bytes; every other entry
                // holds "new".
                zip.write(name.endsWith("/") ? new byte[0] : "new".getBytes());
            }
        }

        // unzip is expected to return true even though some entries are not written.
        assertTrue(FileHelper.unzip(new ByteArrayInputStream(bytes.toByteArray()), out.getPath()));

        assertEquals("old", new String(Files.readAllBytes(new File(out, "kept.txt").toPath())));
        assertEquals("new", new String(Files.readAllBytes(new File(out, "sub/new.txt").toPath())));
        // No folder entry for "loose/": its folder is made for the file.
        assertEquals("new", new String(Files.readAllBytes(new File(out, "loose/new.txt").toPath())));
        assertFalse(new File(temp.getRoot(), "escaped.txt").exists());
        assertFalse(new File(sibling, "escaped.txt").exists());
    }
}
