/*
 * Adds Dropbox credential handling to fragment screens: each resume runs the helper's sign-in
 * check, hasToken reports whether a local credential is stored, and unlink removes it.
 */
package com.drarodex.app;

import com.drarodex.app.utils.dropbox.DropboxFactoryHelper;

/**
 * Base of the screens that use Dropbox. On resume it takes over a sign-in that has just finished,
 * so subclasses can ask hasToken() right after super.onResume().
 */
public class BaseDropboxActivity extends AbsFragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        DropboxFactoryHelper.dropBoxCheckOnResume(this);
    }

    protected boolean hasToken() {
        return DropboxFactoryHelper.getLocalCredential(this) != null;
    }

    protected void unlink() {
        DropboxFactoryHelper.removeLocalCredential(this);
    }
}
