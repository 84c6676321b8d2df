/*
 * Shows a premium purchase screen that offers a monthly and a yearly subscription and can restore
 * earlier purchases. onCreate builds two MySubscription helpers and one MyBilling helper, then
 * starts an IabHelper whose setup callback launches GetPurchaseListAsync. That task queries owned
 * subscriptions and in-app items, stores them in purchasesList, and chooses between the
 * old-purchases panel and the price panel. Prices, titles and purchase flags are read from default
 * SharedPreferences keys such as PMSN_microprice and isPMSNPurchased. The helpers report back
 * through onUpdateBilling, which may close the screen with RESULT_OK, and onDestroy tears them
 * down together with the IabHelper.
 */
package com.ixlarel.backgroundchanger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlarel.util.IabHelper;
import com.ixlarel.util.IabResult;
import com.ixlarel.util.Inventory;
import com.ixlarel.util.Purchase;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements BillingUpdateInterface because the helpers built in onCreate receive this activity as
 * their callback and report through onUpdateBilling.
 */
public class PremiumActivity extends Activity implements BillingUpdateInterface{

    //**************************************************
    // Initialize
    //**************************************************
    String activity = null;
    /**
     * Used only for the purchase query in getPurchasesList; onDestroy disposes and nulls it, and
     * the setup callback checks for null before starting the query.
     */
    IabHelper mHelper;

    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * The SKU constants are compared against Purchase.getSku() in onPostExecute, getPurchaseTitle
     * and restorePurchases, and the subscription ones are also handed to the MySubscription
     * helpers.
     */
    String SKU_REMOVE_ADS = "com.cooooooo.baccccccccccccccc.ppppppp";

    String SKU_PREMIUM_MONTHLY_SUBS = "com.cooooooo.baccccccccccccccc.ppppppp_monthlysubs";

    String SKU_PREMIUM_YEARLY_SUBS = "com.cooooooo.baccccccccccccccc.ppppppp_yearlysubs";

    /**
     * Each subscription helper gets a SKU, a preference flag name and a number; the flag names
     * isPMSNPurchased and isPYSNPurchased are the same keys this activity reads in setUpPrices,
     * onResume and onUpdateBilling.
     */
    MySubscription premiumMonthlySubs = null;
    MySubscription premiumYearlySubs = null;
    MyBilling myBilling = null;

    /**
     * Null until getPurchasesList runs, so a restore tap before any query has run reaches the null
     * branch of restorePurchases and shows the no-purchases dialog.
     */
    List<Purchase> purchasesList = null;
    //***************************************************
    // Layouts
    //***************************************************

    TextView restore_purchases_txt;
    TextView txt_dismiss;
    TextView txt_dismiss_info;
    LinearLayout old_purchases;
    RelativeLayout new_purchases;




    TextView old_purchase_msg;


    RelativeLayout monthly_plan;
    TextView monthly_amount;
    TextView trial_txt_mnth;

    RelativeLayout yearly_plan;
    TextView trial_txt_yearly;
    TextView yearly_amount;

    TextView offer_txt;
    RelativeLayout lay_dismiss;

    SharedPreferences remove_ad_pref;

