/*
 * Turns purchasable SKUs into list rows: addDonation copies each SkuDetails' product id, type,
 * price, title and description into a DonateItem, and getView fills a donate_listview_item row
 * with that item's name and price.
 */
package info.mibenex.android.glyphon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import info.mibenex.android.glyphon.util.DonateItem;
import info.mibenex.android.glyphon.util.SkuDetails;
import info.mibenex.android.glyphon2.R;

public class DonateListAdapter extends ArrayAdapter
{
    public DonateListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates and fills its own row layout.
        super(context, 0);
    }

    public void addDonation(SkuDetails skuDetails) {
        super.add(new DonateItem(skuDetails.getProductId(), skuDetails.getType(), skuDetails.getPrice(), skuDetails.getTitle(), skuDetails.getDescription()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused when the list supplies one; only a missing row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.donate_listview_item, parent, false);
        }

        DonateItem item = (DonateItem) getItem(position);

        ((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.price)).setText(item.getPrice());

        return convertView;
    }
}
