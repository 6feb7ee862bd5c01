/*
 * Bridges the SDK's sign-in and the client factory: a credential that has finished sign-in is
 * saved to private preferences, read back as JSON on later calls and given to
 * DropboxClientFactory.init, and removeLocalCredential undoes all three. dropBoxCheckOnResume must
 * run after the sign-in activity returns for a new link to be saved.
 */
package com.drarodex.app.utils.dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;

/**
 * Keeps the Dropbox sign-in. The credential the SDK's sign-in hands back (Auth.getDbxCredential())
 * is stored as JSON in its own preferences file, so screens and the backup receiver can build the
 * client later.
 */
public class DropboxFactoryHelper {

    private static final String PREFS_NAME = "com.drarodex.app.dropbox";
    private static final String KEY_CREDENTIAL = "credential";

    /**
     * Takes over a sign-in that has just finished, then builds the client from the stored
     * credential. Does nothing while no account is linked. Shows no UI, so a receiver may call it.
     */
    public static void dropBoxCheckOnResume(Context context) {
        // A stored credential is used before any fresh sign-in result, so a new sign-in only takes
        // effect after the stored one is removed.
        DbxCredential credential = getLocalCredential(context);
        if (credential == null) {
            credential = Auth.getDbxCredential();
            if (credential == null) {
                return;
            }
            // apply writes in the background; the credential is used right away below, so nothing
            // waits for the write.
            prefs(context).edit().putString(KEY_CREDENTIAL, credential.toString()).apply();
        }
        DropboxClientFactory.init(credential);
    }

    /**
     * The stored credential, or null when no account is linked.
     */
    public static DbxCredential getLocalCredential(Context context) {
        String json = prefs(context).getString(KEY_CREDENTIAL, null);
        if (json == null) {
            return null;
        }
        try {
            // An entry that cannot be read is treated as no link, so the account must be signed in
            // again.
            return DbxCredential.Reader.readFully(json);
        } catch (JsonReadException e) {
            return null;
        }
    }

    /**
     * Forgets the stored credential, the client and the SDK's last sign-in result (which the SDK
     * keeps for the life of the process and would otherwise be taken over again).
     */
    public static void removeLocalCredential(Context context) {
        prefs(context).edit().remove(KEY_CREDENTIAL).apply();
        // Without clearing it, the next dropBoxCheckOnResume would find the old result and save it
        // again.
        AuthActivity.result = null;
        DropboxClientFactory.clearClient();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
