/*
 * A value holder for one donation row: of the constructor's five arguments it keeps only name and
 * price, and the getters return them unchanged.
 */
package info.mibenex.android.glyphon.util;

/**
 * One row of the donation list, made from a SkuDetails by DonateListAdapter.addDonation; the row
 * shows the product's title as its name, and its price.
 */
public class DonateItem {
	private String name;
	private String price;

	public DonateItem(String productId, String type, String price,
			String name, String description) {
		this.name = name;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
