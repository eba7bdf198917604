/*
 * Static helpers for unpacking zip archives from assets or from disk, copying files, deleting
 * directory trees, and writing strings or bytes to files. Both unzip wrappers pass their stream to
 * the stream-based unzip and delete the destination directory when an IOException escapes.
 * Failures come back as false after a printed stack trace, except in the stream-based unzip, which
 * throws IOException.
 */
package com.cyvotor.portra.core;

import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper {
    public static boolean assetDirUnzip(AssetManager assets,
                                        String assetPath, String destPath) {
        try {
            // The asset stream is closed when unzip closes its ZipInputStream.
            InputStream is = assets.open(assetPath);
            return unzip(is, destPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            deleteDir(new File(destPath));
        } catch (IOException e) {
            e.printStackTrace();
            deleteDir(new File(destPath));
        }
        return false;
    }

    public static boolean copyFile(File source, File dest) {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean deleteDir(File dir) {
        // Children go first because File.delete fails on a non-empty directory; for a plain file
        // the loop is skipped and the file itself is deleted.
        if (dir.exists() && dir.isDirectory()) {
            for (String child : dir.list()) {
                File subDir = new File(dir, child);
                if (subDir.isDirectory()) {
                    deleteDir(subDir);
                } else {
                    subDir.delete();
                }
            }
        }
        // Returns only whether dir itself was removed, and false if it did not exist.
        return dir.delete();
    }

    public static boolean unzip(InputStream inputStream, String targetDir) throws IOException {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream))) {
            // The trailing separator stops "/data/out" from matching "/data/outside/x".
            String targetDirPath = new File(targetDir).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            String uncompressedFilename;
            File unCompressedFile;
            while ((zipEntry = zis.getNextEntry()) != null) {
                uncompressedFilename = zipEntry.getName();
                unCompressedFile = new File(targetDir + File.separator + uncompressedFilename);

                // skip entries that would land outside the target directory
                if (!unCompressedFile.getCanonicalPath().startsWith(targetDirPath)) {
                    continue;
                }

                // An existing file is left untouched and its data is skipped, so extracting again
                // keeps the old contents.
                if (!unCompressedFile.exists()) {
                    if (zipEntry.isDirectory()) {
                        unCompressedFile.mkdirs();
                    } else {
                        int count;
                        byte[] buffer = new byte[4096];
                        // An archive may list a file without an entry for its folder.
                        unCompressedFile.getParentFile().mkdirs();
                        try (BufferedOutputStream bos =
                                new BufferedOutputStream(new FileOutputStream(unCompressedFile), 4096)) {
                            // Here -1 marks the end of the current entry, not of the whole
                            // archive.
                            while ((count = zis.read(buffer, 0, 4096)) != -1) {
                                bos.write(buffer, 0, count);
                            }
                            bos.flush();
                        }
                    }
                }
            }
            // Returns true even when entries were skipped by the path check or the existence
            // check.
            return true;
        }
    }

    /**
     * The zip file is deleted whether extraction succeeds or fails; on failure targetDir is
     * removed as well.
     */
    public static boolean unzip(String zipFilePath, String targetDir) {
        try {
            // The FileInputStream is closed by the stream-based unzip.
            return unzip(new FileInputStream(zipFilePath), targetDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            deleteDir(new File(targetDir));
        } catch (IOException e) {
            e.printStackTrace();
            deleteDir(new File(targetDir));
        } finally {
            // delete zip
            new File(zipFilePath).delete();
        }
        return false;
    }

    public static boolean writeToFile(File file, String data) {
        // A failure to open the file returns false with no stack trace; OutputStreamWriter here
        // uses the platform default charset.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            try (OutputStreamWriter writer = new OutputStreamWriter(fos)) {
                writer.write(data);
                writer.flush();
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Same contract as the string version, with buffered raw bytes.
     */
    public static boolean writeToFile(File file, byte[] data) {
        try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
            try {
                os.write(data);
                os.flush();
                return true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (IOException e) {
        }
        return false;
    }
}
