/*
 * Shows a sales slip's receipt inside a ViewPager whose pages are the slips of the shared history
 * list, fetching the receipt for the slip at currentIndex, flattening it into row lists and
 * rendering it on that page. A load runs loadCurrentDetail, then SlipRequest, buildRows and
 * setupPager, which installs a fresh HistoryPagerAdapter; its instantiateItem fills the current
 * page and gives it a DetailRowAdapter mapping ten fixed sections onto those lists. Settling on
 * another page sets currentIndex and reloads, and the second-to-last page also asks DataUpdater
 * for more history. The static needsRefresh flag carries a pending user-data reload between
 * screens.
 */
package app.history.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.CLSmartManager;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.barcode.BarcodeView;
import jp.drabelio.android.cl_smart.base.BaloonLayout;
import jp.drabelio.android.cl_smart.base.CustomButton;
import jp.drabelio.android.cl_smart.base.CustomButtonConstraintLayout;
import jp.drabelio.android.cl_smart.base.CustomViewPager;

import theme.ThemeColors;

import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

import app.model.AddressSelections;
import app.model.ApiResponse;
import app.model.MemberRank;
import app.model.Receipt;
import app.model.SaleDetail;
import app.model.SalesJournal;
import app.model.Slip;

import app.request.ApiCode;
import app.request.ApiRequest;
import app.request.SlipRequest;

import app.mapping.DataUpdater;

import app.dialog.BarcodeDialog;
import app.dialog.ConfirmDialog;

public class HistoryDetailsFragment extends TitleBarFragment implements ViewPager.OnPageChangeListener {
	/**
	 * View type ids for DetailRowAdapter sections; only the values placed in VIEW_TYPE_MAP reach
	 * the list, and TYPE_SPACER_B shares the value 6 with TYPE_SPACER_C.
	 */
	public static final int TYPE_RETURNED_ROW=1;
	public static final int TYPE_NOTE_ROW=2;
	public static final int TYPE_SUBTOTAL_ROW=3;
	public static final int TYPE_SPACER_A=4;
	public static final int TYPE_TAX_ROW=5;
	public static final int TYPE_SPACER_B=6;
	public static final int TYPE_DISCOUNT_NOTE_ROW=7;
	public static final int TYPE_RECEIVABLE_ROW=8;
	public static final int TYPE_BUTTON_ROW=9;
	public static final int TYPE_EXTRA_ROW=10;

	/**
	 * The application's shared history list; its headers are the pager's pages and currentIndex
	 * indexes them.
	 */
	public SalesJournal session;
	/**
	 * Receipt for the slip at currentIndex, replaced by each successful load; the current page
	 * builder and the row adapter read it and need it non-null.
	 */
	public Receipt detailData;
	public CustomViewPager detailPager;
	public HistoryPagerAdapter pagerAdapter;
	/**
	 * Rebuilt by buildRows on every load; DetailRowAdapter sections 0, 1, 3, 5 and 8 read
	 * itemRows, returnedRows, subtotalRows, taxRows and receivableRows respectively.
	 */
	public List<SaleDetail> itemRows;
	public List<RowItem> returnedRows;
	public List<RowItem> subtotalRows;
	public List<RowItem> taxRows;
	public List<RowItem> receivableRows;
	public int currentIndex = 0;
	/**
	 * Set by buildRows when any item row has status 1; decides whether the current page shows the
	 * receipt barcode.
	 */
	public boolean barcodeShown;
    public View rootView;


	/**
	 * Layout inflated for each section index, parallel to VIEW_TYPE_MAP: sections 3, 5 and 8 share
	 * the subtotal layout and 2 and 7 the note layout, which is why they also share a view type.
	 */
	public static final int[] LAYOUT_IDS = new int[]{
			R.layout.row_history_details_cleaning,
			R.layout.row_history_details_goods,
			R.layout.row_history_details_note,
			R.layout.row_history_details_subtotal,
			R.layout.row_history_details_spacer,
			R.layout.row_history_details_subtotal,

			R.layout.row_history_details_separator,

			R.layout.row_history_details_note,
			R.layout.row_history_details_subtotal,
			R.layout.row_history_details_space
	};
	
	public static final int TYPE_ITEM_ROW=0;
	public static final int TYPE_SPACER_C=6;
	/**
	 * Indexed by section index. Every value must stay below getViewTypeCount (7), so
	 * TYPE_EXTRA_ROW and the other types above 6 cannot appear here. Each layout has its own type,
	 * so a recycled row always has the layout of the section asking for it.
	 */
	public static final int[] VIEW_TYPE_MAP = new int[] {
		TYPE_ITEM_ROW,
		TYPE_RETURNED_ROW,
		TYPE_NOTE_ROW,

		TYPE_SUBTOTAL_ROW,
		TYPE_SPACER_A,
		TYPE_SUBTOTAL_ROW,
		TYPE_TAX_ROW,

		TYPE_NOTE_ROW,
		TYPE_SUBTOTAL_ROW,
		TYPE_SPACER_C
	};
	
	public static int[] getViewTypeMap() {
		return VIEW_TYPE_MAP;
	}
	
	public static int[] getLayoutIds() {
		return LAYOUT_IDS;
	}
	
	/**
	 * Adapter of the current page's list, recreated each time that page is instantiated.
	 */
	public DetailRowAdapter shortcutAdapter;
    /**
     * Assigned only in the payment branch of showBalloon, so a fade-out can only follow an earlier
     * show.
     */
    public BaloonLayout balloonLayout;
    public Animation fadeAnimation;
    public Activity activity;
    public ImageView prevButton;
    public ImageView nextButton;

	/**
	 * The history list is captured here, so currentIndex must index that list; a selectedShopIndex
	 * of -1 makes requestMoreHistory send no head or store code, and statusFilter is passed on
	 * unchanged.
	 */
	public HistoryDetailsFragment() {
		super();
		titleRes = R.string.history_details_title;
		rightTextRes = R.string.histroy_details_menu;
		selectedShopIndex = -1;
		statusFilter = -1;
        session = CLApplication.instance.getHistoryList();
	}
	
	public static Intent createWebIntent(Receipt receipt) {
		return createWebIntentWithPoint(receipt, null);
	}
	
