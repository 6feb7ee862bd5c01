/*
 * Detail screen for one in-app product, chosen by the SKU in the KEY_ITEM_ID extra, that shows the
 * product's text and price and starts the Google Play purchase. onCreate stores the SKU, builds a
 * BillingClient with this activity as its purchase listener, fills the static text and connects.
 * When setup reports OK, the SKU's details are fetched, kept in skuDetails and written as the
 * price on the buy button, then purchase history is queried to restore an earlier purchase. The
 * buy button launches the billing flow; onPurchasesUpdated acknowledges new purchases, and
 * savePurchase sets the matching PreferenceManager flag and shows a toast.
 */
package com.drarodex.app.help;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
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
import com.drarodex.app.R;
import com.drarodex.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class PurchaseItem extends AppCompatActivity implements PurchaseHistoryResponseListener, PurchasesUpdatedListener {


	public static final String KEY_ITEM_ID = "purchase_item_id";

	/**
	 * Null until the details query returns; onBuyNowBtnClicked refuses to buy while it is null.
	 */
	private SkuDetails skuDetails = null;
	/**
	 * Set at the end of onCreate; showProgressDialog uses it as the dialog's context.
	 */
	private Activity mActivity;
	private ProgressDialog progressDialog;
	/**
	 * Appended to every savePurchase message. It is set only on ITEM_ALREADY_OWNED and never
	 * reset, so later messages on this screen keep it.
	 */
	private String messageExtra = "";

	/**
	 * Read from the intent extra; init and both billing callbacks compare against it.
	 */
	private static String SKU;
	private BillingClient mBillingClient = null;

	/**
	 * Holds just SKU, so the details query asks about one product.
	 */
	private final ArrayList<String> productIdsList = new ArrayList<>(1);

	private void showProgressDialog() {
		progressDialog  = new ProgressDialog(mActivity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	private void dismissProgressDialog() {
		if( progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_item);

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			SKU = extras.getString(KEY_ITEM_ID);
		} else {
			finish();
		}
		// Added before the client connects, because the setup callback queries with this list.
		productIdsList.add(SKU);

		// Create/initialise observer
		mBillingClient = BillingClient.newBuilder(this)
				.setListener(this)
				.enablePendingPurchases()
				.build();


		// init reads SKU, so it must run after the extra is read.
		init();
		makeInAppConnection();
		mActivity = this;

	}
	private void setWaitScreen(boolean set) {
		if (set) showProgressDialog();
		else dismissProgressDialog();
	}

	/**
	 * Unlike PurchaseActivity's dialog, messages here are short toasts.
	 */
	void alert(String message) {
		showToast(message);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void onBuyNowBtnClicked(View arg0) {
		// Needs both the client and fetched details. The auto-query preference is set right after
		// the flow is launched, whatever the launch returns.
		if (mBillingClient != null && skuDetails != null) {
			onPurchaseClicked(skuDetails);
			PreferenceManager.getInstance(this).setShouldAutoQuery(true);
		} else {
			showToast(getString(R.string.error_product_query));
		}
	}

	private void onPurchaseClicked(SkuDetails skuDetails) {
		// The result comes back through onPurchasesUpdated, as this activity is the client's
		// listener.
		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetails)
				.build();
		mBillingClient.launchBillingFlow(this, billingFlowParams);
	}

	private void init() {
		ImageView savedItemIv = findViewById(R.id.purchaseItemImage);
		TextView savedItemTitleTV = findViewById(R.id.itemTitle);
		TextView savedItemTextTv = findViewById(R.id.itemDetails);
		// An SKU matching none of the three leaves the layout's own texts and image.
		if (SKU.equals(PurchaseActivity.SKU_P1_TIMESHEET)) {
			savedItemIv.setImageResource(R.drawable.ic_calendar);
			savedItemTitleTV.setText(R.string.PRODUCT_INAPP_HEADER2);
			savedItemTextTv.setText(R.string.PRODUCT_INAPP_NARRATIVE_DETAILS_1);
		} else if (SKU.equals(PurchaseActivity.SKU_P2_EXPORT)) {
			savedItemIv.setImageResource(R.drawable.ic_pdf);
			savedItemTitleTV.setText(R.string.PRODUCT_INAPP_HEADER);
			savedItemTextTv.setText(R.string.PRODUCT_INAPP_NARRATIVE_DETAILS_2);
		} else if (SKU.equals(PurchaseActivity.SKU_P3_CLOUD)) {
			savedItemIv.setImageResource(R.drawable.inapp_item_3);
			savedItemTitleTV.setText(R.string.PRODUCT_INAPP_3);
			savedItemTextTv.setText(R.string.PRODUCT_INAPP_NARRATIVE_DETAILS_3);
		}
		Button buyNowBtn = findViewById(R.id.purchaseItemBtn);
		// The button shows the title plus "-" until updateListCoin replaces it with the price.
		String buynowText = getString(R.string.PRODUCT_INAPP_BUY_BUTTON_TITLE) + "-";
		buyNowBtn.setText(buynowText);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onBackBtnClicked(View arg0) {
		onBackPressed();
	}

	private void makeInAppConnection() {
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Only an OK setup fetches details; otherwise skuDetails stays null and buying
				// shows error_product_query.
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
					public void onSkuDetailsResponse(BillingResult billingResult,
													 List<SkuDetails> skuDetailsList) {
						int response = billingResult.getResponseCode();
						// A non-OK response or null list does nothing, so the button keeps its "-"
						// placeholder.
						if (response == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
								for (SkuDetails skuDetails : skuDetailsList) {
									// Posted because updateListCoin changes the button and
									// skuDetails; the history query below is started without
									// waiting for these posts to run.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											updateListCoin(skuDetails);
										}
									});
								}
								int list_size = skuDetailsList.size();
								// History is queried only when the product itself was found.
								if (list_size > 0) {
									loadProducts();
								}
						}
					}
				});
	}


	private void updateListCoin(SkuDetails skuDetails) {
		// Keep the product and show its price on the buy button
		this.skuDetails = skuDetails;
		String price = skuDetails.getPrice();
		Button buyNowBtn = findViewById(R.id.purchaseItemBtn);
		// The title and price are joined with no separator; the button text is the title
		// immediately followed by the price string.
		String buynowText = getString(R.string.PRODUCT_INAPP_BUY_BUTTON_TITLE) + price;
		buyNowBtn.setText(buynowText);
	}

	private void loadProducts() {
		//Call the query here.
		mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, this);
	}

	@Override
	public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
		// An empty or null list, or a non-OK code, does nothing.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
			String message = "";
			for (final PurchaseHistoryRecord purchase : list) {
				if (purchase.getSkus().size() > 0 && !TextUtils.isEmpty(purchase.getPurchaseToken())) {
					for (String sku : purchase.getSkus()) {
						// Only records for this screen's SKU count, and the switch sets the
						// matching flag; default is reached only when SKU is none of the three
						// constants.
						if (sku.equals(SKU)) {
							switch (sku) {
								case PurchaseActivity.SKU_P1_TIMESHEET:
									PreferenceManager.getInstance(this)
											.setPurchaseItem1_TIMESHEET(true);

									message = getString(R.string.restore_success);
									break;
								case PurchaseActivity.SKU_P2_EXPORT:
									PreferenceManager.getInstance(this)
											.setPurchaseItem2_EXPORT(true);
									message = getString(R.string.restore_success);
									break;
								case PurchaseActivity.SKU_P3_CLOUD:
									PreferenceManager.getInstance(this)
											.setPurchaseItem3_CLOUD(true);
									message = getString(R.string.restore_success);
									break;
								default:
									message = getString(R.string.error_purchase_failed);
									break;
							}
						}
					}
				}
			}
			String finalMessage = message;
			// setWaitScreen(false) does nothing when no dialog exists, because
			// dismissProgressDialog checks for null and whether it is showing.
			runOnUiThread(() -> {
				setWaitScreen(false);
				if (finalMessage.length() > 0)
					alert(finalMessage);
			});

		}
	}

	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
		// Each purchase in an OK update goes to handlePurchase.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
			for (Purchase purchase: list) {
				handlePurchase(purchase);
			}

		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			showToast("You've cancelled the Google play billing process...");
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			// No purchase object comes with this code, so the screen's own SKU is saved directly
			// and the toast adds that nothing was charged.
			messageExtra = " But you are not charged, only your old purchase restore!";
			ArrayList<String> sku = new ArrayList<>(1);
			sku.add(SKU);
			savePurchase(sku);
		} else {
			// Handle any other error codes.
			showToast("Item not found or Google play billing error...");
		}
	}

	private void handlePurchase(Purchase purchase) {
		// Purchases in any state other than PURCHASED are ignored. Unacknowledged purchases are
		// saved only after the acknowledge succeeds; already acknowledged ones are saved at once.
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			if (!purchase.isAcknowledged()) {
				acknowledgePurchase(purchase.getPurchaseToken(), purchase.getSkus());
			} else {
				savePurchase(purchase.getSkus());
			}
		}
	}

	private void acknowledgePurchase(String purchaseToken, ArrayList<String> skus) {
		AcknowledgePurchaseParams acknowledgePurchaseParams =
				AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();
		mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
			@Override
			public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
				// Captured for the failure toast below.
				String debugMsg = billingResult.getDebugMessage();
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					savePurchase(skus);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							alert("There is a problem processing you payment. "+debugMsg);
						}
					});
				}
			}
		});
	}

	private void  savePurchase(ArrayList<String> skus) {
		// Starts as purchase_success; an SKU outside the three switches it to
		// error_purchase_failed, while known SKUs still get their flags. For example,
		// [SKU_P2_EXPORT] sets the export flag and shows purchase_success plus messageExtra.
		String message = getString(R.string.purchase_success);
		for (String sku : skus) {
			if (sku.equals(PurchaseActivity.SKU_P1_TIMESHEET)) {
				PreferenceManager.getInstance(this)
						.setPurchaseItem1_TIMESHEET(true);
			} else if (sku.equals(PurchaseActivity.SKU_P2_EXPORT)) {
				PreferenceManager.getInstance(this)
						.setPurchaseItem2_EXPORT(true);
			} else if (sku.equals(PurchaseActivity.SKU_P3_CLOUD)) {
				PreferenceManager.getInstance(this)
						.setPurchaseItem3_CLOUD(true);
			} else {
				message = getString(R.string.error_purchase_failed);
			}
		}
		message += messageExtra;
		String finalMessage = message;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No toast is shown once the activity is finishing.
				if (!isFinishing())
					alert(finalMessage);
			}
		});
	}

	private void consumePurchase(String purchaseToken) {
		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchaseToken)
						.build();
		mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
				// Result not used.
			}
		});	}
}
