package com.syvinor.shake.internal;

import com.syvinor.shake.report.ShakeFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drops null, missing and oversized files, then keeps at most the first 10.
 */
public class ShakeFileLimiter {

    private List filterFiles(List files) {
        List<ShakeFile> filtered = new ArrayList();
        Iterator<ShakeFile> iterator = files.iterator();

        while (iterator.hasNext()) {
            ShakeFile file = iterator.next();
            // Skip missing files and files larger than 10 MB
            if (file == null || !file.exists() || file.size() > 10485760L) {
                continue;
            }

            filtered.add(file);
        }

        return filtered;
    }

    private List limitFiles(List files) {
        // A list of exactly 10 is also copied; shorter lists are returned as they are.
        if (files.size() >= 10) {
            return new ArrayList((files).subList(0, 10));
        }
        return files;
    }

    public List selectFiles(List files) {
        return limitFiles(filterFiles(files));
    }

}
