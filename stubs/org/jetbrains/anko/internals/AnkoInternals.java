/* Stand-in for the Anko library, which no registry serves: starts an activity with key/value
   pairs as intent extras. Written from the app's calls. */
package org.jetbrains.anko.internals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;

import kotlin.Pair;

public final class AnkoInternals {

    private AnkoInternals() {
    }

    public static void internalStartActivity(Context context, Class<? extends Activity> activity,
                                             Pair<String, Object>[] params) {
        Intent intent = new Intent(context, activity);
        for (Pair<String, Object> pair : params) {
            putExtra(intent, pair.getFirst(), pair.getSecond());
        }
        // Anko itself starts the intent without adding FLAG_ACTIVITY_NEW_TASK, whatever the
        // context; this stub adds that flag whenever the context is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void putExtra(Intent intent, String key, Object value) {
        if (value == null) {
            intent.putExtra(key, (Serializable) null);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (long) (Long) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (boolean) (Boolean) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            // Float, Double, Short and Char values reach this line and are stored as Serializable
            // extras, whereas Anko stores them with their own primitive putExtra overloads.
            intent.putExtra(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Intent extra " + key + " has unsupported type " + value.getClass().getName());
        }
    }
}