    /**
     * Label texts assembled by setUpPrices, either computed from micro-prices or taken from stored
     * price strings when that computation throws.
     */
    String offer,yearly,montly;
    ImageButton close;




    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_premium);

        //*******************************************
        // Billing
        //*******************************************

        premiumMonthlySubs = new MySubscription(this,this,SKU_PREMIUM_MONTHLY_SUBS,"isPMSNPurchased",10213);
        premiumMonthlySubs.onCreate();

        premiumYearlySubs = new MySubscription(this,this,SKU_PREMIUM_YEARLY_SUBS,"isPYSNPurchased",10214);
        premiumYearlySubs.onCreate();

        myBilling = new MyBilling(this,this);
        myBilling.onCreate();


        // Default preferences supply prices, titles, currency code and purchase flags to the rest
        // of the screen.
        remove_ad_pref = PreferenceManager.getDefaultSharedPreferences(this);


        //********************************************
        // Billing
        //********************************************
        // compute your public key and store it in base64EncodedPublicKey
        mHelper = new IabHelper(this,base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        // The purchase query starts only when setup succeeds and mHelper is still set; after a
        // failed setup neither panel is switched by code and the restore link stays in its layout
        // state.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.

                } else if(mHelper== null){
                    // Something went wrong;

                }else{
                    // You are connected to market
                    new GetPurchaseListAsync().execute();
                }
            }

        });

        // init binds the views that GetPurchaseListAsync and setUpPrices later write to, and wires
        // the click handlers.
        init();

    }

    private void init() {



        // The extra is only tested for null, and both branches below hide the dismiss info text.
        activity = getIntent().getStringExtra("activity");

        monthly_amount = (TextView) findViewById(R.id.month_amount_txt);
        yearly_amount = (TextView) findViewById(R.id.annual_amount_txt);
        offer_txt = (TextView) findViewById(R.id.offer_txt);

        txt_dismiss = (TextView) findViewById(R.id.txt_dismiss);
        restore_purchases_txt = (TextView) findViewById(R.id.txt_restorePurchase);

        trial_txt_mnth = (TextView) findViewById(R.id.trial_txt_month);
        trial_txt_yearly = (TextView) findViewById(R.id.trial_txt_yearly);
        txt_dismiss_info = (TextView) findViewById(R.id.txt_dismissinfo);

        old_purchase_msg = (TextView) findViewById(R.id.old_purchases_msg);

        monthly_plan = (RelativeLayout) findViewById(R.id.monyhly_plan_lay);
        yearly_plan = (RelativeLayout) findViewById(R.id.annual_plan_lay);

        lay_dismiss = (RelativeLayout) findViewById(R.id.lay_dismiss);

        old_purchases = (LinearLayout) findViewById(R.id.lay_old_puchases);
        new_purchases = (RelativeLayout) findViewById(R.id.lay_new_purchases);

        close =(ImageButton) findViewById(R.id.btn_close);
        TextView txtGet=(TextView) findViewById(R.id.txtGet);
        String source =getResources().getString(R.string.premium_access);

        SpannableString content = new SpannableString(source);
        // The underline covers the whole string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, source.length(), 0);
        txtGet.setText(content);







        if(activity!=null){
            txt_dismiss_info.setVisibility(View.GONE);

        }else{
            txt_dismiss_info.setVisibility(View.GONE);
        }


        monthly_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                premiumMonthlySubs.purchaseRemoveAds();
            }
        });

        yearly_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                premiumYearlySubs.purchaseRemoveAds();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        restore_purchases_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores from the list gathered by the last query rather than querying again.
                restorePurchases(purchasesList);
            }
        });

        lay_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing returns RESULT_OK to the caller, while the close button finishes
                // without setting a result.
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * Shows a non-cancelable spinner, runs getPurchasesList off the main thread, then switches
     * panels and fills prices back on the main thread.
     */
    private class GetPurchaseListAsync extends AsyncTask<Void,String,List<Purchase>>{

        ProgressDialog ringProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ringProgressDialog = new ProgressDialog(PremiumActivity.this,R.style.MyAlertDialogStyle);
            ringProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ringProgressDialog.setCancelable(false);
            ringProgressDialog.setIndeterminate(true);
            ringProgressDialog.show();
        }

        @Override
        protected List<Purchase> doInBackground(Void... params) {

            return getPurchasesList();
        }

        @Override
        protected void onPostExecute(List<Purchase> allPurchases) {
            super.onPostExecute(allPurchases);

            ringProgressDialog.dismiss();
            // Titles are joined with " & ", so a monthly then a yearly purchase gives the monthly
            // title, " & ", then the yearly title. The panel choice runs inside the loop on every
            // iteration, so the last purchase's SKU decides which panel stays visible, and
            // old_purchase_msg receives the titles gathered up to that point.
            if(allPurchases.size() > 0){

              String msg = "";
               for(int i=0; i<allPurchases.size(); i++){

                  String SKU = allPurchases.get(i).getSku();

                if(msg.equals("")){
                    msg = getPurchaseTitle(SKU);
                }else{
                    msg = msg +" & "+ getPurchaseTitle(SKU);

            }

            if(SKU.equals(SKU_REMOVE_ADS)){

                old_purchases.setVisibility(View.VISIBLE);
                new_purchases.setVisibility(View.GONE);

                old_purchase_msg.setText(msg);
            }else{

                old_purchases.setVisibility(View.GONE);
                new_purchases.setVisibility(View.VISIBLE);

                // The second arguments are used only when no micro-price has been stored;
                // setUpPrices traces what they produce.
                setUpPrices(remove_ad_pref.getLong("PMSN_microprice", 199000000L),
                        remove_ad_pref.getLong("PYSN_microprice", 799000000L));

            }
        }
    }else{

        // With no purchases at all, the price panel is shown with stored or default prices.
        old_purchases.setVisibility(View.GONE);
        new_purchases.setVisibility(View.VISIBLE);

        setUpPrices(remove_ad_pref.getLong("PMSN_microprice", 199000000L),
                remove_ad_pref.getLong("PYSN_microprice", 799000000L));
    }

    // The restore link is made visible only once the query has returned.
    restore_purchases_txt.setVisibility(View.VISIBLE);
}
}

