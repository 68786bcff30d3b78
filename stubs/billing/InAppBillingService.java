// Stand-in for the store's in-app billing service, which is not rebuilt here. It holds the store's
// listing of the app's donation products and answers their details; it answers every purchase
// unpaid, unless a test's own call has set it to paid.
package billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingService {

    // productId, price, title, description
    private static final String[][] LISTING = {
            {"donation_small", "$0.99", "Small donation", "A thank-you for the app"},
            {"donation_medium", "$2.99", "Medium donation", "A bigger thank-you for the app"},
            {"donation_large", "$9.99", "Large donation", "The biggest thank-you for the app"},
    };

    private static boolean paid = false;

    /** For tests: makes every later purchase paid, or unpaid again. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** One JSON text per listed product, in the order asked; ids that it doesn't list are left out. */
    public List getSkuDetails(List productIds) throws JSONException {
        List answers = new ArrayList();
        for (Object id : productIds) {
            for (String[] product : LISTING) {
                if (product[0].equals(id)) {
                    answers.add(new JSONObject()
                            .put("productId", product[0])
                            .put("type", "inapp")
                            .put("price", product[1])
                            .put("title", product[2])
                            .put("description", product[3])
                            .toString());
                }
            }
        }
        return answers;
    }

    /** Whether the purchase of the product was paid. */
    public boolean purchase(String productId) {
        return paid;
    }
}
