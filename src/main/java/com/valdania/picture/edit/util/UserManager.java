/*
 * Keeps the logged-in user in memory and as Gson JSON under the key "user" in the "user"
 * SharedPreferences file. saveUser and logout update both places together. refresh reloads memory
 * from storage; curUser stays null until refresh or saveUser runs.
 */
package com.valdania.picture.edit.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.valdania.picture.edit.App;
import com.valdania.picture.edit.loginAndVip.model.User;

/** The logged-in user, kept as JSON in SharedPreferences; null when nobody is logged in. */
public final class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private static final String KEY_USER = "user";
    private final Gson gson = new Gson();
    private User curUser;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return App.getContext().getSharedPreferences("user", 0);
    }

    /** Reloads the user from storage. */
    public void refresh() {
        // With nothing stored, Gson gets null and curUser becomes null.
        curUser = gson.fromJson(preferences().getString(KEY_USER, null), User.class);
    }

    public void saveUser(User user) {
        // apply writes to disk in the background, while curUser changes at once.
        preferences().edit().putString(KEY_USER, gson.toJson(user)).apply();
        curUser = user;
    }

    public User getCurUser() {
        return curUser;
    }

    public boolean isVip() {
        return curUser != null && curUser.getIsVip() == 1;
    }

    public void logout() {
        preferences().edit().remove(KEY_USER).apply();
        curUser = null;
    }
}
