/*
 * Finds the app's output folder and reads a file back as text. getOutputDirectory prefers the
 * external app files directory and falls back to internal storage, creating the folder on demand.
 * getStringFromFile loads a whole file into memory and decodes it as UTF-8.
 */
package com.drarodex.app.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the app's output folder, where reports, exports and mail attachments are
 * written.
 */
public class FileUtil {

    private static final String OUTPUT_FOLDER = "output";

    /**
     * Private constructor, since the class only holds static helpers.
     */
    private FileUtil() {
    }

    /**
     * The "output" folder in the app's external files directory, created if missing. When shared
     * storage is unavailable the same folder under the internal files directory is used, so the
     * FileProvider paths must declare both (external-files-path and files-path, path "output/").
     */
    public static File getOutputDirectory(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the internal
        // files directory is used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, OUTPUT_FOLDER);
        // Creating the folder only when missing makes repeated calls cheap, and every call returns
        // the same path.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The whole file decoded as UTF-8.
     */
    public static String getStringFromFile(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1. All bytes are collected before decoding,
            // so a multi-byte character split across two chunks still decodes correctly.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // finally closes the stream even when read or decoding throws.
            in.close();
        }
    }
}
