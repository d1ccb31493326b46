/*
 * Stores session values and the language in one private SharedPreferences file. Each string getter
 * and setter takes its key from the caller and goes through the same file, so the key alone
 * decides which entry is read or written. Only the user id uses a fixed key. The class holds no
 * state of its own, so creating a new instance for each call, as LoginActivity does, reads and
 * writes the same data.
 */
package evbevel.app3altareek.user.user3altarek.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the logged-in user's session and the chosen language in SharedPreferences. String values
 * read "" when unset, except the language, which reads "en".
 */
public class SessionManager {

    /**
     * Every instance opens this same file, since the name is fixed; MODE_PRIVATE keeps it to this
     * app.
     */
    private static final String PREF_NAME = "user3altarek_session";
    private static final String USER_ID_KEY = "user_id_pref";

    public SessionManager() {
    }

    private SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void setString(Context ctx, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        getPrefs(ctx).edit().putString(key, value).apply();
    }

    public int UserIdPref(Context ctx) {
        // Reads 0 when no user id has been stored yet.
        return getPrefs(ctx).getInt(USER_ID_KEY, 0);
    }

    public void setUserIdPref(Context ctx, int userId) {
        getPrefs(ctx).edit().putInt(USER_ID_KEY, userId).apply();
    }

    public String UserTokenPref(Context ctx, String key) {
        // Token, email, password and the other string entries read "" when unset, so an unset
        // entry cannot be told apart from a stored empty string.
        return getPrefs(ctx).getString(key, "");
    }

    public void setUserTokenPref(Context ctx, String key, String token) {
        setString(ctx, key, token);
    }

    public String LanguagePref(Context ctx, String key) {
        // Defaults to "en", so a fresh install behaves as English. The default applies to whatever
        // key is passed in.
        return getPrefs(ctx).getString(key, "en");
    }

    public void setLanguagePref(Context ctx, String key, String language) {
        setString(ctx, key, language);
    }

    public String IsSocialLoginPref(Context ctx, String key) {
        return getPrefs(ctx).getString(key, "");
    }

    public void setIsSocialLoginPref(Context ctx, String key, String isSocial) {
        setString(ctx, key, isSocial);
    }

    public String EmailPref(Context ctx, String key) {
        return getPrefs(ctx).getString(key, "");
    }

    public void setEmailPref(Context ctx, String key, String email) {
        setString(ctx, key, email);
    }

    public String UserPasswordPref(Context ctx, String key) {
        return getPrefs(ctx).getString(key, "");
    }

    public void setUserPasswordPref(Context ctx, String key, String password) {
        setString(ctx, key, password);
    }

    public String UserNamePref(Context ctx, String key) {
        return getPrefs(ctx).getString(key, "");
    }

    public void setUserNamePref(Context ctx, String key, String name) {
        setString(ctx, key, name);
    }

    public String UserLastNamePref(Context ctx, String key) {
        return getPrefs(ctx).getString(key, "");
    }

    public void setUserLastNamePref(Context ctx, String key, String lastName) {
        setString(ctx, key, lastName);
    }

    public String UserProfilePicPref(Context ctx, String key) {
        return getPrefs(ctx).getString(key, "");
    }

    public void setUserProfilePicPref(Context ctx, String key, String profilePic) {
        setString(ctx, key, profilePic);
    }

    public String VerificationPref(Context ctx, String key) {
        return getPrefs(ctx).getString(key, "");
    }

    public void setVerificationPref(Context ctx, String key, String verification) {
        setString(ctx, key, verification);
    }
}
