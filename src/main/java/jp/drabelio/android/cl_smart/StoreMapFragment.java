/*
 * Shows a store map in a WebView by POSTing the shared API parameters, the store's headcode and
 * company ID, and coordinates when known, to the store map URL. setStoreInfo and setCoordinates
 * must be called before the view is created, because onCreateView reads these fields once to build
 * the request body.
 */
package jp.drabelio.android.cl_smart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.request.ApiCode;
import app.request.ApiRequest;
import app.ui2.TitleBarFragment;

/**
 * 取り扱い店地図画面のFragment
 */
public class StoreMapFragment extends TitleBarFragment {
    public String storeHeadcode;
    public String incorporateId;

    public double latitude = 0;
    public double longitude = 0;


    @Override
    public void onRightClick() {
        super.onRightClick();
        ((ModalActivity)getActivity()).closeModal();
    }

    /**
     * 地図表示用の店情報を設定する
     * @param storeHeadcode ヘッドコード
     * @param incorporateId 企業ID
     */
    public void setStoreInfo(String storeHeadcode, String incorporateId) {
        this.storeHeadcode = storeHeadcode;
        this.incorporateId = incorporateId;
    }

    public void setCoordinates(double lat, double lng) {
        latitude = lat;
        longitude = lng;
    }

    public StoreMapFragment() {
        super();
        this.rightTextRes = R.string.close;
        this.titleRes = R.string.store_map_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_store_map, container, false);

        WebView webView = (WebView)v.findViewById(R.id.webView);
        String param;
        // Coordinates are sent only when both are above zero, so the default 0/0 or any negative
        // value leaves them out. %f writes six decimals, e.g. 35.5 becomes 35.500000.
        if(latitude > 0 && longitude > 0) {
            param = String.format("%s&headcode=%s&incorporateid=%s&latitude=%f&longitude=%f", ApiRequest.buildCommonParams(), storeHeadcode, incorporateId, latitude, longitude);
        } else {
            param = String.format("%s&headcode=%s&incorporateid=%s", ApiRequest.buildCommonParams(), storeHeadcode, incorporateId);
        }

        // The form body is the parameter string encoded in the platform default charset.
        webView.postUrl(ApiCode.storeMapUrl, param.getBytes());
        webView.getSettings().setJavaScriptEnabled(true);
        return v;
    }
}
