/*
 * Base for report tasks that hand generated files to a mail app. sendEmail and sendMultipleFile
 * turn file names in FileUtil's output directory into FileProvider content URIs, attach them to
 * one ACTION_SEND_MULTIPLE intent with a read grant, and address it to the stored email. sendEmail
 * aims at the mail app saved in preferences and falls back to a chooser when isTargetAppExist
 * cannot resolve it. sendMultipleFile prefers an installed Gmail activity, and sendSingleFile
 * always opens a chooser for one given URI.
 */
package com.drarodex.app.reports;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.drarodex.app.R;
import com.drarodex.app.utils.FileUtil;
import com.drarodex.app.utils.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseGenerateEmailFileTask extends AsyncTask<Void, Integer, Void> {

    protected void sendEmail(Context context, ArrayList<String> filenames, String subject, String content) {
        PreferenceManager r = PreferenceManager.getInstance(context);

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("*/*");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{r.getEmail()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String filename : filenames) {
            // The authority must match the FileProvider declared for the app; getUriForFile throws
            // if the file lies outside the paths that provider exposes.
            Uri contentUri = FileProvider.getUriForFile(context, "com.drarodex.app.provider",
                    new File(FileUtil.getOutputDirectory(context) + "/" + filename));
            uris.add(contentUri);
        }

        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);

        String[] targetApp = r.getSelectedMailApp();
        // The stored array holds the package at index 1 and the activity class at index 2; setting
        // them makes the intent explicit before the existence check.
        emailIntent.setClassName(targetApp[1], targetApp[2]);
        if (isTargetAppExist(context, emailIntent, targetApp[1], targetApp[2])) {
            context.startActivity(emailIntent);
        } else {
            // Clearing the component makes the intent implicit again, so the chooser lists every
            // app that accepts the send.
            emailIntent.setComponent(null);
            context.startActivity(Intent.createChooser(emailIntent, ""));
        }
    }

    /**
     * Resolves the intent and returns true only when one result matches both the package and the
     * class name; with an explicit component set, the query holds at most that one activity.
     */
    public static boolean isTargetAppExist(Context context, Intent intent, String package_name, String class_name) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo.packageName.equals(package_name) &&
                    info.activityInfo.name.equals(class_name)) {
                return true;
            }
        }
        return false;
    }

    protected void sendSingleFile(Context context, Uri uri) {
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{PreferenceManager.getInstance(context).getEmail()});
        email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.ACTIVITY_BALANCE_EMAIL_SUBJECT));
        email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.ACTIVITY_BALANCE_EMAIL_CONTENT));
        email.putExtra(Intent.EXTRA_STREAM, uri);
        // Always goes through the chooser with an empty title; no preferred app is looked up here.
        context.startActivity(Intent.createChooser(email, ""));
    }

    protected void sendMultipleFile(Context context, ArrayList<String> filenames) {

        Intent email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        email.setType("*/*");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{PreferenceManager.getInstance(context).getEmail()});
        email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.ACTIVITY_BALANCE_EMAIL_SUBJECT));
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String filename : filenames) {
            // FileProvider URIs of the output directory, as in sendEmail.
            Uri ur = FileProvider.getUriForFile(context, "com.drarodex.app.provider",
                    new File(FileUtil.getOutputDirectory(context) + "/" + filename));
            uris.add(ur);
        }
        email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.ACTIVITY_BALANCE_EMAIL_CONTENT));
        // Matches are queried after all extras and flags are set, so only activities that accept
        // this exact multi-file send are considered.
        List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(email, 0);
        // prefer the last Gmail match, otherwise fall back to a chooser
        ResolveInfo best = null;
        for (ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail")) best = info;

        if (best != null)
            email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        if (best == null)
            context.startActivity(Intent.createChooser(email, ""));
        else
            context.startActivity(email);
    }
}
