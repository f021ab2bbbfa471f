package com.syvinor.shake.internal.utils;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public final class SimplePathStrategy implements PathStrategy {
    public final String authority;
    public final HashMap<String, File> roots = new HashMap();

    public SimplePathStrategy(String authority) {
        this.authority = authority;
    }

    public final File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        // The first segment is the root tag. For "/files/a/b.txt", tag is "files" and path is
        // "a/b.txt". A path with no second slash makes indexOf return -1 and substring throw.
        int splitIndex = path.indexOf('/', 1);
        String tag = Uri.decode(path.substring(1, splitIndex));
        path = Uri.decode(path.substring(splitIndex + 1));
        File root = (File)this.roots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        } else {
            File file = new File(root, path);

            try {
                // Resolves ".." and symbolic links so the check below sees the real location.
                file = file.getCanonicalFile();
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
            }

            // Accepts the root itself or a path under it, so a root "/data/x" does not accept
            // "/data/xy/file".
            String rootPath = root.getPath();
            String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            if (!file.getPath().equals(rootPath) && !file.getPath().startsWith(rootPrefix)) {
                throw new SecurityException("Resolved path jumped beyond configured root");
            } else {
                return file;
            }
        }
    }
}