/**
 * Maps a SKU to the title stored under its preference key. The three SKU constants differ, so at
 * most one branch matches, and an unrecognised SKU yields an empty string.
 */
private String getPurchaseTitle(String SKU){
    String msg = "";
    if(SKU.equals(SKU_PREMIUM_MONTHLY_SUBS)){

        msg = remove_ad_pref.getString("PMSN_title","");
    }

    if (SKU.equals(SKU_PREMIUM_YEARLY_SUBS)){

        msg = remove_ad_pref.getString("PYSN_title","");
    }
    if(SKU.equals(SKU_REMOVE_ADS)){

        msg = remove_ad_pref.getString("title","");
    }

    return msg;

}

/**
 * Runs on the background thread and queries subscriptions ("subs") before one-time items
 * ("inapp"), returning them in that order. Response codes are only logged; if a call throws, the
 * exception is printed and that inventory keeps whatever it held, so the result contains only what
 * the queries managed to add. It also replaces purchasesList, which restorePurchases reads.
 */
private List<Purchase> getPurchasesList(){


    Inventory inv1 = new Inventory();
    Inventory inv2 = new Inventory();
    int response1 ;
    int response2;
    purchasesList = new ArrayList<>();

    try {
        response1 = mHelper.queryPurchases(inv1, "subs");
        response2 = mHelper.queryPurchases(inv2, "inapp");

        Log.i("queryPurchases",""+response1);
        Log.i("queryPurchases",""+response2);

    } catch (JSONException e) {
        e.printStackTrace();
    } catch (RemoteException e) {
        e.printStackTrace();
    }

    List<Purchase> subsPurchases = inv1.getAllPurchases();
    List<Purchase> inappPurchases = inv2.getAllPurchases();

    if (subsPurchases.size() > 0) {
        purchasesList.addAll(subsPurchases);
    }
    if (inappPurchases.size() > 0) {
        purchasesList.addAll(inappPurchases);
    }




    return  purchasesList;
}

/**
 * For each owned SKU, the matching helper is asked to restore it, with MyBilling handling the
 * one-time item. A null or empty list shows the no-purchases dialog, and a SKU matching no
 * constant is only logged.
 */
private void restorePurchases(List<Purchase> allPurchases){

    if(allPurchases != null){

        if(allPurchases.size() == 0){

            showNoPurchasesDialog();
        }else{

            for(int i = 0 ; i<allPurchases.size() ; i++){
                String SKU = allPurchases.get(i).getSku();
                if(SKU.equals(SKU_PREMIUM_MONTHLY_SUBS)){
                    premiumMonthlySubs.restorePurchase();
                }
                if(SKU.equals(SKU_PREMIUM_YEARLY_SUBS)){
                    premiumYearlySubs.restorePurchase();
                }
                if(SKU.equals(SKU_REMOVE_ADS)){
                    myBilling.restorePurchase();
                }

                Log.i("allPurchases",""+allPurchases.get(i).getSku());
            }
        }
    }else{
        showNoPurchasesDialog();
    }
}

