/*
 * Shows the help screen with a version label and rows for support, FAQ, store pages, purchase,
 * privacy, mail and tutorials. onViewCreated wires every row to one click listener, whose switch
 * on the view id forwards to one handler per row. Most handlers open a web or store page through
 * ACTION_VIEW, one starts PurchaseActivity, and sendEmail prepares a support mail with device
 * details. onResume sets the inherited view field and shows the stored user and company names in
 * the title when either is present.
 */
package com.drarodex.app.help;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodex.app.AbsFragment;
import com.drarodex.app.R;
import com.drarodex.app.utils.Util;

import java.util.Locale;

public class HelpFragment extends AbsFragment implements View.OnClickListener {


    /**
     * Header text view, found in onViewCreated and filled in onResume.
     */
    private TextView titleTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.help, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTv = view.findViewById(R.id.titleTv);
        TextView versionTv = view.findViewById(R.id.tv_version);
        // The label is the localized "version" string followed by a fixed number.
        versionTv.setText(getString(R.string.version) + " 3.74");
        view.findViewById(R.id.tv_support).setOnClickListener(this);
        view.findViewById(R.id.tv_faq).setOnClickListener(this);
        view.findViewById(R.id.tv_google_play).setOnClickListener(this);
        view.findViewById(R.id.tv_purchase).setOnClickListener(this);
        view.findViewById(R.id.surveyMenu).setOnClickListener(this);
        view.findViewById(R.id.emailMenu).setOnClickListener(this);
        view.findViewById(R.id.visitFBMenu).setOnClickListener(this);
        view.findViewById(R.id.mw_btn).setOnClickListener(this);
        view.findViewById(R.id.st_btn).setOnClickListener(this);
        view.findViewById(R.id.tv_privacy).setOnClickListener(this);
        // The survey row still gets the listener above, but while it is GONE it cannot be tapped.
        view.findViewById(R.id.surveyMenu).setVisibility(View.GONE);
        view.findViewById(R.id.tut_btn).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // Set before the base onResume runs, so that call already sees the root layout; getView()
        // is non-null here because onCreateView returned a view.
        view = getView().findViewById(R.id.rootlinear);
        super.onResume();
        // The title is replaced when either name is non-empty: a blank user name and the company
        // "Co" give " Co" with a leading space. When both names are blank, the layout's title
        // stays.
        if (manager.getHeadingCompanyName().length() > 0 || manager.getHeadingUserName().length() > 0) {
            titleTv.setText(manager.getHeadingUserName() + " " + manager.getHeadingCompanyName());
        }
    }

    private void startChildActivity(Intent intent, String tag) {
        startActivity(intent);
    }

    public void onFawBtnClicked(View v) {
        String url = Util.getFAQLangUrl(getActivity());
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setData(Uri.parse(url));
        startActivity(videoIntent);
    }

    public void onSupportBtnClicked(View v) {
        String url = Util.getSupportLangUrl(getActivity());
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setData(Uri.parse(url));
        startActivity(videoIntent);
    }

    public void onPlayPageBtnClicked(View v) {
        Intent gpIntent = new Intent(Intent.ACTION_VIEW);
        gpIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
        startActivity(gpIntent);
        // The rated flag is set as soon as the store page is launched, whether or not the user
        // goes on to rate.
        manager.setAppRated(true);
    }

    public void onPrivacyPolicyBtnClicked(View v) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.setData(Uri.parse(Util.getPrivacyLangUrl(getActivity())));
        startActivity(videoIntent);
    }

    public void onPurchaseBtnClicked(View v) {
        startChildActivity(new Intent(getActivity(), PurchaseActivity.class), "PurchaseActivity");
    }

    public void onSurveyMenuClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://survey.example/s.asp?sid=survey-id"));
        startActivity(intent);
    }

    public void onMWBtnClicked(View v) {
        Intent gpIntent = new Intent(Intent.ACTION_VIEW);
        gpIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.worktime"));
        startActivity(gpIntent);
    }

    public void onSTBtnClicked(View v) {
        Intent gpIntent = new Intent(Intent.ACTION_VIEW);
        gpIntent.setData(Uri.parse(Util.getSTLink(getContext())));
        startActivity(gpIntent);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_support:
                onSupportBtnClicked(view);
                break;
            case R.id.tv_faq:
                onFawBtnClicked(view);
                break;
            case R.id.tv_google_play:
                onPlayPageBtnClicked(view);
                break;
            case R.id.tv_purchase:
                onPurchaseBtnClicked(view);
                break;
            case R.id.surveyMenu:
                onSurveyMenuClicked(view);
                break;
            case R.id.emailMenu:
                sendEmail(view);
                break;
            case R.id.visitFBMenu:
                visitFBPager(view);
                break;
            case R.id.mw_btn:
                // None of the handlers here read their View argument, so passing the inherited
                // view field instead of the clicked view gives the same result.
                onMWBtnClicked(this.view);
                break;
            case R.id.st_btn:
                onSTBtnClicked(this.view);
                break;
            case R.id.tv_privacy:
                onPrivacyPolicyBtnClicked(view);
                break;
            case R.id.tut_btn:
                tutorialBtnClicked(this.view);
                break;
        }
    }

    private void tutorialBtnClicked(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://video.example/channel/app-tutorials"));
        startActivity(intent);
    }

    private void sendEmail(View view) {
        // The body is a blank line, the localized prompt, several empty lines as room to type, a
        // separator, and then device details for support.
        String defaultMessageText = "";
        String addititionalText = getString(R.string.kSuuportUserInputText);
        defaultMessageText += " \n";
        defaultMessageText += addititionalText;
        defaultMessageText += "\n \n\n \n \n \n";
        defaultMessageText += "\n -------------------------------- \n";
        defaultMessageText += "\n Debug-Device-info:";
        // The os.version property holds the kernel version string; the build's incremental number
        // follows in parentheses.
        defaultMessageText += "\n OS Version: " + System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")";
        defaultMessageText += "\n OS API Level: " + android.os.Build.VERSION.SDK_INT;
        defaultMessageText += "\n Device: " + android.os.Build.DEVICE;
        defaultMessageText += "\n Model (and Product): " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")";
        // Within this method, this local PackageManager hides the inherited preferences field
        // named manager.
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            defaultMessageText += "\n App Version:" + info.versionName + "\n VersionCode:" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail links, with
        // the support address filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));

        intent.putExtra(Intent.EXTRA_TEXT, defaultMessageText);
        intent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback (Android)");
        startActivity(Intent.createChooser(intent, ""));
    }

    private void visitFBPager(View view) {
        Intent fbIntent = new Intent(Intent.ACTION_VIEW);
        String language = Locale.getDefault().getLanguage();
        // Only a German device locale gets the German page; every other language opens the default
        // page.
        if (language.equals("de")) {
            fbIntent.setData(Uri.parse("https://social.example/page-de/posts/"));
        } else {
            fbIntent.setData(Uri.parse("https://social.example/page/posts/"));
        }
        startActivity(fbIntent);
    }
}
