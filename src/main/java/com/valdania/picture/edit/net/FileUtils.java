package com.valdania.picture.edit.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** File path helpers. */
public final class FileUtils {
    /** Folds repeated separators, so "a//b/" reads "a/b". */
    public static String normalizePath(String path) {
        // Then drops one trailing slash unless it is the whole path, so "/" stays "/" and "a/"
        // becomes "a".
        return path.replaceAll("/+", "/").replaceAll("(.)/$", "$1");
    }

    /** Opens the picture at the path in a viewer, through the app's FileProvider. */
    public static void openFile(Context context, String path) {
        // The authority must match the provider declared for this package. A path outside the
        // provider's configured paths makes this throw.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
