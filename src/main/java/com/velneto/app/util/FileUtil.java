/*
 * Deletes a file, or a whole directory tree depth-first. It throws when the path does not exist or
 * when any single delete fails.
 */
package com.velneto.app.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 功能：文件操作
 */
public class FileUtil {

    /**
     * 删除文件或整个目录
     */
    public void deletefile(String path) throws FileNotFoundException, IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        delete(file);
    }

    private void delete(File file) throws IOException {
        // listFiles returns null for a plain file, so the recursion stops there. A directory is
        // emptied before its own delete, because a directory that still has entries cannot be
        // removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            // A failure stops the walk at once; entries already deleted stay deleted.
            throw new IOException("删除失败：" + file.getAbsolutePath());
        }
    }
}
