/*
 * Loads the FAQ HTML for the chosen language from assets into a WebView and exports the matching
 * PDF asset by email. onCreate takes the language from the app setting, falls back to the device
 * locale for "default", and derives both asset paths from it. The export button calls sendMail,
 * which copies the PDF into FileUtil's output directory as "FAQ.PDF". sendEmail then wraps that
 * file in a FileProvider URI and opens the selected mail app or a chooser.
 */
package com.drarodex.app.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;

import com.drarodex.app.AbsActivity;
import com.drarodex.app.R;
import com.drarodex.app.model.PInfo;
import com.drarodex.app.utils.FileUtil;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the FAQ as HTML in a WebView. It exports the same PDF as FaqActivity, through the same
 * FileProvider URI, but asks for no storage permission.
 */
public class NewFaqActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Asset path of the PDF to export, set in onCreate from the chosen language.
     */
    private String pdfFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_faq);
        WebView mWebView = findViewById(R.id.supportWv);
        String language = manager.getAppLanguage();
        // The app setting "default" defers to the device locale; any other value is used as a
        // language code as it stands.
        if (language.equals("default")) {
            language = Locale.getDefault().getLanguage();
        }
        pdfFilePath = "FAQ.pdf";
        // The PDF and HTML branches use different language lists: "ca" gets "raw-ca/FAQ.pdf" but
        // the generic faq.htm, while "en" gets the root FAQ.pdf but "raw-en/faq.htm".
        if (language.equals("de") || language.equals("fr") || language.equals("it") || language.equals("es") || language.equals("ca")) {
            pdfFilePath = "raw-" + language + "/FAQ.pdf";
        }
        ImageButton exportBtn = findViewById(R.id.ib_faq_export);

        String faqPath = "file:///android_asset/faq.htm";
        if (language.equals("de") || language.equals("en") || language.equals("es") || language.equals("fr") || language.equals("it")) {
            faqPath = "file:///android_asset/raw-" + language + "/faq.htm";
        }
        mWebView.loadUrl(faqPath);
        // A zero colour is fully transparent, so the layout background shows behind the page.
        mWebView.setBackgroundColor(0x00000000);
        WebSettings webSettings = mWebView.getSettings();
        int mid = getResources().getDimensionPixelSize(R.dimen.textSizeMid);
        // The dimension arrives in pixels and is converted to density-independent units before it
        // is used as the minimum font size.
        webSettings.setMinimumFontSize(dpFromPx(mid));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setBuiltInZoomControls(true);
        }
        PInfo pInfo = Util.getPInfo(manager.getSelectedMailApp()[1], this);
        if (pInfo != null) {
            exportBtn.setImageDrawable(pInfo.icon);
        }
        exportBtn.setOnClickListener(this);
    }

    /**
     * Rounds to the nearest whole unit: 50 px at density 3.0 gives 16.67 + 0.5 = 17.17, cast to
     * 17; 48 px gives 16.5, cast to 16.
     */
    private int dpFromPx(final float px) {
        return (int) (px / getResources().getDisplayMetrics().density + 0.5);
    }

    @Override
    protected void onResume() {
        view = findViewById(R.id.rootlinear);
        super.onResume();
    }

    public void onBackBtnClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the export button is handled; other views fall through the switch.
        switch (v.getId()) {
            case R.id.ib_faq_export:
                sendMail();
                break;
        }
    }

    private void sendMail() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("**/**");
        shareIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{PreferenceManager.getInstance(this).getEmail()});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.FAQ_EMAIL_SUBJECT));
        try {
            // Copies the asset in 1 KB chunks over any earlier "FAQ.PDF"; on IOException the trace
            // is logged and sending goes ahead with that file name.
            InputStream myInput = getResources().getAssets().open(pdfFilePath);
            File outputFile = new File(FileUtil.getOutputDirectory(this) + "/" + "FAQ.PDF");
            outputFile.createNewFile();
            OutputStream myOutput = new FileOutputStream(outputFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myInput.close();
            myOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<String> attachments = new ArrayList<>();
        attachments.add("FAQ.PDF");
        sendEmail(this, attachments, getString(R.string.FAQ_EMAIL_SUBJECT), getString(R.string.FAQ_EMAIL_CONTENT));
    }

    protected void sendEmail(Context context, ArrayList<String> attachments, String subject, String message) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(context);
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("**/**");
        shareIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{preferenceManager.getEmail()});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String attachment : attachments) {
            // Each name is resolved against the same output directory that sendMail writes to,
            // then exposed through the app's FileProvider authority.
            File file = new File(FileUtil.getOutputDirectory(context) + "/" + attachment);
            Uri uri1 = FileProvider.getUriForFile(context, "com.drarodex.app.provider", file);
            uris.add(uri1);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        String[] mailApp = preferenceManager.getSelectedMailApp();
        // Indexes 1 and 2 of the stored entry are the mail app's package and activity class.
        shareIntent.setClassName(mailApp[1], mailApp[2]);
        if (isTargetAppExist(context, shareIntent, mailApp[1], mailApp[2])) {
            context.startActivity(shareIntent);
        } else {
            // Without the component the intent is implicit again, so the chooser offers every app
            // that accepts it.
            shareIntent.setComponent(null);
            context.startActivity(Intent.createChooser(shareIntent, ""));
        }
    }

    /**
     * Returns true when any resolved activity matches both the package and the class name; no
     * match or an empty list gives false.
     */
    public static boolean isTargetAppExist(Context context, Intent intent, String packageName, String packageClassName) {
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean isTargetAppExists = false;
        for (ResolveInfo resolveInfo : activities) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo.packageName.equals(packageName) && activityInfo.name.equals(packageClassName)) {
                isTargetAppExists = true;
            }
        }
        return isTargetAppExists;
    }
}
