/*
 * File system helpers that turn failures into IOException.
 */
package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileTools {

    private FileTools() {
    }

    public static void setLastModified(File file, long time) throws IOException {
        // File.setLastModified reports failure only by returning false, so this turns it into an
        // exception.
        if (!file.setLastModified(time)) {
            throw new IOException("cannot set the time of " + file);
        }
    }

    public static void createDirectory(File dir) throws IOException {
        Files.createDirectories(dir.toPath());
    }
}
