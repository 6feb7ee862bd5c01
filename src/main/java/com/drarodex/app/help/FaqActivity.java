/*
 * Shows twenty FAQ questions and answers from string resources in an expandable list, and exports
 * a PDF chosen by device locale by email. onCreate builds one group per question with a single
 * answer child, uses prev to keep one group open, and picks the PDF asset path. The export button
 * leads through onEmailBtnClicked, which may first request storage write permission. An
 * already-held or newly granted permission reaches sendMail, which copies the asset into
 * FileUtil's output directory and passes the copy's name to sendEmail, which opens the selected
 * mail app or a chooser.
 */
package com.drarodex.app.help;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.drarodex.app.AbsActivity;
import com.drarodex.app.R;
import com.drarodex.app.adapter.FaqExpandableListAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FaqActivity extends AbsActivity implements View.OnClickListener {

    private ExpandableListView expandableListView;
    /**
     * Map key under which each child row carries its answer text; the adapter is told to bind this
     * key to text2.
     */
    private static final String IS_EVEN = "IS_EVEN";
    /**
     * Map key for the question text in each group row; the adapter binds it to text1.
     */
    private static final String NAME = "NAME";


    private static final int EMAIL_RQST = 88;
    /**
     * Parallel to ansIds: entry i of both arrays forms one group, so both must keep the same
     * length or onCreate indexes past the end of ansIds.
     */
    private int[] qsIds = {R.string.FAQ_Question_1,
            R.string.FAQ_Question_2,
            R.string.FAQ_Question_3,
            R.string.FAQ_Question_4,
            R.string.FAQ_Question_5, R.string.FAQ_Question_6, R.string.FAQ_Question_7, R.string.FAQ_Question_8,
            R.string.FAQ_Question_9, R.string.FAQ_Question_10, R.string.FAQ_Question_11, R.string.FAQ_Question_12,
            R.string.FAQ_Question_13, R.string.FAQ_Question_14, R.string.FAQ_Question_15, R.string.FAQ_Question_16,
            R.string.FAQ_Question_17, R.string.FAQ_Question_18, R.string.FAQ_Question_19, R.string.FAQ_Question_20
    };
    private int[] ansIds = {R.string.FAQ_Answer_1,
            R.string.FAQ_Answer_2,
            R.string.FAQ_Answer_3,
            R.string.FAQ_Answer_4,
            R.string.FAQ_Answer_5, R.string.FAQ_Answer_6, R.string.FAQ_Answer_7, R.string.FAQ_Answer_8,
            R.string.FAQ_Answer_9, R.string.FAQ_Answer_10, R.string.FAQ_Answer_11, R.string.FAQ_Answer_12,
            R.string.FAQ_Answer_13, R.string.FAQ_Answer_14, R.string.FAQ_Answer_15, R.string.FAQ_Answer_16,
            R.string.FAQ_Answer_17, R.string.FAQ_Answer_18, R.string.FAQ_Answer_19, R.string.FAQ_Answer_20

    };
    /**
     * Asset path of the PDF to export, relative to the assets root; it is set in onCreate before
     * the export button can be used.
     */
    private String pdfFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);
        ImageButton exportBtn = findViewById(R.id.ib_faq_export);
        pdfFilePath = "FAQ.pdf";
        // The device locale, not an app setting, picks the PDF: "fr" gives "raw-fr/FAQ.pdf", while
        // "en" or any other unlisted language keeps "FAQ.pdf".
        String language = Locale.getDefault().getLanguage();
        if (language.equals("de") || language.equals("fr") || language.equals("it") || language.equals("es") || language.equals("ca")) {
            pdfFilePath = "raw-" + language + "/FAQ.pdf";
        }
        expandableListView = findViewById(R.id.faqExpandable);

        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        // Each question becomes a group map holding only NAME, with a single child map holding
        // only IS_EVEN, so every group expands to exactly one answer row.
        for (int qsg = 0; qsg < qsIds.length; qsg++) {
            Map<String, String> curGroupMap = new HashMap<>();
            groupData.add(curGroupMap);
            curGroupMap.put(NAME, getString(qsIds[qsg]));
            List<Map<String, String>> children = new ArrayList<>();
            Map<String, String> curChildMap = new HashMap<>();
            children.add(curChildMap);
            curChildMap.put(IS_EVEN, getString(ansIds[qsg]));
            childData.add(children);
        }
        FaqExpandableListAdapter mAdapter = new FaqExpandableListAdapter(
                this,
                groupData,
                R.layout.simple_expandable_list_item,
                new String[]{NAME, IS_EVEN}, new int[]{android.R.id.text1, android.R.id.text2},
                childData,
                R.layout.simple_expandable_list_child,
                new String[]{NAME, IS_EVEN},
                new int[]{android.R.id.text1, android.R.id.text2},
                ansIds
        );
        expandableListView.setAdapter(mAdapter);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keep only one group expanded at a time
                if (prev != -1 && prev != groupPosition) {
                    // While prev is -1 nothing is collapsed; expanding group 3 and then group 7
                    // collapses 3 here and leaves prev at 7, and expanding the same group again
                    // skips the collapse.
                    expandableListView.collapseGroup(prev);
                }
                prev = groupPosition;
            }
        });
        // Index 1 of the selected mail app entry is used as a package name; when getPInfo finds
        // nothing, the button keeps its layout icon.
        PInfo pInfo = Util.getPInfo(manager.getSelectedMailApp()[1], this);
        if (pInfo != null) {
            exportBtn.setImageDrawable(pInfo.icon);
        }
        exportBtn.setOnClickListener(this);
    }

    /**
     * Only API 23 to 30 get the runtime write check: below 23 the permission is granted at
     * install, and from 31 on sendMail runs directly. A missing grant is requested, and
     * onRequestPermissionsResult calls sendMail if it is granted.
     */
    public void onEmailBtnClicked(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            boolean hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (hasWritePermission) {
                sendMail();
            } else {
                requestWriteStoragePermission();
            }
        } else {
            sendMail();
        }

    }

    @Override
    protected void onResume() {
        // The inherited view field is set before the base onResume runs, so that call already sees
        // the FAQ list.
        view = findViewById(R.id.faqExpandable);
        super.onResume();
    }

    public void onBackBtnClicked(View v) {
        onBackPressed();
    }

    /**
     * Position of the group expanded most recently, or -1 before any expansion; only the expand
     * listener reads and updates it.
     */
    int prev = -1;


    private void sendMail() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("**/**");
        shareIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{PreferenceManager.getInstance(this).getEmail()});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.FAQ_EMAIL_SUBJECT));
        try {
            // Copies the asset in 1 KB chunks into "FAQ.PDF" in the output directory;
            // FileOutputStream truncates the file, so an earlier copy is replaced even when
            // createNewFile returns false.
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
        // This name must match the file written above, because sendEmail resolves it against the
        // same output directory.
        attachments.add("FAQ.PDF");
        sendEmail(this, attachments, getString(R.string.FAQ_EMAIL_SUBJECT), getString(R.string.FAQ_EMAIL_CONTENT));
    }

    /**
     * Attachment names are relative to FileUtil.getOutputDirectory and are sent as FileProvider
     * URIs. The selected mail app is opened directly when it resolves the intent; otherwise the
     * system chooser is shown.
     */
    protected void sendEmail(Context context, ArrayList<String> attachments, String subject, String message) {
        PreferenceManager preferenceManager = PreferenceManager.getInstance(context);
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("**/**");
        // EXTRA_EMAIL takes an array of recipients; here it holds only the address stored in
        // preferences.
        shareIntent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{preferenceManager.getEmail()});
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String attachment : attachments) {
            // The authority must match a FileProvider declared for this app, and the file must lie
            // under a path it exposes, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "com.drarodex.app.provider",
                    new File(FileUtil.getOutputDirectory(context) + "/" + attachment));
            uris.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Only indexes 1 and 2 are read, as the package and the activity class of the chosen mail
        // app.
        String[] mailApp = preferenceManager.getSelectedMailApp();
        shareIntent.setClassName(mailApp[1], mailApp[2]);
        // Because the component is set first, the check asks whether that exact activity is
        // installed and accepts this intent.
        if (isTargetAppExist(context, shareIntent, mailApp[1], mailApp[2])) {
            context.startActivity(shareIntent);
        } else {
            // Clearing the component makes the intent implicit again, so the chooser lists every
            // app that accepts it.
            shareIntent.setComponent(null);
            context.startActivity(Intent.createChooser(shareIntent, ""));
        }
    }

    /**
     * Returns true when any activity resolved for the intent has both the given package and class
     * name; an empty result list gives false.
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

    private static final int REQUEST_WRITE_STORAGE = 112;

    @Override
    public void onClick(View v) {
        // Only the export button is handled; clicks from other views fall through the switch and
        // do nothing.
        switch (v.getId()) {
            case R.id.ib_faq_export:
                onEmailBtnClicked(v);
                break;
        }
    }

    private void requestWriteStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendMail();
                } else {
                    // The dialog cannot be cancelled with back or an outside tap; its OK button
                    // only closes it, and the export is not retried.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setTitle(R.string.permission_required)
                            .setMessage(R.string.permission_required_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    }

}