/**
 * Divides micro-units by 1,000,000, rounds yearly/12 to two decimals, and expresses the saving
 * against the monthly price. With the defaults 199000000 and 799000000: months_pr is 199.0 and
 * yearly_pr is 799.0. pr_month becomes 66.58, and x = 100 - 6658/199 ≈ 66.54, which rounds to 67,
 * so offer reads "67%" followed by offer_off.
 */
private void setUpPrices(long m_price, long y_price) {


    DecimalFormat df = new DecimalFormat("0.00");
    float yearly_pr= ((float) y_price) / 1000000;
    float months_pr= ((float) m_price) / 1000000;


    try {
        String currency_code = remove_ad_pref.getString("PMSN_currencycode","");
        // DecimalFormat follows the default locale; where it writes a comma as the decimal
        // separator, parseFloat throws and the catch branch below supplies the texts instead.
        float pr_month=Float.parseFloat(df.format(yearly_pr/12));

        float x = (100-(( pr_month*100)/months_pr));
        int off=(int) Math.round(x);

        offer=off+"%\n" +getResources().getString(R.string.offer_off);

        yearly= getResources().getString(R.string.then)+" "+currency_code+" "+pr_month+"/"+getResources().getString(R.string.text_month)+" ("+getResources().getString(R.string.billed)+" "+currency_code+" "+yearly_pr+"/"+getResources().getString(R.string.text_year)+")";
        montly=currency_code+" "+months_pr+"/"+getResources().getString(R.string.text_month);
    } catch (Exception e) {
        e.printStackTrace();
        yearly=remove_ad_pref.getString("PYSN_price", "$7.99")+"/"+getResources().getString(R.string.text_year);
        montly=remove_ad_pref.getString("PMSN_price", "$1.99")+"/"+getResources().getString(R.string.text_month);
        offer=getResources().getString(R.string.save_premium);

    }


    // Plans already purchased show the purchased label in green1; others show a prompt in white.
    if(remove_ad_pref.getBoolean("isPMSNPurchased",false)){
        trial_txt_mnth.setText(getResources().getString(R.string.purchased));
        trial_txt_mnth.setTextColor(getResources().getColor(R.color.green1));
    }else{

        trial_txt_mnth.setText(getResources().getString(R.string.start_now));
        trial_txt_mnth.setTextColor(getResources().getColor(R.color.white));
    }

    if(remove_ad_pref.getBoolean("isPYSNPurchased",false)){
        trial_txt_yearly.setText(getResources().getString(R.string.purchased));
        trial_txt_yearly.setTextColor(getResources().getColor(R.color.green1));
    }else{

        trial_txt_yearly.setText(getResources().getString(R.string.try_free));
        trial_txt_yearly.setTextColor(getResources().getColor(R.color.white));
    }

    offer_txt.setText(offer);
    yearly_amount.setText(yearly);
    monthly_amount.setText(montly);

}

@Override
protected void onResume() {
    super.onResume();

    // Labels are refreshed on resume only while isAdsDisabled is set, so flags written by a helper
    // during a purchase flow appear on return.
    if(remove_ad_pref.getBoolean("isAdsDisabled",false)){

        if(remove_ad_pref.getBoolean("isPMSNPurchased",false)){
            trial_txt_mnth.setText(getResources().getString(R.string.purchased));
            trial_txt_mnth.setTextColor(getResources().getColor(R.color.green1));
        }else{

            trial_txt_mnth.setText(getResources().getString(R.string.start_now));
            trial_txt_mnth.setTextColor(getResources().getColor(R.color.white));
        }

        if(remove_ad_pref.getBoolean("isPYSNPurchased",false)){
            trial_txt_yearly.setText(getResources().getString(R.string.purchased));
            trial_txt_yearly.setTextColor(getResources().getColor(R.color.green1));
        }else{

            trial_txt_yearly.setText(getResources().getString(R.string.try_free));
            trial_txt_yearly.setTextColor(getResources().getColor(R.color.white));
        }
    }

}

