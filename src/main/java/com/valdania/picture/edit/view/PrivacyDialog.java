/*
 * Gates the app on privacy consent. showPrivacy reads a boolean flag from a private preferences
 * file and, only while that flag is unset, builds and shows a dialog that cannot be cancelled. The
 * dialog's message is a spannable text with two clickable links, and each link opens
 * PrivacyActivity with a document index of 0 or 1. Agreeing stores the flag, so later calls return
 * false, and then notifies the listener. Declining stores nothing, so the dialog comes back on the
 * next call.
 */
package com.valdania.picture.edit.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valdania.picture.edit.R;
import com.valdania.picture.edit.activity.PrivacyActivity;

/** The privacy consent dialog, shown at start until the user has agreed once. */
public class PrivacyDialog extends Dialog {
    /**
     * Each button dismisses the dialog first and then fires its own callback.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    /**
     * The preferences file and key that hold the consent flag; renaming either makes users who
     * already agreed see the dialog again.
     */
    private static final String PREFS = "privacy";
    private static final String AGREED = "agreed";

    /** Shows the dialog unless the user agreed before; whether it showed. */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(AGREED, false)) {
            return false;
        }
        new PrivacyDialog(activity, prefs, listener).show();
        return true;
    }

    private PrivacyDialog(Activity activity, SharedPreferences prefs, OnClickBottomListener listener) {
        super(activity);
        setContentView(R.layout.dialog_privacy);
        // Back presses and outside touches can't close it, so it only closes through one of the
        // two buttons, and each of them calls the listener.
        setCancelable(false);
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用" + activity.getString(R.string.app_name)
                + "！请您阅读并同意");
        appendLink(text, "《隐私政策》", activity, 0);
        text.append("和");
        appendLink(text, "《用户协议》", activity, 1);
        text.append("后开始使用。");
        TextView message = findViewById(R.id.privacy_message);
        message.setText(text);
        // Without LinkMovementMethod the ClickableSpans would still be drawn but taps would not
        // reach them.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.privacy_agree).setOnClickListener(v -> {
            // apply() writes to disk in the background, but the in-memory preferences hold true at
            // once, so a showPrivacy call made right afterwards already returns false.
            prefs.edit().putBoolean(AGREED, true).apply();
            dismiss();
            listener.onPositiveClick();
        });
        findViewById(R.id.privacy_decline).setOnClickListener(v -> {
            dismiss();
            listener.onNegtiveClick();
        });
    }

    private static void appendLink(SpannableStringBuilder text, String title, Activity activity, int document) {
        // The span covers exactly the appended title. If the text held 10 chars, a 6-char title
        // spans 10 to 16.
        int start = text.length();
        text.append(title);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The first link passes 0 and the second passes 1; PrivacyActivity's launcher
                // turns that index into the document it shows.
                PrivacyActivity.launcher.start(activity, document);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
