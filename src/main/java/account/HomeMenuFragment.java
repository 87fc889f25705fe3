/*
 * Shows a one-section list of menu rows for the selected card, and opens the screen, browser page
 * or location flow that a tapped row names. onCreateView builds menuTitles from the card's store
 * detail flags, five fixed entries and the store's own menu entries, then hands the list to
 * MenuAdapter, which reads it for both row count and row text. Taps are matched by comparing the
 * row's title text with string resources or store menu names, so the order in buildMenu only sets
 * display order. The around-shop row goes through a permission request with code 1000 and then
 * location updates, and onLocationChanged opens the store map with the first fix it receives.
 */
package account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import app.model.AddressSelections;
import app.prinerel.PrineRelFragment;
import app.prinerel.DeliveryRequestFragment;
import app.prinerel.LockerBarcodeFragment;
import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.StoreMapFragment;
import jp.drabelio.android.cl_smart.menu.UseAgreementActivity;

public class HomeMenuFragment extends TitleBarFragment implements LocationListener {
    /**
     * Parallel arrays indexed by store menu slot. They stay empty until buildMenu sees a nonzero
     * menuCount, and are then filled from the eight slots 0 to 7.
     */
    public String[] menuNames = new String[0];
    public Integer[] menuKinds = new Integer[0];
    public String[] menuUrls = new String[0];

    /**
     * Row titles in display order. The click position indexes straight into this list, so the list
     * and the adapter must always show the same contents.
     */
    public ArrayList<String> menuTitles;
    public MenuAdapter menuAdapter;
    public LocationManager locationManager;

    /**
     * Static, so another screen can set it through setPendingLocationRetry; the next onResume of
     * any instance consumes it.
     */
    public static boolean pendingLocationRetry;

    /**
     * Must be set through setCard before the view is created, because buildMenu and the click
     * handling read storeDetail and memberRank from it.
     */
    public AddressSelections.AddressSelection card;

    public HomeMenuFragment() {
        leftTextRes = R.string.back;
    }

    /**
     * Dispatch depends on the title text at position, not on the index. After the built-in chain,
     * the store-menu loop below still runs, and a row acts there only if a store menu name has the
     * same text.
     */
    private void openMenuItem(int position) {

        if (menuTitles.get(position).equals(getString(R.string.home_cargo_booking_title))) {
            PrineRelFragment fragment = new PrineRelFragment();
            fragment.setCard(card);
            ModalActivity.startModal(getActivity(), fragment);
        } else if (menuTitles.get(position).equals(getString(R.string.home_submenu_delivery_title))) {
            DeliveryRequestFragment fragment = new DeliveryRequestFragment();
            fragment.setCard(card);
            ModalActivity.startModal(getActivity(), fragment);
        } else if (menuTitles.get(position).equals(getString(R.string.home_locker_barcode_title))) {
            LockerBarcodeFragment fragment = new LockerBarcodeFragment();
            fragment.setCard(card);
            navigateTo(fragment);
        } else if (menuTitles.get(position).equals(getString(R.string.use_agreement_title))) {
            Intent intent = new Intent(requireContext(), UseAgreementActivity.class);
            intent.putExtra("runtime", true);
            startActivity(intent);
        } else if (menuTitles.get(position).equals(getString(R.string.use_around_shop_title))) {

            // Without fine location permission, it requests it with code 1000;
            // onRequestPermissionsResult then calls requestLocation once the permission is
            // granted.
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                androidx.core.app.ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1000);

            } else {
                requestLocation();
            }
        } else if (menuTitles.get(position).equals(getString(R.string.home_submenu_shop))) {
            HomeShopFragment fragment = new HomeShopFragment();
            navigateTo(fragment);
        } else if (menuTitles.get(position).equals(getString(R.string.home_submenu_account))) {
            AccountFragment fragment = new AccountFragment();
            fragment.setLayoutId(R.layout.fragment_home_account_information);
            navigateTo(fragment);
        } else if (menuTitles.get(position).equals(getString(R.string.home_submenu_address))) {
            HomeAddressFragment fragment = new HomeAddressFragment();
            fragment.setCard(card);
            ModalActivity.startModal(getActivity(), fragment);
        }
