package info.mibenex.android.glyphon.util;

/**
 * One row of the donation list, made from a SkuDetails by DonateListAdapter.addDonation.
 */
public class DonateItem {
	private String productId;
	private String type;
	private String price;
	private String name;
	private String description;

	public DonateItem(String productId, String type, String price,
			String name, String description) {
		this.productId = productId;
		this.type = type;
		this.price = price;
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
