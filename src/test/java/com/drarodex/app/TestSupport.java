/*
 * Holds steps that several test classes share. One clears static state that outlives Robolectric's
 * per-test Application; the other records a purchase without Google Play. resetPreferences belongs
 * in @Before, before anything calls PreferenceManager.getInstance, so that the next instance is
 * built on the current Application.
 */
package com.drarodex.app;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.drarodex.app.help.PurchaseActivity;
import com.drarodex.app.notification.NotificationService;
import com.drarodex.app.utils.PreferenceManager;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests.
 */
public class TestSupport {

    /**
     * Robolectric gives every test a new Application, but statics live on: the preferences
     * singleton would still hold the previous test's SharedPreferences, and the service flag its
     * state.
     */
    public static void resetPreferences() {
        try {
            // The private singleton field is reached by reflection and set to null, so the next
            // getInstance call creates a fresh instance.
            Field instance = PreferenceManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Cleared so that a service started in an earlier test isn't counted as running.
        NotificationService.running = false;
    }

    /**
     * Buys an in-app item the way a restore does: Play's purchase history, handed to the purchase
     * screen's own listener. Play itself is absent here, so billing otherwise answers unpaid.
     */
    public static void buy(String sku) throws JSONException {
        ActivityController<PurchaseActivity> controller = Robolectric.buildActivity(PurchaseActivity.class).setup();
        // JSON in the form the billing library parses for a history record; productId names the
        // bought item.
        PurchaseHistoryRecord record = new PurchaseHistoryRecord(
                "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token\",\"purchaseTime\":1}", "signature");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Called directly with an OK result, in place of the billing client's answer to a history
        // query.
        controller.get().onPurchaseHistoryResponse(ok, Collections.singletonList(record));
        // Idle so that work the listener posted runs before the screen is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is closed so that later steps don't start with it still open.
        controller.pause().stop().destroy();
    }
}