	/**
	 * Builds PAYMENT_URL?name=value&... from the receipt's payment params (payment must be
	 * non-null), then device_type and app_ver. Example: params id=5 and point=10 give
	 * ?id=5&device_type=02&app_ver=<version> when point is null, or ?id=5&point=3&device_type=...
	 * when point is "3"; the receipt's own point value is never sent. It also sets needsRefresh,
	 * so the next successful load reloads user data, and HistoryFragment.fetchPending.
	 */
	public static Intent createWebIntentWithPoint(Receipt receipt, String point) {
		StringBuffer sb = new StringBuffer();
		sb.append(ApiCode.PAYMENT_URL+"?");
		for (int i=0, l=receipt.payment.params.size(); i < l; i++) {
			Receipt.NameValue nv = receipt.payment.params.get(i);
			if (nv.name.equals("point")) {
				// the point parameter is only sent when a point value is given
				if (point == null) {
					continue;
				}
				sb.append(nv.name+"="+point+"&");
			} else {
				sb.append(nv.name+"="+nv.value+"&");
			}
		}
		String versionName;
		try {
			versionName = CLApplication.instance.getPackageManager().getPackageInfo(CLApplication.instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Missing package info sends an empty app_ver instead of failing the intent.
			versionName = "";
		}
		sb.append(String.format("%s=%s&%s=%s", "device_type", "02", "app_ver", versionName));
		Uri uri = Uri.parse(new String(sb));
		Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
		needsRefresh = true;
		HistoryFragment.fetchPending = true;
		return webIntent;
	}

	/**
	 * Hides prev on the first slip and next on the last, fading in the arrows that remain; needs
	 * prevButton and nextButton, which instantiateItem takes from the current page.
	 */
	private void updatePageButtons() {
		if (currentIndex == 0) {
			prevButton.setVisibility(View.INVISIBLE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
			prevButton.startAnimation(fadeAnimation);
		}
		if (currentIndex == session.headers.size() - 1) {
			nextButton.setVisibility(View.INVISIBLE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
			nextButton.startAnimation(fadeAnimation);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The title bar's right items live in the activity, and a load for a slip with no shortcut
		// action hides them, so leaving this screen restores them.
		setTitleBarButtonsVisible(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen refetches the current slip's receipt, which also rebuilds the
		// pager.
		loadCurrentDetail();
	}

	/**
	 * Wraps a row in parentheses across its two text fields: the open string goes before the name
	 * and the close string after the price text, so name N and price text P become open+N and
	 * P+close.
	 */
	public final void wrapInParentheses(RowItem rowItem) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getResources().getString(R.string.common_parenthesis_open));
		sb.append(RowItem.getName(rowItem));
		RowItem.setName(rowItem, sb.toString());
		sb.delete(0, sb.length());
		sb.append(RowItem.getPriceText(rowItem));
		sb.append(this.getResources().getString(R.string.common_parenthesis_close));
		RowItem.setPriceText(rowItem, sb.toString());
	}
	
	public void requestPhoneCall() {
		// The dialog wording uses the header at currentIndex, while the number dialled comes from
		// detailData.
		showPhoneCallConfirm(session.headers.get(currentIndex));
	}
	
	/**
	 * The call is placed from the positive listener, the one of the button labelled "call".
	 */
	public final void showPhoneCallConfirm(Slip slip) {
		ConfirmDialog dlg = new ConfirmDialog(this, null);
		dlg.setMessage(getString(R.string.history_phone_call_alert_format, slip.headName, slip.storeName));
		dlg.setPositiveButtonRes(R.string.history_phone_call);
		dlg.setNegativeButtonRes(R.string.history_phone_call_cancel);
		dlg.setPositiveListener(new ConfirmDialog.PositiveListener() {
			
			@Override
			public void onClick(ConfirmDialog dialog) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				// detailData is read when the call button is pressed, so the number is that of the
				// receipt loaded at that moment.
				intent.setData(Uri.parse(new StringBuffer("tel:").append(detailData.storePhone).toString()));
				startActivity(intent);
			}
		});
		dlg.showDialog();
	}
	
	/**
	 * Adds a row with only a name and a raw price, no price text, and only when required;
	 * otherwise returns null. buildRows passes -999 as the price, which bindPriceRow takes as the
	 * marker for the smaller invoice font.
	 */
	public final RowItem addNoteRow(List<RowItem> rowList, boolean required, String message, int price) throws IllegalStateException {
        RowItem rowItem = null;
        if (required) {
            rowItem = new RowItem();
            RowItem.setName(rowItem, message);
            RowItem.setPrice(rowItem, price);
            rowList.add(rowItem);
            return rowItem;
        }
        return null;
	}

	/**
	 * Resource-name variant of addRowWithText; both end in addPricedRow with no sub text.
	 */
	public final RowItem addRowByResource(List<RowItem> rowList, boolean required, int nameId, int price, String priceText) throws IllegalStateException {
		return addRowWithText(rowList, required, getResources().getString(nameId), price, priceText);
	}
	
	public final RowItem addRowWithText(List<RowItem> rowList, boolean required, String name, int price, String priceText) throws IllegalStateException {
        return addPricedRow(rowList, required, name, price, priceText, null);
	}
	
	/**
	 * Adds a row when it is required, has a non-zero price or has price text, formatting a missing
	 * text from the price. Example: required false, price 0 and null text add nothing and return
	 * null; price 500 with null text adds a row whose text is the price format applied to 500.
	 * Callers may ignore the result, since the row is already in rowList.
	 */
	public final RowItem addPricedRow(List<RowItem> rowList, boolean required, String name, int price, String priceText, String subText) throws IllegalStateException {
		if (required || price != 0 || (priceText != null && !priceText.isEmpty())) {
		    RowItem rowItem = new RowItem();
		    RowItem.setName(rowItem, name);
            RowItem.setPrice(rowItem, price);
		    if (priceText == null || priceText.isEmpty()) {
		    	priceText = getResources().getString(R.string.row_history_details_price_format, RowItem.getPrice(rowItem));
		    }
            RowItem.setPriceText(rowItem, priceText);
            RowItem.setSubText(rowItem, subText);
			rowList.add(rowItem);
			return rowItem;
		}
		return null;
	}

    public SelectionListener selectionListener;
	public SelectionListener getSelectionListener() {
        return selectionListener;
    }

	public int getCurrentPosition() {
		return currentIndex;
	}
	
	/**
	 * Runs only while the History tab (index 1) is the selected one, so a page settling while
	 * another tab shows does not load.
	 */
	public void loadCurrentDetail() {
		if (navigator().getSelectedIndex() != 1) return;
		// instantiateItem also overwrites selectedDetail for each page it builds, so the requested
		// slip is kept aside in requested for the reply check.
		selectedDetail = session.headers.get(currentIndex);
		final Slip requested = selectedDetail;
		showProgress(R.string.common_getting_data_progress_message);

		// The company id is looked up from the user data by the slip's headCode and sent with the
		// slip.
		String incorporateId = CLApplication.instance.getUserData().findIncorporateId(selectedDetail.headCode);

        new SlipRequest(incorporateId, selectedDetail).send(new ApiRequest.ResponseListener() {
			
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
                // Reads the slip again, since currentIndex may have moved while the request was in
                // flight; the reply for a slip the pager has left is dropped, as the shown slip's
                // own reply follows.
                selectedDetail = session.headers.get(currentIndex);
                if (selectedDetail != requested) return;
                // The listener is told before the receipt is checked, so it hears of the slip even
                // when the response is null or the rows fail to build.
                if (selectionListener != null) {
                    selectionListener.onDetailReady(HistoryDetailsFragment.this, selectedDetail);
                }
                hideProgress();
				detailData = (Receipt)response;
				// A null receipt leaves the previous rows and pager as they were.
				if (detailData == null) return;
				// A failed build stops before the pager is rebuilt; a receipt that granted points
				// still gets the user-data reload that instantiateItem would otherwise have done.
				try {
					buildRows();
				} catch (IllegalStateException e) {
					if (detailData.getPoint > 0) {
						CLApplication.instance.getAppState().reloadUserData(null);
					}
					return;
				}
                // The right title-bar items show only when the receipt offers a reserve, payment
                // or locker action; createSibling applies the same rule.
                if (!detailData.reserve.visible && detailData.payment == null && !detailData.locker.visible) {
                    setTitleBarButtonsVisible(false);
                    setRightItemsVisible(false);
                } else {
                    setTitleBarButtonsVisible(true);
                    setRightItemsVisible(true);
                }
				// needsRefresh, set when a payment intent was built, triggers one user-data reload
				// and is cleared so later loads skip it.
				if (needsRefresh) {
					needsRefresh = false;
					CLApplication.instance.getAppState().reloadUserData(null);
				}
				// Runs last because instantiateItem reads detailData, barcodeShown and the row
				// lists built above.
				setupPager();
			}
			
			@Override
			public void onError(ApiRequest request, int errorCode, String errorMessage) {
				// An error only dismisses the progress; the pager keeps its previous contents.
				hideProgress();
			}
		});
	}

    /**
     * Fill is the theme's default color, replaced by the override color when one is set, with
     * radius_10 corners; each call returns a new drawable, one per button.
     */
    public GradientDrawable createRoundedBackground() {
        ThemeColors colorHelper = CLApplication.getColorHelper();
        GradientDrawable button_drawable = new GradientDrawable();
        int buttonColor = colorHelper.getDefaultColor();
        if (colorHelper.getOverrideColor() != null) {
            buttonColor = colorHelper.getOverrideColor();
        }
        button_drawable.setColor(buttonColor);
        button_drawable.setCornerRadius(getResources().getDimension(R.dimen.radius_10));
        return button_drawable;
    }

    public final void showBalloon() {
        // Needs a loaded detailData: a payment shows the right-hand balloon with the payment
        // message, otherwise a balloon shown earlier fades out.
        if (detailData.payment != null) {
            balloonLayout = (BaloonLayout)getView().findViewById(R.id.baloonLayoutRight);
            TextView balloonMessageText = (TextView)balloonLayout.findViewById(R.id.baloonMessageTextView);
            balloonMessageText.setText(R.string.baloon_history_payment_message);
            balloonLayout.show();
        } else if (balloonLayout != null) {
            balloonLayout.fadeOut();
        }
    }

	/**
	 * Requests the next history page, passing the current record count and, when a shop is
	 * selected, that shop's head and store codes. On success the pager is notified; getCount then
	 * grows and, since getItemPosition returns POSITION_NONE, every page is rebuilt.
	 */
	public final int requestMoreHistory() {
		DataUpdater du = CLApplication.instance.getUpdateHelper();
		String headCode = null;
		String storeCode = null;
		if (selectedShopIndex != -1) {
			AddressSelections addressSelections = CLApplication.instance.getUserData();
			// selectedShopIndex indexes the user data's selections, so it must be -1 or a valid
			// index into that list.
			AddressSelections.AddressSelection selection = addressSelections.selections.get(selectedShopIndex);
			headCode = selection.memberRank.headCode;
			storeCode = selection.storeDetail.storeCode;
		}
		int count = CLApplication.instance.getHistoryList().getRecordCount();
		return du.requestHistoryPage(count, statusFilter, headCode, storeCode, new DataUpdater.Callback() {

			@Override
			public void onSuccess() {
				pagerAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		});
	}

	/**
	 * Initial action handed to OperationFragment: -1 from the title-bar menu, 1 from the
	 * return-reserve button and 2 from the locker button.
	 */
	public int pendingAction = -1;

	@Override
	public void onRightClick() {
		// Resets an action a button may have left set, so the menu opens the operation screen
		// without one.
		pendingAction = -1;
		openOperationFragment();
	}

	public final void openOperationFragment() {
		// Clearing needsRefresh keeps the next detail load from reloading user data for an earlier
		// payment intent.
		needsRefresh = false;
		OperationFragment fragment = new OperationFragment();
		fragment.setSlip(session.headers.get(currentIndex));
		fragment.setReceipt(detailData);
		fragment.setInitialAction(pendingAction);
		navigateTo(fragment);
	}
	
	public Slip selectedDetail;
	public void setSelectionListener(SelectionListener listener) {
		selectionListener = listener;
	}
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	/**
	 * Static, so it outlives one fragment: set by createWebIntentWithPoint, consumed by the next
	 * successful load and cleared by openOperationFragment.
	 */
	public static boolean needsRefresh;
	public int selectedShopIndex;
	public int statusFilter;

	public void setSelectedPosition(int shopIndex, int filter) {
		selectedShopIndex = shopIndex;
		statusFilter = filter;
	}

	/**
	 * Toggles both the right items and their dummy layout in the activity's title bar; needs
	 * activity, which onCreateView sets.
	 */
	public final void setTitleBarButtonsVisible(boolean visible) {
        int visibility = View.GONE;
		if (visible) {
            visibility = View.VISIBLE;
        }
        activity.findViewById(R.id.titleBarRightItemsLayout).setVisibility(visibility);
        activity.findViewById(R.id.titleBarRightItemsDummyLayout).setVisibility(visibility);
	}

	/**
	 * Told of the slip once its receipt reply arrives and still matches the current page.
	 */
	public interface SelectionListener {
		void onDetailReady(HistoryDetailsFragment fragment, Slip slip);
	}

	/**
	 * Flattens detailData into the lists the sections read. Item types 0 and 1 go to itemRows
	 * ordered by status 1, then 3, then 6, each in receipt order, and other statuses are left out.
	 * Type 2 rows are always added to returnedRows; type 3 rows follow all of them and appear only
	 * when they carry an amount.
	 */
	public final void buildRows() throws IllegalStateException {
		itemRows = new ArrayList<>();
        returnedRows = new ArrayList<>();
        subtotalRows = new ArrayList<>();
        taxRows = new ArrayList<>();
		receivableRows = new ArrayList<>();

		// These lists group item rows by status; the local returnedRows shadows the field, so the
		// field is written as this.returnedRows below.
		List<SaleDetail> pendingRows = new ArrayList<>();
		List<SaleDetail> returnedRows = new ArrayList<>();
		List<SaleDetail> canceledRows = new ArrayList<>();

		barcodeShown = false;
		for (SaleDetail body : detailData.saleBody) {
			switch (body.itemTypeFlag) {
				case 0:
				case 1:
					switch(body.status) {
						case 1:
							pendingRows.add(body);
                            // Any pending item puts the barcode on the page.
                            barcodeShown = true;
							break;
						case 3:
							returnedRows.add(body);
							break;
						case 6:
							canceledRows.add(body);
							break;
					}

					// Fills a missing price text from originalPrice before bindTagRow shows it.
					if (body.priceString == null || body.priceString.length() == 0) {
						body.priceString = getResources().getString(R.string.row_history_details_price_format, body.originalPrice);
					}
					break;
				case 2:
					if (body.returnGoodsFlag) {
						String name = getResources().getString(R.string.row_histroy_details_returned_goods_format, body.multiCharName);
						addRowWithText(this.returnedRows, true, name, body.originalPrice, body.priceString);
					} else {
						addRowWithText(this.returnedRows, true, body.multiCharName, body.originalPrice, body.priceString);
					}
					break;
			}
		}

		// Example: A (type 0, status 6), B (type 1, status 1) and C (type 2) give itemRows [B, A]
		// and returnedRows [C], with barcodeShown true.
		itemRows.addAll(pendingRows);
		itemRows.addAll(returnedRows);
		itemRows.addAll(canceledRows);
		// A second pass puts type 3 rows after every type 2 row, whatever their order in the
		// receipt.
		for (SaleDetail body : detailData.saleBody) {
			if (body.itemTypeFlag == 3) {
				addRowWithText(this.returnedRows, false, body.multiCharName, body.originalPrice, body.priceString);
			}
		}

		// Subtotal section: the subtotal with its detail count and the total are required;
		// discount, tax, odds discount and on-account rows appear only when non-zero.
		Receipt.TotalInfo totalInfo = detailData.total;
		String name = getResources().getString(R.string.row_histroy_details_subtotal_name_subtotal_format, totalInfo.detailCounts);
		addRowWithText(subtotalRows, true, name, totalInfo.subtotalSum, null);
		addRowByResource(subtotalRows, false, R.string.row_histroy_details_subtotal_name_discount, totalInfo.discSum, null);
		Receipt.TaxInfo taxInfo = detailData.taxInfo;
		// Per-rate tax rows replace the plain inclusive and exclusive sums: taxDivi 1 takes the
		// inclusive title, any other value the exclusive one, and the rate and sale sum go into
		// the sub text.
		if (taxInfo != null) {
			for (int i = 0, l = taxInfo.taxItems.size(); i < l; ++i) {
				Receipt.TaxItem taxItem = detailData.taxInfo.taxItems.get(i);
				String title;
				if (taxItem.taxDivi == 1) {
					title = getResources().getString(R.string.row_histroy_details_subtotal_name_intax);
				} else {
					title = getResources().getString(R.string.row_histroy_details_subtotal_name_extax);
				}
				String midString = getResources().getString(R.string.row_history_details_subtotal_name_taxinfo_format, taxItem.taxRate, taxItem.saleSum);
				addPricedRow(subtotalRows, false, title, taxItem.taxSum, null, midString);
			}
		} else {
			addRowByResource(subtotalRows, false, R.string.row_histroy_details_subtotal_name_intax, totalInfo.inTaxSum, null);
			addRowByResource(subtotalRows, false, R.string.row_histroy_details_subtotal_name_extax, totalInfo.exTaxSum, null);
		}
		addRowByResource(subtotalRows, false, R.string.row_histroy_details_subtotal_name_odds_discount, totalInfo.oddsDiscSum, null);
		addRowByResource(subtotalRows, false, R.string.row_histroy_details_subtotal_name_on_account, totalInfo.onAccountSum, null);
		addRowByResource(subtotalRows, true, R.string.row_histroy_details_subtotal_name_total, totalInfo.totalSum, null);

		// taxRows holds the payment side: up to five cash tickets, any account sums, then cash and
		// change, each only when non-zero.
		addRowWithText(taxRows, false, totalInfo.cashTicketName1, totalInfo.cashTicket1, null);
		addRowWithText(taxRows, false, totalInfo.cashTicketName2, totalInfo.cashTicket2, null);
		addRowWithText(taxRows, false, totalInfo.cashTicketName3, totalInfo.cashTicket3, null);
		addRowWithText(taxRows, false, totalInfo.cashTicketName4, totalInfo.cashTicket4, null);
		addRowWithText(taxRows, false, totalInfo.cashTicketName5, totalInfo.cashTicket5, null);

		if (totalInfo.accountSums != null) {
			for (Receipt.AccountSum accountSum : totalInfo.accountSums) {
				addRowWithText(taxRows, false, accountSum.sumName, accountSum.sumValue, null);
			}
		}

		addRowByResource(taxRows, false, R.string.row_histroy_details_subtotal_name_cash, totalInfo.cashSum, null);
		addRowByResource(taxRows, false, R.string.row_histroy_details_subtotal_name_change, totalInfo.change, null);

		Receipt.ReceivableInfo recvInfo = detailData.receivable;
		// When both remainders equal Integer.MAX_VALUE no receivable rows are added; when either
		// differs, both rows are added together as required rows.
		int recvRest = recvInfo.receivableRest;

		if (recvRest != Integer.MAX_VALUE || recvInfo.onAccountRest != Integer.MAX_VALUE) {
			addRowByResource(receivableRows, true, R.string.row_histroy_details_subtotal_name_receivable_rest, recvRest, null);
			addRowByResource(receivableRows, true, R.string.row_histroy_details_subtotal_name_on_account_rest, recvInfo.onAccountRest, null);
		}

		String invoice = detailData.invoice;
		if (invoice != null) {
			// The invoice becomes a name-only row at the end of receivableRows; -999 makes
			// bindPriceRow draw it at the smaller size.
			addNoteRow(receivableRows, true, invoice, -999);
		}
	}
	
	public final void showBarcodeDialog(Receipt receipt) {
		BarcodeDialog dlg = new BarcodeDialog(this);
		dlg.setBarcode(receipt.barcode);
		dlg.showDialog();
	}
	
	/**
	 * items must be non-empty, as the first entry is read unchecked; bindTagRow attaches the
	 * listeners below only when the list has entries.
	 */
	public final void showJoinedItemsDialog(int titleRes, List<String> items) {
		String separator = getResources().getString(R.string.common_japanese_comma);
		StringBuffer sb = new StringBuffer(items.get(0));
		for (int i=1; i < items.size(); ++i) {
			sb.append(separator);
			sb.append(items.get(i));
		}
		ConfirmDialog dlg = new ConfirmDialog(this, titleRes);
		dlg.setMessage(sb.toString());
		dlg.showDialog();
	}

	public View.OnClickListener additionalFunctionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the SaleDetail that bindTagRow stored on the button.
			SaleDetail saleDetail = (SaleDetail) v.getTag();
			showJoinedItemsDialog(R.string.history_additional_function, saleDetail.addFunctionNames);
		}
	};

