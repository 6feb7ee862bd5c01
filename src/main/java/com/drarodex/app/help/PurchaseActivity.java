/*
 * Shows the three in-app products, each marked as purchased or not, and restores earlier purchases
 * through Google Play Billing. onCreate builds a BillingClient with this activity as its purchase
 * listener and connects. When setup reports OK, queryInventoryAsync asks for details of the three
 * SKUs, and a non-empty answer makes loadProducts query the purchase history.
 * onPurchaseHistoryResponse sets the matching purchase flags, then on the UI thread redraws the
 * markers through init, closes the wait dialog and lists the restored products. Tapping a product
 * that is not yet owned opens PurchaseItem for that SKU, and the restore button reruns the same
 * query chain behind a spinner.
 */
package com.drarodex.app.help;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drarodex.app.AbsActivity;
import com.drarodex.app.R;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends AbsActivity
		implements PurchaseHistoryResponseListener, PurchasesUpdatedListener {

	private static final String TAG = "PurchaseAct";
	/**
	 * Product ids sent to Play Billing; PurchaseItem gets one of them as its KEY_ITEM_ID extra and
	 * matches against these constants.
	 */
	public static final String SKU_P1_TIMESHEET = "com.drarodex.appiap.1";
	public static final String SKU_P2_EXPORT = "com.drarodex.appiap.2";
	public static final String SKU_P3_CLOUD = "com.drarodex.appiap.3";

	private ProgressDialog progressDialog;
	/**
	 * The SKUs that queryInventoryAsync asks about; it is filled once in onCreate and must be
	 * complete before the first query runs.
	 */
	private ArrayList<String> productIdsList = new ArrayList<>(3);
	/**
	 * Built in onCreate; every query, acknowledge and consume goes through it, and its purchase
	 * updates arrive in onPurchasesUpdated.
	 */
	private BillingClient mBillingClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase);

		// Filled before the connection starts, because the setup callback queries with this list.
		productIdsList.add(SKU_P1_TIMESHEET);
		productIdsList.add(SKU_P2_EXPORT);
		productIdsList.add(SKU_P3_CLOUD);
		// Create/initialise observer
		mBillingClient = BillingClient.newBuilder(this)
				.setListener(this)
				.enablePendingPurchases()
						.build();

		// Fix the orientation of the current activity.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			// A true portrait_only resource always locks portrait; otherwise the orientation
			// current at creation is locked, so later rotation of the device keeps this layout.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Runs last, after the client exists; its OK callback starts the first inventory query.
		makeInAppConnection();
	}

	/* Google inapp billing */
	void alert(String message) {
		// Modal message whose single OK button only dismisses it; used to report restored
		// products.
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setPositiveButton("OK", null);
		bld.create().show();
	}

	public void onRestoreBtnClicked(View arg0) {
		List<String> skuList = new ArrayList<>();
		skuList.add(SKU_P1_TIMESHEET);
		skuList.add(SKU_P2_EXPORT);
		skuList.add(SKU_P3_CLOUD);

		// The spinner is closed on the UI thread by onPurchaseHistoryResponse or by the error
		// branch of queryInventoryAsync.
		setWaitScreen(true);
		Util.Log("Setup successful. Querying inventory.");
		// Reuses the startup chain: SKU details first, then purchase history.
		queryInventoryAsync();
	}
	private void setWaitScreen(boolean set) {
		if (set) {
			showProgressDialog();
		} else {
			dismissProgressDialog();
		}
	}

	private void showProgressDialog() {
		// Each call builds a new dialog and replaces the reference, so dismissProgressDialog
		// reaches only the latest one; setCancelable(false) keeps the back key from closing it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		// The null check covers a dismiss before any dialog was shown, as happens when the history
		// response arrives after startup.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	private void startChildActivity(Intent intent, String tag) {
		startActivity(intent);
	}

	public void onUnlimitedTimeItemClicked(View arg0) {
		// An item already owned does nothing; otherwise PurchaseItem opens with this SKU.
		boolean check = PreferenceManager.getInstance(this).isPurchasedItem1_TIMESHEET();
		if (check) return;
		Intent intent = new Intent(this, PurchaseItem.class);
		intent.putExtra(PurchaseItem.KEY_ITEM_ID, SKU_P1_TIMESHEET);
		startChildActivity(intent, "PurchaseItem");
	}

	public void onEmailDataItemClicked(View arg0) {
		boolean check = PreferenceManager.getInstance(this).isPurchasedItem2_EXPORT();
		if (check) return;
		Intent intent = new Intent(this, PurchaseItem.class);
		intent.putExtra(PurchaseItem.KEY_ITEM_ID, SKU_P2_EXPORT);
		startChildActivity(intent, "PurchaseItem");
	}

	public void onCloudItemClicked(View arg0) {
		boolean check = PreferenceManager.getInstance(this).isPurchasedItem3_CLOUD();
		if (check) return;
		Intent intent = new Intent(this, PurchaseItem.class);
		intent.putExtra(PurchaseItem.KEY_ITEM_ID, SKU_P3_CLOUD);
		startChildActivity(intent, "PurchaseItem");
	}

	private void init() {
		ImageView iapTimeTrackingIV = findViewById(R.id.inappTimeTrackingIv);
		ImageView iapExportIV = findViewById(R.id.inappExportIv);
		ImageView iapCloudIV = findViewById(R.id.inappCloudIv);
		// manager is an inherited field; each marker shows checked when its flag is set and
		// table_indicator otherwise. Runs on every resume and after a restore, so flags written
		// elsewhere show up.
		if (manager.isPurchasedItem1_TIMESHEET()) iapTimeTrackingIV.setImageResource(R.drawable.checked);
		else iapTimeTrackingIV.setImageResource(R.drawable.table_indicator);

		if (manager.isPurchasedItem2_EXPORT()) iapExportIV.setImageResource(R.drawable.checked);
		else iapExportIV.setImageResource(R.drawable.table_indicator);

		if (manager.isPurchasedItem3_CLOUD()) iapCloudIV.setImageResource(R.drawable.checked);
		else iapCloudIV.setImageResource(R.drawable.table_indicator);

	}

	@Override
	protected void onResume() {
		// view is inherited and is set here before super.onResume runs.
		view = findViewById(R.id.rootlinear);
		super.onResume();
		// Redraws the markers when returning from PurchaseItem, which may have saved a purchase.
		init();

	}

	public void onBackBtnClicked(View arg0) {
		onBackPressed();
	}

	private void makeInAppConnection() {
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Only an OK setup starts the query; any other code leaves the screen without
				// product data.
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
					// The BillingClient is ready. You can query purchases here.
					queryInventoryAsync();
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				// No reconnect attempt is made here.

			}
		});
	}

	// make query to retrieve product information
	private void queryInventoryAsync() {
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(productIdsList).setType(BillingClient.SkuType.INAPP);
		mBillingClient.querySkuDetailsAsync(params.build(),
				new SkuDetailsResponseListener() {
					public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						// UI work in these callbacks is posted with runOnUiThread rather than done
						// directly.
						int response = billingResult.getResponseCode();
						if (response == BillingClient.BillingResponseCode.OK) {
							//Google play is available to do work
							if (skuDetailsList != null) {
								for (SkuDetails skuDetails : skuDetailsList) {
									updateListCoin(skuDetails);
								}
								int list_size = skuDetailsList.size();
								// History is queried only when Play returned at least one of the
								// requested products.
								if (list_size > 0) {
									loadProducts();
								}
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A non-OK response only closes the spinner, with no message.
									setWaitScreen(false);
								}
							});

						}
					}
				});
	}

	private void updateListCoin(SkuDetails skuDetails) {
		// Log the product description
		Log.d(TAG, skuDetails.getDescription());
	}

	private void handlePurchase (String purchaseToken) {
		// Consumes the purchase behind the token; called only after a successful acknowledge, and
		// the consume result is ignored.
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();
		mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
				// Result not used.
			}
		});

	}

	/**
	 * Results arrive in onPurchaseHistoryResponse, because this activity is passed as the
	 * listener.
	 */
	private void loadProducts() {
		//Call the query here.
		mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, this);
	}

	/**
	 * Acknowledges the purchase and, on OK only, passes the same token to handlePurchase to be
	 * consumed; other response codes are dropped.
	 */
	private void acknowledgePurchase(final String purchaseToken) {
		AcknowledgePurchaseParams acknowledgePurchaseParams =
				AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();
		mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					String debugMsg = billingResult.getDebugMessage();
					handlePurchase(purchaseToken);
				}
			}
		});
	}

	@Override
	public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
		// Only an OK response with a non-null list updates anything here.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			StringBuilder message = new StringBuilder();
			for (final PurchaseHistoryRecord purchase : list) {
				// Records with no SKUs or an empty token are skipped. Flags are only ever set to
				// true here, never cleared. A record listing SKU_P1_TIMESHEET and SKU_P3_CLOUD
				// adds two lines to the message.
				if (purchase.getSkus().size() > 0 && !TextUtils.isEmpty(purchase.getPurchaseToken())) {
					for (String sku : purchase.getSkus()) {
						if (sku.equals(SKU_P1_TIMESHEET)) {
							manager.setPurchaseItem1_TIMESHEET(true);
							message.append("\n");
							message.append(getString(R.string.PRODUCT_INAPP_1));
						} else if (sku.equals(SKU_P2_EXPORT)) {
							manager.setPurchaseItem2_EXPORT(true);
							message.append("\n");
							message.append(getString(R.string.PRODUCT_INAPP_2));
						} else if (sku.equals(SKU_P3_CLOUD)) {
							manager.setPurchaseItem3_CLOUD(true);
							message.append("\n");
							message.append(getString(R.string.PRODUCT_INAPP_3));
						}
					}
				}
			}
			// Flags are written first, then init redraws them. The alert appears only when a known
			// SKU was found; with one timesheet record its text is restore_success, a space, a
			// newline, then PRODUCT_INAPP_1.
			runOnUiThread(() -> {
				init();
				setWaitScreen(false);
				if (message.length() > 0)
					alert(getString(R.string.restore_success) + " " + message.toString());
			});
		}
	}

	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
		// Every purchase in an OK update is acknowledged, and handlePurchase then consumes it; no
		// purchase flag is written on this path.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			if (purchases == null) return;
			for (Purchase purchase : purchases) {
				for (String sku : purchase.getSkus()) {
					if (sku.equals(SKU_P1_TIMESHEET)) {

					} else if (sku.equals(SKU_P2_EXPORT)) {

					} else if (sku.equals(SKU_P3_CLOUD)) {

					}
				}
				acknowledgePurchase(purchase.getPurchaseToken());
			}
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			// showToast is inherited.
			showToast("You've cancelled the Google play billing process...");
		} else {
			// Handle any other error codes.
			showToast("Item not found or Google play billing error...");
		}
	}

}