/**
 * Every result goes to each non-null helper; no request code is checked here.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Pass on the activity result to the billing helpers for handling
    if(premiumMonthlySubs != null)
        premiumMonthlySubs.onActivityResult(requestCode,resultCode,data);

    if(premiumYearlySubs != null)
        premiumYearlySubs.onActivityResult(requestCode,resultCode,data);

    if(myBilling != null)
        myBilling.onActivityResult(requestCode,resultCode,data);


}


/**
 * "MyBilling" closes with RESULT_OK once isAdsDisabled is set. "MyBillingRestored" shows restored
 * texts, blanks the hint views and finishes a second later. Any other value does nothing.
 */
@Override
public void onUpdateBilling(String fromWhere) {



    //if fromWhere equals MyBilling
    if(fromWhere.equals("MyBilling")){

        if(remove_ad_pref.getBoolean("isAdsDisabled",false)){
            setResult(RESULT_OK);
            finish();
        }

    }else if(fromWhere.equals("MyBillingRestored")){

        if(remove_ad_pref.getBoolean("isAdsDisabled",false)){
            ((TextView)findViewById(R.id.old_purchases_msg)).setText(getResources().getString(R.string.restored));
            ((TextView)findViewById(R.id.old_purchases_msg)).setTextColor(getResources().getColor(R.color.green1));
            ((TextView)findViewById(R.id.clickrestore)).setText(" ");
            ((TextView)findViewById(R.id.notworking)).setText(" ");
            ((TextView)findViewById(R.id.alreadyPurchased)).setText(" ");

            if(remove_ad_pref.getBoolean("isPMSNPurchased",false)){
                trial_txt_mnth.setText(getResources().getString(R.string.restored));
                trial_txt_mnth.setTextColor(getResources().getColor(R.color.green1));
            }

            if(remove_ad_pref.getBoolean("isPYSNPurchased",false)){
                trial_txt_yearly.setText(getResources().getString(R.string.restored));
                trial_txt_yearly.setTextColor(getResources().getColor(R.color.green1));
            }


            ((TextView)findViewById(R.id.notworking)).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setResult(RESULT_OK);
                    finish();
                }
            },1000);

        }
    }

}




@Override
public void onBackPressed() {
    super.onBackPressed();
    finish();
}

@Override
protected void onDestroy() {
    super.onDestroy();

    // All teardown sits in one try, so an exception from any step skips the steps after it and is
    // only printed; the IabHelper is disposed last and then nulled.
    try {
        premiumMonthlySubs.onDestroy();
        premiumYearlySubs.onDestroy();
        myBilling.onDestroy();
        //************************************
        // Billing
        //************************************

        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    } catch (IabHelper.IabAsyncInProgressException e) {
        e.printStackTrace();
    } catch (NullPointerException e){
        e.printStackTrace();
    } catch (Exception e){
        e.printStackTrace();
    }


}

/**
 * The dialog is not cancelable, so only the OK button closes it; it shows app_name as the title
 * and no_purchase_found as the message.
 */
private void showNoPurchasesDialog(){

    final Dialog errorPurchaseDialog = new Dialog(PremiumActivity.this,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    errorPurchaseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    errorPurchaseDialog.setCancelable(false);
    errorPurchaseDialog.setContentView(R.layout.error_purchasing);

    TextView txt = (TextView) errorPurchaseDialog.findViewById(R.id.txtapp);
    txt.setText(getResources().getString(R.string.app_name));

    TextView txtpurcahseerror = (TextView) errorPurchaseDialog.findViewById(R.id.txt);
    txtpurcahseerror.setText(getResources().getString(R.string.no_purchase_found));
    // The typeface is loaded from assets each time the dialog is built and is applied only to the
    // OK button.
    Typeface tf1 = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

    Button btnOk  = (Button) errorPurchaseDialog.findViewById(R.id.btn_ok);
    btnOk.setTypeface(tf1);
    btnOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            errorPurchaseDialog.dismiss();
        }
    });
    errorPurchaseDialog.show();

}

}
