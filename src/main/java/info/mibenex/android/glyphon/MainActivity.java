/*
 * Runs the settings screen: creating it loads the preference layout and starts LayerService, and
 * it takes over taps on the donate entry itself. A donate tap asks the billing service for the
 * details of the ids in the donation_product_ids array and shows one row per answer in a list
 * dialog. Tapping a row buys that product. Only a purchase that the service reports as paid raises
 * the stored bought count, turns on ad-free and shows a medal dialog for the new count.
 */
package info.mibenex.android.glyphon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import billing.InAppBillingService;
import info.mibenex.android.glyphon.adapter.DonateListAdapter;
import info.mibenex.android.glyphon.fragment.MedalDialogFragment;
import info.mibenex.android.glyphon.service.LayerService;
import info.mibenex.android.glyphon.util.AppPreferences;
import info.mibenex.android.glyphon.util.SkuDetails;
import info.mibenex.android.glyphon2.R;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher activity: the settings screen, which starts the overlay service and shows the
 * donation list.
 */
public class MainActivity extends PreferenceActivity {

    private InAppBillingService billingService = new InAppBillingService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // This runs on every onCreate, recreations included; Android gives an already running
        // service just one more start command, not a second instance.
        startService(new Intent(this, LayerService.class));
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The key must match the one in the preferences XML. Returning true marks the tap as
        // handled, so the framework does nothing more with this entry.
        if ("pref_key_donate".equals(preference.getKey())) {
            showDonations();
            return true;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void showDonations() {
        final DonateListAdapter adapter = new DonateListAdapter(this);
        // Each product goes into skus and into the adapter in the same pass, so the dialog's row
        // position can index skus in the click handler. That only holds while the adapter shows
        // rows in the order addDonation received them.
        final List skus = new ArrayList();
        try {
            List productIds = Arrays.asList(getResources().getStringArray(R.array.donation_product_ids));
            // getSkuDetails can throw before any row exists, and one malformed answer stops the
            // loop at that point. Either way the dialog below is still shown, possibly with no
            // rows at all.
            for (Object json : billingService.getSkuDetails(productIds)) {
                SkuDetails skuDetails = new SkuDetails("inapp", (String) json);
                skus.add(skuDetails);
                adapter.addDonation(skuDetails);
            }
        } catch (JSONException e) {
            // The rows read before the bad answer stay.
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.pref_title_donate)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buy(((SkuDetails) skus.get(which)).getProductId());
                    }
                })
                .show();
    }

    private void buy(String productId) {
        // A false answer returns before anything is stored, so no count, no ad-free flag and no
        // medal.
        if (!billingService.purchase(productId)) {
            return;
        }
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        // Read, add one, write back: a stored count of 2 becomes 3, and the medal dialog gets 3.
        // It is shown under the tag "medal", which DonationTest looks up.
        int count = appPreferences.getBoughtCount() + 1;
        appPreferences.setBoughtCount(count);
        appPreferences.setAdFree(true);
        MedalDialogFragment.newInstance(count).show(getFragmentManager(), "medal");
    }
}
