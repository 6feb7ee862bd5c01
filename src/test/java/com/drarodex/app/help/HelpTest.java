/*
 * Robolectric tests for the help tab and the screens it leads to: the link buttons, the two FAQ
 * screens with their PDF export, and the purchase screens when no billing service answers. Each
 * test builds activities from scratch, clicks real views and reads back what Robolectric's shadows
 * recorded: the next started activity, the latest dialog or toast, or a WebView's last loaded URL.
 * The helpers at the end find views by id name or visible text and drain the main looper between
 * steps. Preferences are reset before every test, so purchase flags, the rated flag and the
 * install date never leak from one test into the next.
 */
package com.drarodex.app.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.drarodex.app.Global;
import com.drarodex.app.MainActivity;
import com.drarodex.app.R;
import com.drarodex.app.TestSupport;
import com.drarodex.app.utils.FileUtil;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        // Clearing preferences first gives every test the same start whatever order the tests run
        // in: nothing bought, not rated, no install date set.
        TestSupport.resetPreferences();
    }

    @Test
    public void helpPageButtonsStartTheirIntents() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_help).performClick();
        // Posted work on the main looper must run before the help page's views hold their text.
        idle();
        // The version line must end with a space and the version number.
        assertTrue(((TextView) main.findViewById(R.id.tv_version)).getText().toString().endsWith(" 3.74"));

        // Pairs of view-id name and the exact data string its click must carry; the first three
        // come from Util so they follow the device language.
        String[][] links = {
                {"tv_support", Util.getSupportLangUrl(main)}, {"tv_faq", Util.getFAQLangUrl(main)},
                {"tv_privacy", Util.getPrivacyLangUrl(main)},
                {"tv_google_play", "https://play.google.com/store/apps/details?id=com.example.app"},
                {"mw_btn", "https://play.google.com/store/apps/details?id=com.example.worktime"},
                {"st_btn", "https://play.google.com/store/apps/details?id=com.drarodex.app"},
                {"visitFBMenu", "https://social.example/page/posts/"},
                {"tut_btn", "https://video.example/channel/app-tutorials"}};
        for (String[] link : links) {
            Intent started = click(main, link[0]);
            assertEquals(link[0], Intent.ACTION_VIEW, started.getAction());
            assertEquals(link[0], link[1], started.getDataString());
        }
        // The rated flag was cleared in setUp, so it can only have been set by one of the link
        // clicks above, which is why it is checked after the loop.
        assertTrue(PreferenceManager.getInstance(main).isAppRated());

        Intent purchase = click(main, "tv_purchase");
        // The purchase entry opens PurchaseActivity through an explicit component rather than a
        // VIEW link.
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());

        Intent mail = click(main, "emailMenu");
        // The mail entry wraps its send intent in a chooser; the inner intent holds the mailto
        // address and a body that includes the device's API level.
        Intent sendTo = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals(Uri.parse("mailto:support@app.example"), sendTo.getData());
        assertTrue(sendTo.getStringExtra(Intent.EXTRA_TEXT).contains("OS API Level: "));
    }

    @Test
    public void faqShowsItsEntriesAndMailsThePdf() throws Exception {
        // As TemplateDetailsActivity.onInfoBtnClicked starts it: no extras.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewFaqActivity.class);
        NewFaqActivity faq = Robolectric.buildActivity(NewFaqActivity.class, open).setup().get();
        // The shadow WebView only records the URL; opening the asset path after the prefix proves
        // the page actually ships in the assets.
        String page = shadowOf((WebView) faq.findViewById(R.id.supportWv)).getLastLoadedUrl();
        assertEquals("file:///android_asset/raw-en/faq.htm", page);
        try (InputStream in = faq.getAssets().open(page.substring("file:///android_asset/".length()))) {
            assertTrue(in.read() >= 0);
        }

        // Export copies the PDF into the output directory and offers it through a chooser around a
        // SEND_MULTIPLE intent.
        faq.findViewById(R.id.ib_faq_export).performClick();
        Intent chooser = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertNull("no stored mail app: any app may take it", send.getComponent());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI on the app's provider authority, not a raw file path.
        assertEquals("content", streams.get(0).getScheme());
        assertEquals("com.drarodex.app.provider", streams.get(0).getAuthority());
        // The copied file must have exactly as many bytes as the asset; the asset is named FAQ.pdf
        // and the copy FAQ.PDF.
        File pdf = new File(FileUtil.getOutputDirectory(faq), "FAQ.PDF");
        assertEquals(size(faq.getAssets().open("FAQ.pdf")), pdf.length());

        FaqActivity list = Robolectric.buildActivity(FaqActivity.class).setup().get();
        ExpandableListView questions = list.findViewById(R.id.faqExpandable);
        ExpandableListAdapter adapter = questions.getExpandableListAdapter();
        // The list screen holds twenty question groups; group 0 and its single child must show the
        // first question and answer strings.
        assertEquals(20, adapter.getGroupCount());
        // The views are built straight from the adapter with no convertView, so nothing has to be
        // laid out first.
        View question = adapter.getGroupView(0, false, null, questions);
        View answer = adapter.getChildView(0, 0, true, null, questions);
        assertEquals(list.getString(R.string.FAQ_Question_1), text(question, android.R.id.text1));
        // getText keeps any styling of the answer, so both sides are turned into plain strings
        // before comparing.
        assertEquals(list.getText(R.string.FAQ_Answer_1).toString(), text(answer, android.R.id.text2));

        // The list's export sends the same PDF through the provider too.
        list.findViewById(R.id.ib_faq_export).performClick();
        send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getComponent());
        streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content", streams.get(0).getScheme());
    }

    @Test
    public void withoutBillingThePurchaseScreensShowUnpaidAndStayUsable() {
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        idle();
        for (int icon : new int[]{R.id.inappTimeTrackingIv, R.id.inappExportIv, R.id.inappCloudIv}) {
            ImageView iv = store.findViewById(icon);
            assertEquals(R.drawable.table_indicator, shadowOf(iv.getDrawable()).getCreatedFromResId());
        }
        // Restore is found by its visible label; once the looper drains, the progress dialog it
        // opened must already be dismissed.
        clickText(store, R.string.help_restore);
        idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertNotNull(spinner);
        assertFalse("restore spinner closed", spinner.isShowing());

        ((View) store.findViewById(R.id.inappExportIv).getParent()).performClick();
        Intent open = shadowOf(store).getNextStartedActivity();
        assertEquals(PurchaseActivity.SKU_P2_EXPORT, open.getStringExtra(PurchaseItem.KEY_ITEM_ID));

        PurchaseItem item = Robolectric.buildActivity(PurchaseItem.class, open).setup().get();
        idle();
        TextView buy = item.findViewById(R.id.purchaseItemBtn);
        assertEquals(item.getString(R.string.PRODUCT_INAPP_HEADER), text(item.getWindow().getDecorView(), R.id.itemTitle));
        // With no product details returned, the price part of the button is left as a dash.
        assertTrue(buy.getText().toString().endsWith("-"));
        buy.performClick();
        idle();
        // Buying without product details shows the query-error toast, keeps the screen open and
        // records nothing in preferences.
        assertEquals(item.getString(R.string.error_product_query), ShadowToast.getTextOfLatestToast());
        assertFalse(item.isFinishing());
        assertFalse(PreferenceManager.getInstance(item).isPurchasedItem2_EXPORT());
    }

    @Test
    public void restoredPurchaseMarksTheItemAndLiftsTheTimeSheetPrompt() throws Exception {
        // Installed twenty days ago: the time sheet asks for the purchase on its first showing.
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication())
                .setInstallDate(System.currentTimeMillis() - 20L * 24 * 60 * 60 * 1000);
        // The prompt must show before buying, so the same check afterwards proves the purchase
        // removes it, not the install date.
        assertTrue(timeSheetAsksForPurchase());

        // The time-sheet SKU is recorded as owned before the store is built, so the store reads it
        // on creation.
        TestSupport.buy(PurchaseActivity.SKU_P1_TIMESHEET);

        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        ImageView iv = store.findViewById(R.id.inappTimeTrackingIv);
        assertEquals(R.drawable.checked, shadowOf(iv.getDrawable()).getCreatedFromResId());
        ((View) iv.getParent()).performClick();
        assertNull("an owned item is not offered again", shadowOf(store).getNextStartedActivity());
        assertFalse(timeSheetAsksForPurchase());
    }

    @Test
    public void purchaseHandedToPurchaseItemIsRecorded() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PurchaseItem.class)
                .putExtra(PurchaseItem.KEY_ITEM_ID, PurchaseActivity.SKU_P3_CLOUD);
        PurchaseItem item = Robolectric.buildActivity(PurchaseItem.class, open).setup().get();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        PreferenceManager prefs = PreferenceManager.getInstance(item);

        // Not yet acknowledged: acknowledging needs Play, which is absent, so nothing is recorded.
        item.onPurchasesUpdated(ok, Collections.singletonList(purchase(false)));
        idle();
        assertFalse(prefs.isPurchasedItem3_CLOUD());

        // An already acknowledged purchase needs no billing call, so it is saved at once.
        item.onPurchasesUpdated(ok, Collections.singletonList(purchase(true)));
        idle();
        assertTrue(prefs.isPurchasedItem3_CLOUD());
        assertEquals(item.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
    }

    private static Purchase purchase(boolean acknowledged) throws Exception {
        // Builds a Purchase from its JSON with the cloud SKU, a token and the given acknowledged
        // flag.
        return new Purchase("{\"productId\":\"" + PurchaseActivity.SKU_P3_CLOUD + "\",\"purchaseToken\":\"token\","
                + "\"purchaseState\":1,\"acknowledged\":" + acknowledged + "}", "signature");
    }

    /** Opens the main screen as on a fresh start and tells whether the time sheet's purchase prompt shows. */
    private static boolean timeSheetAsksForPurchase() {
        // The prompt belongs to a fresh start, so isFirstLaunch is set; resetting the dialog list
        // keeps a prompt from an earlier call from being counted.
        Global.isFirstLaunch = true;
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        String prompt = main.getString(R.string.PRODUCT_INAPP_MESSAGE2);
        // Only a dialog still showing with exactly the prompt text counts; any other launch dialog
        // is skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && prompt.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                return true;
            }
        }
        return false;
    }

    private static Intent click(Activity activity, String idName) {
        // The id is looked up by name so tests can list views as strings; the assertion names the
        // view when its click started no activity.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(idName + " started nothing", started);
        return started;
    }

    private static void clickText(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window by visible text and clicks the first match; if no view has
        // that text, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static long size(InputStream in) throws Exception {
        // Counts bytes one read at a time until end of stream and closes the stream it was handed.
        try (InputStream stream = in) {
            long size = 0;
            while (stream.read() >= 0) {
                size++;
            }
            return size;
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // In Robolectric's paused looper mode, posted tasks run only when the main looper is told
        // to idle.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
