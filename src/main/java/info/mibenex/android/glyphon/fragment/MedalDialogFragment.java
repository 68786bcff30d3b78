/*
 * Shows a dialog with a medal picture chosen by how many donations were made. newInstance stores
 * the count in the arguments bundle under "num", onCreate reads it back, and onCreateView picks
 * the drawable from it. The fragment must therefore be created through newInstance, or
 * getArguments() returns null in onCreate.
 */
package info.mibenex.android.glyphon.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import info.mibenex.android.glyphon2.R;

public class MedalDialogFragment extends DialogFragment
{

    private int donationCount;

    public static MedalDialogFragment newInstance(int donationCount) {
        MedalDialogFragment f = new MedalDialogFragment();

        // Supply donationCount input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", donationCount);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the count from the arguments lets it survive the system recreating the fragment.
        donationCount = getArguments().getInt("num");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the medal theme; its content comes from onCreateView.
        return new Dialog(getActivity(), R.style.MedalDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_donated, container, false);
        ImageView medalImage = (ImageView) v.findViewById(R.id.image_medal);

        int imgId;
        // Tiers are: under 3 bronze, 3–4 silver, 5–9 gold, 10–29 platinum, and 30 or more onyx.
        // For example, 7 fails the first test and gets gold, while zero or a negative count falls
        // through to bronze.
        if(donationCount >= 3 && donationCount < 5)
            imgId = R.drawable.ic_medal_silver;
        else if(donationCount >= 5 && donationCount < 10)
            imgId = R.drawable.ic_medal_gold;
        else if(donationCount >= 10 && donationCount < 30)
            imgId = R.drawable.ic_medal_platinum;
        else if(donationCount >= 30)
            imgId = R.drawable.ic_medal_onyx;
        else
            imgId = R.drawable.ic_medal_bronze;

        medalImage.setImageResource(imgId);
        return v;
    }
}
