/*
 * Wraps one product's details given as JSON text. The constructor parses the text once into fields
 * that the getters return, and it keeps the raw text for toString.
 */
package info.mibenex.android.glyphon.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String itemType;
	String productId;
	String type;
	String price;
	String title;
	String description;
	String json;

	public SkuDetails(String itemType, String jsonSkuDetails)
			throws JSONException {
		this.itemType = itemType;
		json = jsonSkuDetails;
		// Malformed JSON throws here. For a missing key, optString gives an empty string rather
		// than null.
		JSONObject o = new JSONObject(json);
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getProductId() {
		return productId;
	}

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
