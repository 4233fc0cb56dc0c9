package com.valdania.picture.edit.net;

/** File path helpers. */
public final class FileUtils {
    /** Folds repeated separators, so "a//b/" reads "a/b". */
    public static String normalizePath(String path) {
        return path.replaceAll("/+", "/").replaceAll("(.)/$", "$1");
    }
}
