/*
 * Checks the premium screen and the start screen's billing check against IabHelper's owned-product
 * list, which markOwned fills and resetOwned clears. Results are read from the default shared
 * preferences flags isAdsDisabled, isPMSNPurchased and isPYSNPurchased, and from the premium
 * screen's texts. openPremium waits until the screen has loaded its purchases.
 */
package com.ixlarel.backgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixlarel.util.IabHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Product id marked owned as an in-app purchase; MONTHLY is the same id with a suffix, marked
     * owned as a subscription.
     */
    static final String REMOVE_ADS = "com.cooooooo.baccccccccccccccc.ppppppp";
    static final String MONTHLY = REMOVE_ADS + "_monthlysubs";

    /**
     * The owned list outlives a test, so it is cleared after each one to keep ownership from
     * leaking into the next.
     */
    @After
    public void forgetOwned() {
        IabHelper.resetOwned();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Starts the premium screen and waits for its purchase list (restore link shown).
    static PremiumActivity openPremium() throws Exception {
        PremiumActivity a = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        View restore = a.findViewById(R.id.txt_restorePurchase);
        // Polls up to 200 times, 10 ms apart; the restore link turning visible marks the purchase
        // list as loaded.
        for (int i = 0; i < 200 && restore.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, restore.getVisibility());
        return a;
    }

    @Test
    public void unpaidShowsDefaultPricesAndBuysNothing() throws Exception {
        // a stale flag is cleared by the start screen's billing check when the store owns nothing
        prefs().edit().putBoolean("isAdsDisabled", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // With default true, this passes only if false is actually stored.
        assertFalse(prefs().getBoolean("isAdsDisabled", true));

        PremiumActivity a = openPremium();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_new_purchases).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lay_old_puchases).getVisibility());
        String month = a.getString(R.string.text_month);
        // 799 / 12 = 66.58 a month, about 33.5% of 199, so the offer reads 67% off.
        assertEquals("67%\n" + a.getString(R.string.offer_off), text(a, R.id.offer_txt));
        assertEquals(" 199.0/" + month, text(a, R.id.month_amount_txt));
        assertEquals(a.getString(R.string.then) + "  66.58/" + month + " (" + a.getString(R.string.billed)
                + "  799.0/" + a.getString(R.string.text_year) + ")", text(a, R.id.annual_amount_txt));
        assertEquals(a.getString(R.string.start_now), text(a, R.id.trial_txt_month));
        assertEquals(a.getString(R.string.try_free), text(a, R.id.trial_txt_yearly));

        // With nothing owned, both plan clicks leave every flag false and the screen open.
        a.findViewById(R.id.monyhly_plan_lay).performClick();
        a.findViewById(R.id.annual_plan_lay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("isAdsDisabled", false));
        assertFalse(prefs().getBoolean("isPMSNPurchased", false));
        assertFalse(prefs().getBoolean("isPYSNPurchased", false));
        assertFalse(a.isFinishing());

        a.findViewById(R.id.txt_restorePurchase).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Restore with nothing owned shows the no-purchase dialog and keeps ads on.
        assertEquals(a.getString(R.string.no_purchase_found), ((TextView) d.findViewById(R.id.txt)).getText().toString());
        assertFalse(prefs().getBoolean("isAdsDisabled", false));
    }

    @Test
    public void ownedPurchasesShowOldPanelAndRestore() throws Exception {
        IabHelper.markOwned(MONTHLY, "subs");
        IabHelper.markOwned(REMOVE_ADS, "inapp");
        PremiumActivity a = openPremium();
        // remove ads is the last purchase listed, so the old-purchases panel shows
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_old_puchases).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lay_new_purchases).getVisibility());

        a.findViewById(R.id.txt_restorePurchase).performClick();
        // Restore copies ownership into the flags: remove ads and the monthly plan on, the yearly
        // plan off.
        assertTrue(prefs().getBoolean("isAdsDisabled", false));
        assertTrue(prefs().getBoolean("isPMSNPurchased", false));
        assertFalse(prefs().getBoolean("isPYSNPurchased", false));
        String restored = a.getString(R.string.restored);
        assertEquals(restored, text(a, R.id.old_purchases_msg));
        assertEquals(restored, text(a, R.id.trial_txt_month));
        assertFalse(a.isFinishing());
        // The screen finishes with RESULT_OK only after the looper clock moves a second, so the
        // finish after restore is delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // at start, owning only the one-time remove-ads product disables ads
        IabHelper.resetOwned();
        IabHelper.markOwned(REMOVE_ADS, "inapp");
        // Preferences are cleared so the only values present are the ones the start check writes.
        prefs().edit().clear().commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(prefs().getBoolean("isAdsDisabled", false));
        // The default is true again, so the monthly flag must be stored as false.
        assertFalse(prefs().getBoolean("isPMSNPurchased", true));
    }
}