/*
    メニューの数の分for文を回す
 */
        String str = "";
        // str is sent as headcode in kind-1 links: the display code when the general flag is set,
        // the company code otherwise.
        if (CLApplication.instance.isGeneralFlagSet()) {
            str = CLApplication.instance.getDisplayCode();
        } else {
            str = CLApplication.instance.getCompanyCode();
        }
        // Walks menuCount slots. Index i in menuKinds, menuNames and menuUrls refers to the same
        // store entry. Kind 0 opens the stored link as is, kind 1 appends query parameters, and
        // any other kind does nothing.
        for (int i = 0; card.storeDetail != null && i < card.storeDetail.menuCount; i++) {

            if (menuKinds[i] == 0) {
                if (menuTitles.get(position).equals(menuNames[i])) {
                    String link = menuUrls[i];
                    // URLUtil.isValidUrl accepts only known scheme prefixes and returns false for
                    // null or empty text, so such links show the alert instead of launching a view
                    // intent.
                    if (URLUtil.isValidUrl(link)) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        startActivity(intent);


                    } else {
                        // Alert URLがダメだった時の処理
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("URLが一時的にご利用いただけなくなっています");
                        dialog.setMessage("お手数ですが当ブランドの店舗へお問い合わせください");
                        dialog.setPositiveButton(R.string.closeOk,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "OK"を選んだ時の処理
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }
                }
            } else if (menuKinds[i] == 1) {
                if (menuTitles.get(position).equals(menuNames[i])) {
                    String link = menuUrls[i] + "?submenu=1" + "&headcode=" + str + "&storecode=" + card.storeDetail.storeCode + "&incorporateid=" + card.memberRank.incorporateId + "";

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * Row order is the optional store service rows, then five fixed rows, then the store's menu
     * names. Example: prineRelFlag 1, deliveryFlag 0, lockerBarcodeFlag 2 and menuCount 2 give
     * cargo booking, locker barcode, the five fixed rows, menuName0 and menuName1, nine rows in
     * all.
     */
    private void buildMenu() {

        menuTitles = new ArrayList<>();

        if (card.storeDetail != null) {
            // Any value above zero shows the row. A value of 2 still shows it, but onItemClick
            // then shows the delivery message instead of opening the screen.
            if (card.storeDetail.prineRelFlag > 0) {
                menuTitles.add(getString(R.string.home_cargo_booking_title));
            }

            if(card.storeDetail.deliveryFlag>0) {
                menuTitles.add(getString(R.string.home_submenu_delivery_title));
            }

            if(card.storeDetail.lockerBarcodeFlag>0) {
                menuTitles.add(getString(R.string.home_locker_barcode_title));
            }
        }

        menuTitles.add(getString(R.string.use_agreement_title));
        menuTitles.add(getString(R.string.use_around_shop_title));
        menuTitles.add(getString(R.string.home_submenu_account));
        menuTitles.add(getString(R.string.home_submenu_shop));
        menuTitles.add(getString(R.string.home_submenu_address));

        if (card.storeDetail != null) {
            if (card.storeDetail.menuCount > 0) {
                // Slots are copied by position, so menuNames[i], menuKinds[i] and menuUrls[i]
                // describe one entry.
                menuNames = new String[]{card.storeDetail.menuName0, card.storeDetail.menuName1, card.storeDetail.menuName2, card.storeDetail.menuName3, card.storeDetail.menuName4, card.storeDetail.menuName5, card.storeDetail.menuName6, card.storeDetail.menuName7};
                menuKinds = new Integer[]{card.storeDetail.menuType0, card.storeDetail.menuType1, card.storeDetail.menuType2, card.storeDetail.menuType3, card.storeDetail.menuType4, card.storeDetail.menuType5, card.storeDetail.menuType6, card.storeDetail.menuType7};
                menuUrls = new String[]{card.storeDetail.menuLink0, card.storeDetail.menuLink1, card.storeDetail.menuLink2, card.storeDetail.menuLink3, card.storeDetail.menuLink4, card.storeDetail.menuLink5, card.storeDetail.menuLink6, card.storeDetail.menuLink7};
            }

            // When menuCount is zero, nothing is appended and the three arrays keep whatever they
            // held before.
            for (int i = 0; i < card.storeDetail.menuCount; i++) {
                menuTitles.add(menuNames[i]);
            }
        }
    }

    public void setCard(AddressSelections.AddressSelection card) {
        this.card = card;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // 1000 must match the request code used in openMenuItem and requestLocation. grantResults
        // is empty when the request is interrupted, which counts as refused.
        if (requestCode == 1000) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                requestLocation();

            } else {

                // A refusal only shows a short toast. The row must be tapped again to ask for
                // permission once more.
                Toast.makeText(getActivity(),
                        "位置情報を使用できません。",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }


    /**
     * Lets other code ask for this screen to reload on its next resume.
     */
    public static void setPendingLocationRetry(boolean pending) {
        pendingLocationRetry = pending;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingLocationRetry) {

            // The flag is cleared before reloadContent, so the reload runs once per request even
            // if the screen resumes again.
            pendingLocationRetry = false;

            reloadContent();

        }
    }

    @SuppressLint("MissingPermission")
    public final void requestLocation() {

        showProgress(R.string.common_location_data_progress_message);

        locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // If the GPS provider is off, the system location settings open, but this method carries
        // on. The request below uses whichever provider is enabled at this moment.
        if (!isGPS) {

            Intent intent =
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            startActivity(intent);
        }

        // requestLocation is public, so permission is checked again here. When it is missing, the
        // same code 1000 is used and the method returns, so a grant comes back through
        // onRequestPermissionsResult into this method.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            androidx.core.app.ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    1000);

            return;
        }

        boolean isNetwork =
                locationManager.isProviderEnabled(
                        LocationManager.NETWORK_PROVIDER);

        // The network provider is preferred over GPS. Both use a 1000 ms minimum interval and a 1
        // metre minimum distance. If neither provider is enabled, no listener is registered and
        // onLocationChanged is never called.
        if (isNetwork) {

            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    1000,
                    1,
                    this);

        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    1000,
                    1,
                    this);
        }
    }

    /**
     * Passes the fix and the card's headCode and incorporateId to the map. Removing updates
     * afterwards makes the listener one-shot, so later fixes do not open more modals.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onLocationChanged(Location location) {

        StoreMapFragment fragment =
                new StoreMapFragment();

        fragment.setCoordinates(
                location.getLatitude(),
                location.getLongitude());

        fragment.setStoreInfo(
                card.memberRank.headCode,
                card.memberRank.incorporateId);

        ModalActivity.startModal(getActivity(), fragment);

        locationManager.removeUpdates(this);

        requireActivity();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d("Disabled", provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("Enabled", provider);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.sub_menu, container, false);

        setTitleText("");

        // Must run before MenuAdapter is created, because the adapter takes its row count and text
        // from menuTitles.
        buildMenu();

        String message = "";

        // The delivery message is used only outside offline mode and only when store detail
        // exists; otherwise the dialog text stays empty.
        if (CLApplication.instance.getAppState().getStringPref(CLSmartManager.offlineModeKey).equals("0")) {
            if(card.storeDetail != null) {
                message = card.storeDetail.deliveryMessage;
            }
        }

        // Turns literal backslash-n pairs from the stored message into real line breaks for the
        // dialog.
        message = message.replace("\\n","\n");

        final String finalMessage = message;

        menuAdapter = new MenuAdapter(getActivity());

        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (menuTitles.get(position).equals(getString(R.string.home_cargo_booking_title))) {
                    // storeDetail is non-null here because buildMenu adds this row only when it
                    // exists. A flag of 2 shows the message, and the return skips openMenuItem.
                    if (card.storeDetail.prineRelFlag == 2) {

                        ModalActivity.showMessageDialog(getActivity(), finalMessage,
                                R.string.close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {

                                        // ユーザーがキャンセルした時の処理
                                        dialog.dismiss();

                                    }
                                });

                        return;
                    }

                } else if(menuTitles.get(position).equals(getString(R.string.home_submenu_delivery_title))){
                    // Works like the cargo booking branch. A deliveryFlag of 2 blocks opening and
                    // shows the same message.
                    if(card.storeDetail.deliveryFlag==2){

                        ModalActivity.showMessageDialog(getActivity(),finalMessage,
                                R.string.close,
                                new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int id){
                                        dialog.cancel();
                                    }
                                }, new DialogInterface.OnCancelListener(){
                                    public void onCancel(DialogInterface dialog){

                                        dialog.dismiss();

                                    }
                                });

                        return;
                    }
                }

                openMenuItem(position);
            }

        });

        return view;
    }

    /**
     * One section with no title. Rows come from menuTitles, so the adapter shows whatever list
     * buildMenu last built.
     */
    public class MenuAdapter extends SectionedListAdapter {

        public MenuAdapter(Context context) {
            super(context);
        }

        @Override
        public int getRowCount(int section) {
            return menuTitles.size();
        }

        @Override
        public int getSectionCount() {
            return 1;
        }

        @Override
        public String getSectionTitle(int section) {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getRowViewType(Item item) {
            return 0;
        }

        @Override
        public View getRowView(Item item, View view, ViewGroup parent) {

            // A recycled row view is reused; only a new row inflates row_menu, and the text is
            // reset every time.
            if (view == null) {
                view = inflater.inflate(R.layout.row_menu, null);
            }

            TextView tv = (TextView) view.findViewById(R.id.textView);
            tv.setText(menuTitles.get(item.rowIndex));
            tv.setTextSize(18);

            return view;
        }
    }
}
