/*
 * Tests the donation path through a real MainActivity: the list dialog built from the billing
 * service's answers, the purchase path into AppPreferences and the medal dialog, the medal chosen
 * for each count, and SkuDetails parsing. Every test starts with purchases unpaid and a fresh
 * activity with fresh AppPreferences from Host.launch. The paid flag is static, so setUp must
 * reset it, or a test that set it would leak into the next one.
 */
package info.mibenex.android.glyphon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import billing.InAppBillingService;
import info.mibenex.android.glyphon.fragment.MedalDialogFragment;
import info.mibenex.android.glyphon.util.AppPreferences;
import info.mibenex.android.glyphon.util.SkuDetails;
import info.mibenex.android.glyphon2.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DonationTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        InAppBillingService.setPaid(false);
        activity = Host.launch();
    }

    private int medalShown(String tag) {
        // DialogFragment.show only commits a transaction, so it is run here and the looper idled
        // before the fragment and its dialog exist. A tag with no fragment ends in a
        // NullPointerException.
        activity.getFragmentManager().executePendingTransactions();
        Host.idle();
        DialogFragment medal = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ImageView image = (ImageView) medal.getDialog().findViewById(R.id.image_medal);
        // Robolectric records the resource a drawable was loaded from, so the medal is identified
        // by its drawable id, not by its pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsEachProductsNameAndPrice() throws Exception {
        ListAdapter rows = ((AlertDialog) Host.open(activity, "pref_key_donate")).getListView().getAdapter();

        List ids = Arrays.asList(activity.getResources().getStringArray(R.array.donation_product_ids));
        // The expected text comes from a fresh service asked for the same ids, so row i must match
        // answer i. This checks that the list keeps the service's order, and the count of 3 checks
        // that no answer was dropped.
        List answers = new InAppBillingService().getSkuDetails(ids);
        assertEquals(3, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            JSONObject product = new JSONObject((String) answers.get(i));
            View row = rows.getView(i, null, null);
            assertEquals(product.getString("title"), ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals(product.getString("price"), ((TextView) row.findViewById(R.id.price)).getText().toString());
        }
    }

    @Test
    public void onlyPaidPurchaseCountsAndShowsMedal() {
        AppPreferences appPreferences = AppPreferences.getInstance(activity);
        AlertDialog list = (AlertDialog) Host.open(activity, "pref_key_donate");
        // While unpaid, tapping row 0 makes purchase return false, so buy returns before touching
        // the count, the ad-free flag or the fragments.
        list.getListView().performItemClick(null, 0, 0);
        Host.idle();
        assertEquals(0, appPreferences.getBoughtCount());
        assertFalse(appPreferences.isAdFree());
        assertNull(activity.getFragmentManager().findFragmentByTag("medal"));

        InAppBillingService.setPaid(true);
        // An AlertDialog list closes when an item is tapped, so the dialog is opened again for the
        // paid attempt.
        list = (AlertDialog) Host.open(activity, "pref_key_donate");
        list.getListView().performItemClick(null, 1, 1);
        Host.idle();
        // The stored count goes from 0 to 1, and the bronze medal is expected for that first
        // purchase.
        assertEquals(1, appPreferences.getBoughtCount());
        assertTrue(appPreferences.isAdFree());
        assertEquals(R.drawable.ic_medal_bronze, medalShown("medal"));
    }

    @Test
    public void medalTierChangesAtItsEdges() {
        // Each pair sits on one side of a tier edge: bronze up to 2, silver for 3 to 4, gold for 5
        // to 9, platinum for 10 to 29, and onyx from 30. Each dialog gets its own tag so an
        // earlier one is never found instead.
        int[] counts = {2, 3, 4, 5, 9, 10, 29, 30};
        int[] medals = {R.drawable.ic_medal_bronze, R.drawable.ic_medal_silver, R.drawable.ic_medal_silver,
                R.drawable.ic_medal_gold, R.drawable.ic_medal_gold, R.drawable.ic_medal_platinum,
                R.drawable.ic_medal_platinum, R.drawable.ic_medal_onyx};
        for (int i = 0; i < counts.length; i++) {
            MedalDialogFragment.newInstance(counts[i]).show(activity.getFragmentManager(), "count" + counts[i]);
            assertEquals("count " + counts[i], medals[i], medalShown("count" + counts[i]));
        }
    }

    @Test
    public void skuDetailsReadsMissingFieldsAsEmptyAndRejectsNonJson() throws Exception {
        // Absent price and title read as empty strings, not as errors. Text that is not JSON
        // throws JSONException, which is the exception showDonations catches.
        SkuDetails details = new SkuDetails("inapp", "{\"productId\":\"donation_small\"}");
        assertEquals("donation_small", details.getProductId());
        assertEquals("", details.getPrice());
        assertEquals("", details.getTitle());
        try {
            new SkuDetails("inapp", "not json");
            fail();
        } catch (JSONException expected) {
        }
    }
}
