/*
 * Shows a dialog with a store's logo, address and phone number. newInstance stores the Store in
 * the fragment arguments, onCreate reads it into mStore, and onCreateDialog builds the view from
 * it, so the fragment must be created through newInstance. The address and phone lines are hidden
 * when empty; tapping them opens a map at the store's coordinates or the dialer, showing a toast
 * if that fails. On devices older than Android 3.0 the window size and side padding are set by
 * hand.
 */
package com.cysanex.dailyoffer.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.WazaBe.HoloEverywhere.LayoutInflater;
import com.WazaBe.HoloEverywhere.app.Dialog;
import com.WazaBe.HoloEverywhere.app.DialogFragment;
import com.WazaBe.HoloEverywhere.widget.Toast;
import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.models.Store;
import com.google.android.gms.maps.model.LatLng;

public class StoreInfoDialogFragment extends DialogFragment {

    /*--------------------------------------------------------------------------
     * Member properties
     *--------------------------------------------------------------------------*/
    private ImageButton btnClose;
    private ImageView image;
    private TextView address;
    private TextView phone;

    /**
     * Null unless the arguments carry a store; onCreateDialog dereferences it without a check.
     */
    private Store mStore;

    /*--------------------------------------------------------------------------
     * Initializations
     *--------------------------------------------------------------------------*/

    public static StoreInfoDialogFragment newInstance(Store store){
        StoreInfoDialogFragment frag = new StoreInfoDialogFragment();
        Bundle args = new Bundle();

        // Same key onCreate reads; fragment arguments are kept when the system recreates the
        // fragment, so the store survives that.
        args.putParcelable("store", store);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            mStore = getArguments().getParcelable("store");
        }
    }

    /*--------------------------------------------------------------------------
     * UI
     *--------------------------------------------------------------------------*/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getSupportActivity(), R.style.storeInfoDialogStyle);
        final View view = LayoutInflater.from(getSupportActivity()).inflate(R.layout.fragment_store_info);

        image      = (ImageView) view.findViewById(R.id.image);
        btnClose   = (ImageButton) view.findViewById(R.id.btn_close);
        address    = (TextView) view.findViewById(R.id.address);
        phone      = (TextView) view.findViewById(R.id.phone);

        // The logo is chosen by the store's type, not by the individual store.
        image.setImageResource(mStore.getTypeLogo());

        String ad = mStore.getAddress();
        // An empty or null address hides the line, so no click handler is attached to it.
        if (!TextUtils.isEmpty(ad)) {
            address.setText(ad);
            address.setVisibility(View.VISIBLE);
            address.setOnClickListener(new OnAddressClickListener());
        }
        else {
            address.setVisibility(View.GONE);
        }

        // The phone field is read directly; empty or null hides the line like the address.
        if (!TextUtils.isEmpty(mStore.phone)) {
            phone.setText(mStore.phone);
            phone.setVisibility(View.VISIBLE);
            phone.setOnClickListener(new OnPhoneClickListener());
        }
        else
        {
            phone.setVisibility(View.GONE);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.setContentView(view);

        // Pre Android 3.0: set the dialog size and padding explicitly
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Full width, height fitted to the content.
            params.width =  WindowManager.LayoutParams.FILL_PARENT;
            // Converts 24dp to pixels by screen density, e.g. density 1.5 gives 36 px.
            int padding = (int) (24 * getResources().getDisplayMetrics().density);  // 24dp in pixels
            view.setPadding(padding, 0, padding, 0);
            dialog.getWindow().setAttributes(params);
        }

        return dialog;
    }

    
    /*--------------------------------------------------------------------------
     * Member classes
     *--------------------------------------------------------------------------*/
    class OnAddressClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                LatLng latlng = mStore.getLatLng();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Builds a geo URI with a 0,0 center and a query of coordinates plus the store
                // type's name as label, e.g. latitude 47.5 and longitude 8.7 give
                // "geo:0,0?q=47.5,8.7,(name)".
                String navUrl = String.format("geo:0,0?q=%1$s,%2$s,(%3$s)", latlng.latitude, latlng.longitude, getString(mStore.getTypeName()));
                intent.setData(Uri.parse(navUrl));
                startActivity(intent);
            }
            catch (Exception ex) {
                // Any failure, such as a null location or no app that handles geo URIs, ends in a
                // short error toast instead of a crash.
                Toast.makeText(getSupportActivity(), R.string.errmsg_address, Toast.LENGTH_SHORT).show();
            }
        }
    }

    class OnPhoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                intent.setData(Uri.parse("tel:" + mStore.phone));
                startActivity(intent);
            }
            catch (Exception ex) {
                Toast.makeText(getSupportActivity(), R.string.errmsg_phone, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
