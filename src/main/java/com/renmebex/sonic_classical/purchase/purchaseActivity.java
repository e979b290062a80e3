/*
 * Runs a one-item in-app purchase screen. It reads the product id, the caller tag and a cover
 * image from the launching intent. When online it sets up billing and queries owned items; when
 * offline it falls back to a premium flag stored in the local database. A queried or new purchase
 * counts only if its developer payload equals encodeEmail of the device's Google account, and
 * query results are saved to the database for later offline checks. Results go back to the caller
 * with code 0 plus a purchaseValidate extra on premium, or code 1 on cancel or back.
 */
package com.renmebex.sonic_classical.purchase;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmebex.sonic_classical.MyAlbumsActivity;
import com.renmebex.sonic_classical.R;
import com.renmebex.sonic_classical.database.DatabaseHelper;
import com.renmebex.sonic_classical.database.NetworkUtils;
import com.renmebex.sonic_classical.musicplayer.MusicPlayerActivity;
import com.renmebex.sonic_classical.tab.AllAlbumsActivity;

public class purchaseActivity extends Activity {
	DatabaseHelper database;
	BillingHelper billingHelper;
	String callingActivity;
	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate; the listeners,
	 * encodeEmail and getSku all read it.
	 */
	static String sku ;
	Button buyButton,cancelButton;
	/**
	 * Set only from a verified inventory query or a finished purchase of this sku; updateBuyButton
	 * reads it to choose button visibility.
	 */
	boolean isPremium = false;
	TextView messageView,titleView;
	LinearLayout progressBarLayout;
	RelativeLayout purchaseLayout;
	ImageView crownImage;
	/**
	 * Runs after setup succeeds. On failure it shows a message and hides the buy button; on
	 * success it decides premium status, stores it and updates the UI.
	 */
	BillingHelper.QueryInventoryFinishedListener queryListener=new BillingHelper.QueryInventoryFinishedListener()
	{

		@Override
		public void onQueryInventoryFinished(BillingResult result,BillingInventory inventory) {
			Log.d("purchaseActivity", "Query inventory finished.");
			showContent();
			if (billingHelper == null) return;
			if (result.isFailure()) {
				cancelButton.setText("Exit");
				String errmsg=result.toString();
				// Failures are told apart by substring matches on the result's text, so a change
				// in that text sends the case to the generic branch.
				if(errmsg.contains("1003:Purchase signature verification failed"))
				{
					showError("Purchase verification failed");
					hideBuyButton();
				}
				else if(errmsg.contains("7:Item Already Owned"))
				{
					showError("You are already in premium mode");
					hideBuyButton();
					// An item reported as already owned is treated as premium without checking its
					// payload.
					finishWithPremium();
				}
				else if(errmsg.contains("4:Item unavailable"))
				{
					showError("Product is not available for purchase");
					hideBuyButton();
				}
				else
				{
					showError("Unknown error is occur during purchase please try after some time");
					hideBuyButton();
				}
				return;
			}
			else
			{
				Log.d("purchaseActivity", "Query inventory was successful.");
				BillingPurchase premiumPurchase = inventory.getPurchase(sku);
				// Premium requires both an owned purchase of this sku and a payload matching the
				// current account, so a purchase made under another account reads as not premium.
				isPremium =(premiumPurchase!=null && verifyPurchase(premiumPurchase));
				Log.d("purchaseActivity", "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM"));
				String userEmail=getUserEmail();
				// Stores the verified status under the account name; the offline branches of
				// onCreate and the buy button read it back with isPurchased.
				database.saveInAppPurchase(userEmail,isPremium);
				updateBuyButton();
				if(isPremium){
					finishWithPremium();
				}
				setLoading(false);
				Log.d("purchaseActivity", "Initial inventory query finished; enabling main UI.");
			}
		}
		
	};
	BillingHelper.PurchaseFinishedListener purchaseListener=new BillingHelper.PurchaseFinishedListener()
	{


		@Override
		public void onIabPurchaseFinished(BillingResult result,BillingPurchase purchase) {
			Log.d("purchaseActivity", "Purchase finished: " + result + ", purchase: " + purchase);
			// The helper is null once onDestroy has run, so a callback arriving after that does
			// nothing.
			if (billingHelper == null) return;
			if (result.isFailure()) {
				showError("Error occure during purchase ");
				Log.d("purchaseActivity", "Error purchasing: " + result);
				setLoading(false);
				hideBuyButton();
				cancelButton.setText("Exit");
				return;
			}
			if (!verifyPurchase(purchase)) {
				showError("Error purchasing. Authenticity verification failed.");
				setLoading(false);
				hideBuyButton();
				cancelButton.setText("Exit");
				return;
			}
			Log.d("purchaseActivity", "Purchase successful.");
			// Only this screen's sku finishes the flow; a verified purchase of any other sku
			// leaves the loading state set by the buy button in place.
			if (purchase.getSku().equals(sku)) {
				// bought the premium upgrade!
				Log.d("purchaseActivity", "Purchase is premium upgrade. Congratulating user.");
				showAlert("Thank you for upgrading to premium!");
				isPremium = true;
				updateBuyButton();
				finishWithPremium();
				setLoading(false);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_activity_main);
		buyButton=(Button)findViewById(R.id.button_buy);
		messageView=(TextView)findViewById(R.id.purchase_activity_message);
		progressBarLayout=(LinearLayout)findViewById(R.id.progress_bar_layout);
		purchaseLayout=(RelativeLayout)findViewById(R.id.purchase_layout);
		database=new DatabaseHelper(getApplicationContext());
		cancelButton=(Button)findViewById(R.id.button_cancel);
		titleView=(TextView)findViewById(R.id.purchase_activity_title);
		crownImage=(ImageView)findViewById(R.id.purchase_crown_image);
		sku=getIntent().getStringExtra("googleInAppSKU");
		callingActivity=getIntent().getStringExtra("callingActivity");
		byte[] byteArray = getIntent().getByteArrayExtra("albumImageBitmap");
		Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		crownImage.setImageBitmap(bmp);
		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d("purchaseActivity", "Creating IAB helper.");
		billingHelper = new BillingHelper(this,"YOUR_BASE64_ENCODED_PUBLIC_KEY");

		// enable debug logging (for a production application, you should set this to false).
		billingHelper.enableDebugLogging(true);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d("purchaseActivity", "Starting setup.");
		// Without a connection, setup is never started, so queryListener never runs and only the
		// stored flag decides the screen.
		if(NetworkUtils.isConnected(this))
		{
			billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
				@Override
				public void onIabSetupFinished(BillingResult result) {
					Log.d("purchaseActivity", "Setup finished.");
					// Keeps the purchase layout hidden while the inventory query runs;
					// queryListener calls showContent when it returns.
					showLoading();
					if (!result.isSuccess()) {
						// Oh no, there was a problem.
						showError("Problem setting up in-app billing: " + result);
						return;
					}
					// Have we been disposed of in the meantime? If so, quit.
					if (billingHelper == null){ return;}
					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d("purchaseActivity", "Setup successful. Querying inventory.");
					billingHelper.queryInventoryAsync(queryListener);
				}
			});
		}
		else
		{
			String userEmail=getUserEmail();
			boolean premiumUserCheck=database.isPurchased(userEmail);
			showContent();
			if(premiumUserCheck)
			{
				hideBuyButton();
				finishWithPremium();
				cancelButton.setText("Exit");
			}
			else
			{
				showBuyButton();
			}
		}
	}
	/**
	 * Returns the name of the last "com.google" account in the array, so with several accounts the
	 * last one is used for both the stored flag and the payload.
	 */
	public String getUserEmail()
	{
		String countemail ="";
		AccountManager accountManager = AccountManager.get(this); 
		Account[] account = accountManager.getAccountsByType("com.google"); 
		Log.d("My email id that i want",account[0].toString());
		for (Account account2 : account) {
			countemail = account2.name.toString();
			Log.d("Possible email id of user",countemail);
		}
		return countemail;
	} 
	public void showLoading()
	{
		progressBarLayout.setVisibility(View.VISIBLE);
		purchaseLayout.setVisibility(View.GONE);
	}
	public void showContent()
	{
		progressBarLayout.setVisibility(View.GONE);
		purchaseLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the loading state before anything else; the online path stays loading until
	 * purchaseListener reports back.
	 */
	public void onUpgradeToPremiumVersionButtonClicked(View arg0) 
	{
		
		Log.d("purchaseActivity", "Upgrade button clicked; launching purchase flow for upgrade.");
		setLoading(true);
		String userEmail=getUserEmail();
		String payloadForBilling=encodeEmail(userEmail);
		if(NetworkUtils.isConnected(this))
		{
			// The purchase result comes back through onActivityResult with request code 10001,
			// where the helper is given the first chance to handle it.
			billingHelper.launchPurchaseFlow(this,sku,10001, purchaseListener,payloadForBilling);
		}
		else{
			boolean premiumUserCheck=database.isPurchased(userEmail);
			showContent();
			if(premiumUserCheck)
			{
				hideBuyButton();
				finishWithPremium();
			}
			else
			{
				showBuyButton();
				showError("Internet connection is not available");
			}
		}
	}
	public void onCancelButtonClick(View v)
	{
		// Only the two album callers get a result, code 1 without purchaseValidate; any other
		// caller just sees the screen finish.
		if(callingActivity.equals(AllAlbumsActivity.activityTag))
		{
			Intent intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
			intent.putExtra("callingActivity","purchaseActivity");
			setResult(1,intent);
		}
		if(callingActivity.equals("MyAlbumsActivity"))
		{
			Intent intent = new Intent(getApplicationContext(), MyAlbumsActivity.class);
			intent.putExtra("callingActivity","purchaseActivity");
			setResult(1,intent);
		}
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("purchaseActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (billingHelper == null) return;
		// Results the helper does not claim are passed on to the default Activity handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		else 
		{
			Log.d("purchaseActivity", "onActivityResult handled by IABUtil.");
		}
	}
	/**
	 * Recomputes the expected payload from the current account and sku each time, so it must match
	 * encodeEmail exactly as used when the purchase was launched.
	 */
	boolean verifyPurchase(BillingPurchase priceOfPurchase)
	{
		String userEmail=getUserEmail();
		return priceOfPurchase.getDeveloperPayload().equals(encodeEmail(userEmail));
	}
	public String encodeEmail(String userEmail)
	{
		String charpart="";
		String asciipart="";
		for(int i=0;i<5;i++)
		{
			charpart+=""+userEmail.charAt(i);
			asciipart+=""+(int)userEmail.charAt(i);
		}

		// replaceFirst treats charpart as a regex, so a "." among the first five characters
		// matches any character.
		String emailNew=userEmail.replaceFirst(charpart, asciipart);
		emailNew=emailNew.replaceAll("@", "#");
		emailNew=emailNew.replaceAll("\\.", "@");
		emailNew=emailNew.replaceAll("gmail", "676D61696C");
		emailNew=emailNew.replaceAll("com", "011000110110111101101101 ");
		// trim removes only leading and trailing spaces; the space added after the "com"
		// replacement stays in front of the appended sku.
		return (emailNew + getSku()).trim();
	}
	public String getSku()
	{
		// Concatenating with "" turns a null sku into the text "null" in the payload.
		return sku+"";
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("purchaseActivity", "Destroying helper.");
		// Nulling the field after dispose is what the null checks in the listeners and
		// onActivityResult rely on.
		if (billingHelper != null) {
			billingHelper.dispose();
			billingHelper = null;
		}
	}
	public void showBuyButton()
	{
		buyButton.setVisibility(View.VISIBLE);
		messageView.setText(this.getResources().getString(R.string.purchase_activity_msg));
	}
	public void hideBuyButton()
	{
		buyButton.setVisibility(View.GONE);
	}
	public void updateBuyButton()
	{
		if (isPremium) 
		{
			hideBuyButton();
		}
		else
		{
			showBuyButton();
		}
	}
	/**
	 * Returns result code 0 with purchaseValidate true to an album or player caller and finishes;
	 * for other callers it shows a message and a toast before finishing.
	 */
	public void finishWithPremium()
	{
		if(callingActivity!=null)
		{
			if(callingActivity.equalsIgnoreCase(AllAlbumsActivity.activityTag) || callingActivity.equalsIgnoreCase("MyAlbumsActivity"))
			{
				Intent intent=null;
				if(callingActivity.equalsIgnoreCase(AllAlbumsActivity.activityTag))
				{
					intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
				}
				else if(callingActivity.equalsIgnoreCase("MyAlbumsActivity"))
				{
					intent = new Intent(getApplicationContext(), MyAlbumsActivity.class);
				}
				intent.putExtra("callingActivity", "purchaseActivity");
				intent.putExtra("purchaseValidate", true);
				setResult(0, intent);
				finish();
			}
		}
		// This check also runs after the album branch above has finished the screen; for those
		// callers it goes to the else branch, so they also see the message and toast.
		if(callingActivity.equals("MusicPlayerActivity"))
		{
			Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
			intent.putExtra("callingActivity", "purchaseActivity");
			intent.putExtra("purchaseValidate", true);
			setResult(0, intent);
			finish();
		}
		else
		{
			showError("You are already Purchase the full Version!");
			Toast.makeText(getApplicationContext(), "You are already Purchase the full Version!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	/**
	 * Does the same as showLoading or showContent, but looks both views up by id on every call.
	 */
	void setLoading(boolean loading) {
		findViewById(R.id.purchase_layout).setVisibility(loading ? View.GONE : View.VISIBLE);
		findViewById(R.id.progress_bar_layout).setVisibility(loading ? View.VISIBLE : View.GONE);
	}
	/**
	 * Writes only to the log and the message view; no dialog is shown, and the buy button is left
	 * as it is.
	 */
	void showError(String errorString) {
		Log.e("purchaseActivity", "**** TrivialDrive Error: " + errorString);
		messageView.setText(errorString);

	}
	/**
	 * The neutral button has no listener, so tapping "OK" only dismisses the dialog.
	 */
	void showAlert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d("purchaseActivity", "Showing alert dialog: " + message);
		bld.create().show();
	}
	@Override
	public void onBackPressed()
	{
		// Mirrors onCancelButtonClick, so the back key gives the album callers result code 1
		// before finishing.
		if(callingActivity.equals(AllAlbumsActivity.activityTag))
		{
			Intent intent = new Intent(getApplicationContext(), AllAlbumsActivity.class);
			intent.putExtra("callingActivity","purchaseActivity");
			setResult(1,intent);
		}
		if(callingActivity.equals("MyAlbumsActivity"))
		{
			Intent intent = new Intent(getApplicationContext(), MyAlbumsActivity.class);
			intent.putExtra("callingActivity","purchaseActivity");
			setResult(1,intent);
		}
		finish();
	}
}