	public View.OnClickListener discountListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SaleDetail saleDetail = (SaleDetail) v.getTag();
			showJoinedItemsDialog(R.string.history_discount, saleDetail.discountNames);
		}
	};

	public View.OnClickListener editListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SaleDetail saleDetail = (SaleDetail) v.getTag();
			HistoryImageFragment fragment = new HistoryImageFragment();
			fragment.setDetail(saleDetail);
			// Only the current page has a list, so the clicked row belongs to the slip at
			// currentIndex.
			fragment.setSlip(session.headers.get(currentIndex));
			ModalActivity.startModal(getActivity(), fragment);
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
		// Loads are started when a swipe begins settling rather than in onPageSelected; settling
		// back onto the same page is ignored.
		if(state == ViewPager.SCROLL_STATE_SETTLING){

			int newIndex = detailPager.getCurrentItem();
			if (newIndex == currentIndex) return;

			currentIndex = newIndex;
			loadCurrentDetail();
			// Reaching the second-to-last slip prefetches more history; with 20 slips, settling on
			// index 18 requests the next page.
			if (currentIndex == pagerAdapter.getCount() - 2) {
				requestMoreHistory();
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }		// Do Nothing

	@Override
	public void onPageSelected(int position) { }	// Do Nothing

	public class HistoryPagerAdapter extends PagerAdapter {

		/**
		 * Duration of the shortcut drawer animation in milliseconds, read by
		 * ShortcutToggleListener.
		 */
		public final int ANIMATION_DURATION = 400;
		public LayoutInflater inflater;
		/**
		 * Distance the drawer moves, 75% of a measured shortcut layout; shared by every page of
		 * this adapter, so the last page measured sets it.
		 */
		public int shortcutHeight = 0;

		public HistoryPagerAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return session.headers.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is
			// how new history pages appear.
			return POSITION_NONE;
		}

		@SuppressLint("InflateParams")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Each page starts as a plain header: date title shown, subtitle, status icons and
			// filler spaces hidden; only the page at currentIndex is then filled from detailData.
			View view = inflater.inflate(R.layout.fragment_history_details, container, false);
            View contentsLayout = view.findViewById(R.id.contentsLayout);
            if (contentsLayout != null) {
                Integer backgroundColor = CLApplication.getColorHelper().getBackgroundColor();
                if (backgroundColor != null) {
                    contentsLayout.setBackgroundColor(backgroundColor);
                }
            }

			// Overwrites the fragment's selectedDetail for each page built, neighbours included;
			// loadCurrentDetail re-reads it from currentIndex before comparing.
			selectedDetail = session.headers.get(position);
			((TextView) view.findViewById(R.id.titleTextView)).setText(selectedDetail.formatDateTime(selectedDetail.datetime));
			((TextView) view.findViewById(R.id.subTitleTextView)).setVisibility(View.GONE);

			view.findViewById(R.id.statusReceivableImageView).setVisibility(View.GONE);
			view.findViewById(R.id.statusOutOrderImageView).setVisibility(View.GONE);
			view.findViewById(R.id.statusOnAccountImageView).setVisibility(View.GONE);
			view.findViewById(R.id.statusPaymentImageView).setVisibility(View.GONE);

			view.findViewById(R.id.dummySpace1).setVisibility(View.GONE);
			view.findViewById(R.id.dummySpace2).setVisibility(View.GONE);

            // Cleared on every page; only the current page gets the call listener.
            final CustomButton phoneButton = (CustomButton)view.findViewById(R.id.phoneButton);
            phoneButton.clearNormalState();

			// Only the current page's slip has its receipt in detailData, so only it gets actions,
			// the list, icons and barcode.
			if (position == currentIndex) {
                int buttonColor = CLApplication.getColorHelper().getLabelColor();

                CustomButton returnReserveButton = (CustomButton)view.findViewById(R.id.returnReserveButton);
                returnReserveButton.setButtonTextColor(buttonColor);
                returnReserveButton.setBgDrawable(createRoundedBackground());
                returnReserveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pendingAction = 1;	// 返却アクションにセットする
						openOperationFragment();
					}
				});

                CustomButton lockerButton = (CustomButton)view.findViewById(R.id.lockerButton);
                lockerButton.setButtonTextColor(buttonColor);
                lockerButton.setBgDrawable(createRoundedBackground());
                lockerButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pendingAction = 2;	// ロッカーアクションにセットする
						openOperationFragment();
					}
				});

                CustomButton paymentButton = (CustomButton)view.findViewById(R.id.paymentButton);
                paymentButton.setButtonTextColor(buttonColor);
                paymentButton.setBgDrawable(createRoundedBackground());
                paymentButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A positive point parameter, read only when the payment allows points,
						// routes to PointFragment with the point count and the id parameter;
						// otherwise the payment URL opens as an ACTION_VIEW intent from
						// createWebIntent, which drops the point parameter. The point and id
						// values must be numeric for Integer.valueOf.
						boolean hasPoint = false;
						int pointNo = 0;
						int id = 0;
						if(detailData.payment.pointPayment) {
							for (int j = 0, max = detailData.payment.params.size(); j < max; j++) {
								Receipt.NameValue nameValue = detailData.payment.params.get(j);
								if (nameValue.name.equals("point")) {
									pointNo = Integer.valueOf(nameValue.value);
									if (pointNo > 0) {
										hasPoint = true;
									}
                                } else if (nameValue.name.equals("id")) {
                                    id = Integer.valueOf(nameValue.value);
                                }
							}
						}

						if(hasPoint) {
							PointFragment pointFragment = new PointFragment();
							pointFragment.setReceipt(detailData);
                            pointFragment.setPointInfo(pointNo, id);
							navigateTo(pointFragment);
						}
						else {
							Intent webIntent = createWebIntent(detailData);
							startActivity(webIntent);
						}
					}
				});

				phoneButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The call proceeds only when requestCallPermission returns true.
						if (CLApplication.instance.getAppState().requestCallPermission(HistoryDetailsFragment.this, getActivity(), CLSmartManager.REQUEST_CALL_PHONE)) {
							requestPhoneCall();
						}
					}
				});
				shortcutAdapter = new DetailRowAdapter(activity);
				ListView shortcutListView = (ListView)view.findViewById(R.id.listView);
				shortcutListView.setAdapter(shortcutAdapter);
				// The acquired point count always goes into the subtitle, which shows only when
				// the count is positive.
				TextView point = (TextView) view.findViewById(R.id.subTitleTextView);
				if ( detailData.acquiredPoint > 0 ){
					point.setVisibility(View.VISIBLE);
				}
				point.setText(getResources().getString(R.string.common_acquired_point_format, detailData.acquiredPoint));

				if ( detailData.isStorePhoneEmpty() ){
					phoneButton.setEnabled(false);
					phoneButton.setBackgroundResource(R.drawable.ic_btn_phone_disabled);
				} else {
					phoneButton.setEnabled(true);
					phoneButton.setBackgroundResource(R.drawable.ic_btn_phone);
				}
				view.findViewById(R.id.statusReceivableImageView).setVisibility(detailData.receivableIconFlag ? View.VISIBLE : View.GONE);
				view.findViewById(R.id.statusOutOrderImageView).setVisibility(detailData.outOrderIconFlag ? View.VISIBLE : View.GONE);
				view.findViewById(R.id.statusOnAccountImageView).setVisibility(detailData.onAccountIconFlag ? View.VISIBLE : View.GONE);
				view.findViewById(R.id.statusPaymentImageView).setVisibility(detailData.paymentIconFlag ? View.VISIBLE : View.GONE);

				BarcodeView barcodeView = (BarcodeView)view.findViewById(R.id.barcodeView);
				// The ITF barcode appears only when buildRows found a pending item.
				if (barcodeShown) {
					barcodeView.setITFBarcodeString(detailData.barcode);
					barcodeView.setVisibility(View.VISIBLE);
				} else {
					barcodeView.setVisibility(View.GONE);
				}
				
				lockerButton.setVisibility(detailData.locker.visible ? View.VISIBLE : View.GONE);
				paymentButton.setVisibility(detailData.payment != null ? View.VISIBLE : View.GONE);
				returnReserveButton.setVisibility(detailData.reserve.visible ? View.VISIBLE : View.GONE);
				
				// Counts visible shortcut buttons: with exactly one, as with payment alone, both
				// filler spaces become INVISIBLE and keep their room; with two or three they are
				// GONE.
				int filled = (lockerButton.getVisibility() == View.VISIBLE ? 1 : 0) + (paymentButton.getVisibility() == View.VISIBLE ? 1 : 0) + (returnReserveButton.getVisibility() == View.VISIBLE ? 1 : 0);
				view.findViewById(R.id.dummySpace1).setVisibility(filled == 1 ? View.INVISIBLE : View.GONE);
				view.findViewById(R.id.dummySpace2).setVisibility(filled == 1 ? View.INVISIBLE : View.GONE);
				
				boolean showShortcut = detailData.locker.visible || detailData.payment != null || detailData.reserve.visible;
                int shortcutVisible = showShortcut ? View.VISIBLE : View.GONE;
				view.findViewById(R.id.shortcutAreaConstraintLayout).setVisibility(shortcutVisible);
				shortcutAdapter.notifyDataSetChanged();

				// Runs each time the current page is built, showing the points dialog and
				// reloading user data.
				if( detailData.getPoint > 0 ){
					ConfirmDialog dlg = new ConfirmDialog(HistoryDetailsFragment.this, R.string.history_given_point_title_format);
					dlg.setMessage(getString(R.string.common_given_point_message_format,detailData.getPoint));
					dlg.showDialog();
					CLApplication.instance.getAppState().reloadUserData(null);
				}

                // The arrows are taken from the current page only, for updatePageButtons.
                prevButton = (ImageView)view.findViewById(R.id.prevButton);
                nextButton = (ImageView)view.findViewById(R.id.nextButton);
            }

			final LinearLayout shortcutLayout = (LinearLayout)view.findViewById(R.id.shortcutLinearLayout);
			ViewTreeObserver vto = shortcutLayout.getViewTreeObserver();
			// Measures the drawer once, after its first layout pass, then removes itself; a zero
			// height leaves shortcutHeight as it was.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					if (shortcutLayout.getHeight() > 0) {
						// Keeps 75% of the height: 200 gives 200 - 50 = 150, and 201 gives 201 -
						// (int)50.25 = 151.
						shortcutHeight = shortcutLayout.getHeight() - (int) (shortcutLayout.getHeight() * 0.25);
					}
					removeLayoutListener();
				}
				
				public void removeLayoutListener() {
					shortcutLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});

			final ThemeColors colorHelper = CLApplication.getColorHelper();
            GradientDrawable clickBase = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { colorHelper.getDefaultColor(), colorHelper.getDefaultColor() });
			float r = getResources().getDimension(R.dimen.radius_5);
			// GradientDrawable radii run top-left, top-right, bottom-right, bottom-left as x,y
			// pairs, so only the top corners are rounded.
			clickBase.setCornerRadii(new float[]{r,r,r,r,0,0,0,0});
			setViewBackground(view.findViewById(R.id.shortcutOpenBgLinearLayout), clickBase);

			final TextView openButton = (TextView)view.findViewById(R.id.shortcutOpenImageButton);
			openButton.setTextColor(colorHelper.getLabelColor());
			try {
				GradientDrawable stroke = new GradientDrawable();
				stroke.setStroke(2,colorHelper.getDefaultColor());
				Drawable[] drawables = new Drawable[]{
						getDrawableCompat(R.drawable.row_history_detail_shortcut_layout_bg),
						stroke
				};

				LayerDrawable layerList = new LayerDrawable(drawables);
				// The 2 px stroke layer gets a -2 bottom inset, which pushes its bottom edge 2 px
				// past the layer's bounds.
				layerList.setLayerInset(1, 0, 0, 0, -2);
                setViewBackground(view.findViewById(R.id.shortcutOpenButtonBgFrameLayout), layerList);
            } catch(Exception e) {
				e.printStackTrace();
			}

			view.findViewById(R.id.shortcutOpenBgLinearLayout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks on the strip around the toggle are forwarded to it, so both share one
					// ShortcutToggleListener.
					openButton.performClick();
				}
			});

			// Each page gets its own listener bound to its layout, reading shortcutHeight and
			// ANIMATION_DURATION from this adapter.
			openButton.setOnClickListener(new ShortcutToggleListener(this, shortcutLayout));

			// The adapter adds the view itself and returns it as the page key, which
			// isViewFromObject compares by identity.
			container.addView(view);
			return view;
		}

        @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	public class DetailRowAdapter extends SectionedListAdapter {

		public DetailRowAdapter(Context context) {
			super(context);
		}
		
		@Override
		public int getRowViewType(Item item) {
			// Every row of a section has that section's type, so the map's indexes must match the
			// section numbers used in getRowCount and getRowView.
			return getViewTypeMap()[item.sectionIndex];
		}
	
		@Override
		public int getRowCount(int index) {
			// Sections in order: 0 items, 1 returned and extra rows, 2 note, 3 subtotals, 4
			// spacer, 5 payment rows, 6 separator, 7 receivable note, 8 receivable rows, 9 contact
			// row, all read from the latest buildRows.
			switch (index) {
			case 0:
				return itemRows.size();
			case 1:
				return returnedRows.size();
			case 2:
				// A tax message alone is enough for the note row; a total message also needs some
				// subtotal or payment rows.
				if (detailData.taxInfo != null && detailData.taxInfo.message != null && !detailData.taxInfo.message.isEmpty()) {
					return 1;
				}
				return detailData.total.message == null ||
					detailData.total.message.isEmpty() ||
					(subtotalRows.size() + taxRows.size()) <= 0
						? 0 : 1;
			case 3:
				return subtotalRows.size();
			case 4:
				// The spacer appears only between subtotals and payment rows when both exist.
				return subtotalRows.size() > 0 &&
					taxRows.size() > 0
						? 1 : 0;
			case 5:
				return taxRows.size();
			case 6:
				// The separator appears only when receivable rows follow some subtotal or payment
				// rows.
				return receivableRows.size() > 0 &&
					(subtotalRows.size() + taxRows.size()) > 0
						? 1 : 0;
			case 7:
				return detailData.receivable.message == null ||
					detailData.receivable.message.isEmpty() ||
					receivableRows.size() <= 0
						? 0 : 1;
			case 8:
				return receivableRows.size();
			case 9:
				// A non-null phone adds the contact row, which getRowView still hides when
				// isStorePhoneEmpty is true.
				return detailData.storePhone != null ? 1 : 0;
			}
			return 0;
		}

		@Override
		public int getSectionCount() {
			// A receipt without sale lines shows an empty list, totals included.
			if(detailData.saleBody.size() == 0){
				return 0;
			} else {
				return 10;
			}

		}
	
		@Override
		public String getSectionTitle(int index) {
			return null;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getRowView(Item item, View v, ViewGroup parent) {
			View view = v;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)HistoryDetailsFragment.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new view takes the layout of the requesting section; reuse relies on
				// VIEW_TYPE_MAP giving sections with different layouts different types.
				view = inflater.inflate(getLayoutIds()[item.sectionIndex], null);
			} else {
				v.toString();
			}

			// A general company code switches accent text and icons to the theme's alternate
			// color.
			boolean showExtras = MemberRank.isGeneralCode(CLApplication.instance.getFcCompanyCode());

			switch (item.sectionIndex) {
			case 0:
				bindTagRow(view, item);
				break;
			case 1:
				bindPriceRow(view, returnedRows, item.rowIndex);
				break;
			case 2:
				// Joins the total message and the tax message with a newline, leaving out either
				// when empty; total T and tax X give T, newline, X.
				String message = "";
				if (detailData.total.message != null && !detailData.total.message.isEmpty()) {
					message = detailData.total.message;
				}
				if (detailData.taxInfo != null && detailData.taxInfo.message != null && !detailData.taxInfo.message.isEmpty()) {
					if (!message.isEmpty()) {
						message += "\n";
					}
					message += detailData.taxInfo.message;
				}
				bindTextRow(view, message);
				break;
			case 3:
				bindPriceRow(view, subtotalRows, item.rowIndex);
				break;
			case 4:
				// Spacer and separator rows carry no data.
				break;
			case 5:
				bindPriceRow(view, taxRows, item.rowIndex);
				break;
			case 6:
				break;
			case 7:
				message = detailData.receivable.message;
				bindTextRow(view, message);
				break;
			case 8:
				bindPriceRow(view, receivableRows, item.rowIndex);
				break;
			case 9:
				// The contact row is set up only when inflated: its view type belongs to section 9
				// alone, which has at most one row, so a recycled view is that row already set up.
				if (v == null) {
					if (detailData.isStorePhoneEmpty()) {
						CustomButtonConstraintLayout constraintLayout = (CustomButtonConstraintLayout) view.findViewById(R.id.spaceButtonLayout);
						constraintLayout.setVisibility(View.GONE);
					} else {
						CustomButtonConstraintLayout constraintLayout = (CustomButtonConstraintLayout) view.findViewById(R.id.spaceButtonLayout);
						constraintLayout.setVisibility(View.VISIBLE);
						constraintLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (CLApplication.instance.getAppState().requestCallPermission(HistoryDetailsFragment.this, getActivity(), CLSmartManager.REQUEST_CALL_PHONE)) {
									requestPhoneCall();
								}
							}
						});
						constraintLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
						ThemeColors colorHelper = CLApplication.getColorHelper();
						// Pressed text, icon tint and label use the alternate color for a general
						// code and the default color otherwise; the default tint set first is
						// replaced in that case.
						constraintLayout.setPressedTextColor(showExtras ? colorHelper.getAlternateColor() : colorHelper.getDefaultColor());
						ImageView space = (ImageView) view.findViewById(R.id.imageView);
						space.setColorFilter(CLApplication.getColorHelper().getDefaultColor(), PorterDuff.Mode.SRC_IN);
						TextView textView = (TextView) view.findViewById(R.id.spaceLabelTextView);
						textView.setTextColor(CLApplication.getColorHelper().getDefaultColor());
						textView.setText("お問い合わせ");
						if (showExtras) {
							space.setColorFilter(CLApplication.getColorHelper().getAlternateColor(), PorterDuff.Mode.SRC_IN);
							textView.setTextColor(CLApplication.getColorHelper().getAlternateColor());
						}
					}
				}
				break;
			}

			return view;
		}

		public final void bindPriceRow(View view, List<RowItem> rows, int rowIndex) {
			RowItem item = rows.get(rowIndex);
			TextView tv = (TextView)view.findViewById(R.id.itemNameTextView);
			tv.setText(RowItem.getName(item));
			// -999 is the marker buildRows gives the invoice row through addNoteRow; it is drawn
			// at text size 15, in sp as TextView uses by default.
			if (RowItem.getPrice(item) == -999) {
				tv.setTextSize(15);
			}
			tv.setTextColor(0xFF000000);
			tv = (TextView)view.findViewById(R.id.priceTextView);
			tv.setText(RowItem.getPriceText(item));
			tv.setTextColor(0xFF000000);
			String subText = RowItem.getSubText(item);
			// A row without sub text hides it, so a recycled view shows no earlier row's text.
			if (subText != null) {
				tv = (TextView)view.findViewById(R.id.itemNameSubTextView);
				tv.setText(RowItem.getSubText(item));
				tv.setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.itemNameSubTextView).setVisibility(View.GONE);
			}
		}
		
		public final void bindTextRow(View view, String message) {
			TextView tv = (TextView)view.findViewById(R.id.itemNameTextView);
			tv.setText(message);
		}
	
		/**
		 * Sets name and price text to one color; applyThemeColor passes the theme's default color.
		 */
		public final void bindTextColor(View view, int textColor) {
			TextView tv = (TextView)view.findViewById(R.id.itemNameTextView);
			tv.setTextColor(textColor);
			tv = (TextView)view.findViewById(R.id.priceTextView);
			tv.setTextColor(textColor);
		}
		
		public final void applyThemeColor(View view) {
			int color = CLApplication.getColorHelper().getDefaultColor();
			bindTextColor(view, color);
		}
		
		@Override
		public boolean isRowEnabled(Item arg0) {
			// Rows are not clickable as list items; the buttons inside item rows take the clicks.
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 7;
		}

		/**
		 * Binds one entry of itemRows: tag number, name with any additional functions in
		 * parentheses, price, status and reserve icons, a dated status line, and the three action
		 * buttons.
		 */
		public final void bindTagRow(View view, Item item) {
			SaleDetail rowItem = itemRows.get(item.rowIndex);
			TextView tv = (TextView)view.findViewById(R.id.tagTextView);
			tv.setText(rowItem.tagNo);
			tv.setVisibility(View.VISIBLE);

			tv = (TextView)view.findViewById(R.id.itemNameTextView);
			StringBuffer sb = new StringBuffer(rowItem.multiCharName);

			boolean showExtras = MemberRank.isGeneralCode(CLApplication.instance.getFcCompanyCode());

			// With functions [A, B] the text becomes the name, the open parenthesis string, A, the
			// comma string, B, then the close string; an empty list leaves the name bare.
			if (rowItem.addFunctionNames.size() > 0) {
				String separator = getResources().getString(R.string.common_japanese_comma);
				sb.append(getResources().getString(R.string.common_parenthesis_open));
				for (int i=0; i < rowItem.addFunctionNames.size(); ++i) {
					sb.append(rowItem.addFunctionNames.get(i));
					if (i < rowItem.addFunctionNames.size() - 1) {
						sb.append(separator);
					}
				}
				sb.append(getResources().getString(R.string.common_parenthesis_close));
			}
			tv.setText(sb.toString());

			tv = (TextView)view.findViewById(R.id.priceTextView);
			tv.setText(rowItem.priceString);

			ImageView iv = (ImageView)view.findViewById(R.id.statusImageView);
			// getStatusCount's result is used as a drawable resource id.
			iv.setImageResource(rowItem.getStatusCount());

			iv = (ImageView)view.findViewById(R.id.reserveImageView);
			Integer resv = null;
			// Only one marker shows, by priority reserve, then delivery, then locker flag 1 or 2;
			// any other locker value shows none.
			if (rowItem.reserveFlag) {
				resv = R.drawable.ic_status_reserve;
			} else if (rowItem.deliveryFlag) {
				resv = R.drawable.ic_status_requested;
			} else if (rowItem.lockerFlag > 0) {
				switch (rowItem.lockerFlag) {
					case 1:
						resv = R.drawable.ic_status_locker_confirm;
						break;
					case 2:
						resv = R.drawable.ic_status_locker_reserve;
						break;
				}
			}
			if (resv != null) {
				iv.setImageResource(resv.intValue());
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}

			iv = (ImageView)view.findViewById(R.id.outOrderImageView);
			// Defaults before the status switch: out-of-order icon hidden with its room kept, date
			// text visible in the accent color.
			iv.setVisibility(View.INVISIBLE);
			tv = (TextView)view.findViewById(R.id.dateTimeTextView);
			tv.setVisibility(View.VISIBLE);
			ThemeColors colorHelper = CLApplication.getColorHelper();
			tv.setTextColor(showExtras ? colorHelper.getAlternateColor() : colorHelper.getDefaultColor());

			boolean dummySpacer1 = false;
			boolean sep = false;
			boolean dummySpacer6 = false;
			boolean dummySpacer3 = false;

			// Status 1 shows the out-of-order icon in place of the date when outOrderFlag is set,
			// else the locker date (flag 1 or 2) or the finish time with a matching title; 3 shows
			// the return date and 6 the cancel date. Other statuses set no flag, so the date line
			// becomes INVISIBLE below.
			switch (rowItem.status) {
			case 1:
				if (rowItem.outOrderFlag) {
					tv.setVisibility(View.INVISIBLE);
					iv.setVisibility(View.VISIBLE);
				} else {
					int titleRes;
					String dateText;
					switch (rowItem.lockerFlag) {
					case 1:
						titleRes = R.string.locker_date_time_title_1;
						dateText = rowItem.lockerDateText;
						break;
					case 2:
						titleRes = R.string.locker_date_time_title_2;
						dateText = rowItem.lockerDateText;
						break;
					default:
						titleRes = R.string.row_history_date_time_title_1;
						dateText = rowItem.finishTimestamp;
						break;
					}
					colorHelper = CLApplication.getColorHelper();
					tv.setTextColor(showExtras ? colorHelper.getAlternateColor() : colorHelper.getDefaultColor());
					tv.setText(dateText);
					TextView dateTitle1 = (TextView)view.findViewById(R.id.dateTimeTitle1TextView);
					dateTitle1.setText(titleRes);
					sep = true;
					dummySpacer1 = true;
				}
				break;
			case 3:
				tv.setText(rowItem.returnDate);
				sep = true;
				dummySpacer3 = true;
				break;
			case 6:
				tv.setText(rowItem.cancelDate);
				sep = true;
				dummySpacer6 = true;
				break;
			}
			
			tv = (TextView)view.findViewById(R.id.dateTimeSeparatorTextView);
			if (showExtras) {
				colorHelper = CLApplication.getColorHelper();
				tv.setTextColor(colorHelper.getAlternateColor());
			} else {
				tv.setTextColor(CLApplication.getColorHelper().getDefaultColor());
			}
			tv.setVisibility(sep ? View.VISIBLE : View.INVISIBLE);
			
			tv = (TextView)view.findViewById(R.id.dateTimeTitle6TextView);
			tv.setTextColor(CLApplication.getColorHelper().getDefaultColor());
			tv.setVisibility(dummySpacer6 ? View.VISIBLE : View.GONE);
			
			tv = (TextView)view.findViewById(R.id.dateTimeTitle3TextView);
			tv.setTextColor(CLApplication.getColorHelper().getDefaultColor());
			tv.setVisibility(dummySpacer3 ? View.VISIBLE : View.GONE);
			
			tv = (TextView)view.findViewById(R.id.dateTimeTitle1TextView);
			if (showExtras) {
				colorHelper = CLApplication.getColorHelper();
				tv.setTextColor(colorHelper.getAlternateColor());
			} else {
				tv.setTextColor(CLApplication.getColorHelper().getDefaultColor());
			}
			tv.setVisibility(dummySpacer1 ? View.VISIBLE : View.GONE);
			
			// Every branch that sets a title flag also sets sep, so this is true exactly when one
			// of the dated branches ran.
			boolean hasSpacer = dummySpacer1 || dummySpacer3 || dummySpacer6 || sep;
			int visibility = hasSpacer ? View.VISIBLE : View.INVISIBLE;
			view.findViewById(R.id.rowHistoryDetailsCleaningDateLinearLayout).setVisibility(visibility);

            activity.getApplicationContext();

            CustomButton addFuncBt = (CustomButton)view.findViewById(R.id.additionalFunctionButton);
            // Each button is reset to the plain cell background and theme text color before its
            // own state is applied, as getRowView reuses views.
            addFuncBt.clearNormalState();
            addFuncBt.setBackgroundResource(R.drawable.cell_btn);
            addFuncBt.setNormalTextColor(CLApplication.getColorHelper().getButtonTextColor());
			if (rowItem.addFunctionNames.size() > 0) {
				addFuncBt.setVisibility(View.VISIBLE);
				// The SaleDetail is stored as the tag for the shared click listeners.
				addFuncBt.setTag(rowItem);
				addFuncBt.setOnClickListener(additionalFunctionListener);
			} else {
				addFuncBt.setVisibility(View.GONE);
			}

            CustomButton discountBt = (CustomButton)view.findViewById(R.id.discountButton);
            discountBt.clearNormalState();
            discountBt.setBackgroundResource(R.drawable.cell_btn);
            discountBt.setNormalTextColor(CLApplication.getColorHelper().getButtonTextColor());
			if (rowItem.discountNames.size() > 0) {
				discountBt.setVisibility(View.VISIBLE);
				discountBt.setTag(rowItem);
				discountBt.setOnClickListener(discountListener);
			} else {
				discountBt.setVisibility(View.GONE);
			}

            CustomButton imageBt = (CustomButton)view.findViewById(R.id.imageButton);
            imageBt.clearNormalState();
            imageBt.setBackgroundResource(R.drawable.cell_btn);
            imageBt.setNormalTextColor(CLApplication.getColorHelper().getButtonTextColor());
			if (rowItem.bodyInfo != null) {
				imageBt.setVisibility(View.VISIBLE);
				imageBt.setTag(rowItem);
				if (!rowItem.bodyInfo.infoButtonName.isEmpty()) {
					imageBt.setText(rowItem.bodyInfo.infoButtonName);
				}
				int id = rowItem.bodyInfo.infoButtonType;
				// A positive infoButtonType picks a drawable named cell_btn_<n>, so 3 gives
				// cell_btn_3; getIdentifier returns 0 when none exists, and the plain cell
				// background stays.
				if (id > 0) {
					String name = String.format("cell_btn_%d", id);
					int resId = getResources().getIdentifier(name, "drawable", view.getContext().getPackageName());
					if (resId != 0) {
                        imageBt.setBackgroundResource(resId);
					}
				}
				imageBt.setOnClickListener(editListener);
			} else {
				imageBt.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Display row for the price sections; each static setter returns the value it stores.
	 */
	public static final class RowItem {
		public String name;
		public int price;
		public String priceText;
        public String subText;
		
		public static String getName(RowItem item) {
			return item.name;
		}
		public static String setName(RowItem item, String name) {
			item.name = name;
			return name;
		}
		public static int getPrice(RowItem item) {
			return item.price;
		}
		public static int setPrice(RowItem item, int price) {
			item.price = price;
			return price;
		}
		public static String getPriceText(RowItem item) {
			return item.priceText;
		}
		public static String setPriceText(RowItem item, String priceText) {
			item.priceText = priceText;
			return priceText;
		}
        public static String getSubText(RowItem item) {
            return item.subText;
        }
        public static String setSubText(RowItem item, String subText) {
            item.subText = subText;
            return subText;
        }
	}

	/**
	 * Titles the screen with the loaded slip's number and installs a new adapter at currentIndex;
	 * needs rootView and inflater from onCreateView.
	 */
	public void setupPager() {
		setTitleText(getString(R.string.history_receipt_no_format, selectedDetail.slipNo));
		detailPager = (CustomViewPager)rootView.findViewById(R.id.detailViewPager);
		pagerAdapter = new HistoryPagerAdapter(inflater);
		detailPager.addOnPageChangeListener(this);
		detailPager.setAdapter(pagerAdapter);
		detailPager.setCurrentItem(currentIndex);
	}
	
	public LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        // activity must be set before setTitleBarButtonsVisible, which finds the title bar through
        // it; the pager stays empty until a load reaches setupPager.
        activity = getActivity();
		setTitleBarButtonsVisible(false);
		// Kept for setupPager, which builds a pager adapter after each load.
		this.inflater = inflater;
        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
		rootView = inflater.inflate(R.layout.fragment_common_pager, container, false);
		return rootView;
	}

	@Override
	public TitleBarFragment createChild(boolean moveTo) {
		// Opening a child screen shows the right title-bar items again; no child is created here.
		setTitleBarButtonsVisible(true);
		return null;
	}
	
	@Override
	public TitleBarFragment createSibling(boolean returnTo) {
		// Returning to a sibling keeps the right items only when the receipt offers a reserve,
		// payment or locker action, so detailData must be loaded.
		setTitleBarButtonsVisible(detailData.reserve.visible || detailData.payment != null || detailData.locker.visible);
		return null;
	}

}
