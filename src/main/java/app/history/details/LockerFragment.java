/*
 * Lets the user pick which of a receipt's active sale items go into a locker request for a chosen
 * date, and send that request as a register (action 0) or a cancel (action 1). onCreateView lists
 * the status-1 items of item type 0 or 1, fills a NumberPicker with the receipt's locker dates and
 * wires both buttons to confirmRequest. onResume checks every item, then updateItemStates unchecks
 * those that cannot be chosen for the picked date, and updateButtons enables the buttons while any
 * item is checked. confirmRequest applies the quantity limit and a cancel confirmation before
 * sendRequest posts a DeliveryRequest and shows the server's result. setReceipt and setLocker must
 * be called before the view is created, since onCreateView reads both.
 */
package app.history.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.ModalActivity;
import jp.drabelio.android.cl_smart.R;
import jp.drabelio.android.cl_smart.base.CustomButton;

import app.dialog.ProgressDialog;
import app.model.ApiResponse;
import app.model.CheckResult;
import app.model.Receipt;
import app.model.SaleDetail;
import app.model.Slip;
import app.request.ApiRequest;
import app.request.DeliveryRequest;
import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

public class LockerFragment extends TitleBarFragment {

	/**
	 * Rows shown in the list, built once by buildItems; they are the same SaleDetail objects held
	 * in receipt.saleBody, so flags changed through either are seen by both.
	 */
	public List<SaleDetail> items;

	public static final int ACTION_REGISTER = 0;
	/**
	 * Presence value that sendRequest answers with a plain message dialog and no reload.
	 */
	public static final int ERROR_CODE_LIMIT = 9;

	public ListView listView;
	public LockerAdapter adapter;
	public NumberPicker datePicker;
	public CustomButton registerButton;
	public CustomButton cancelButton;
	public Receipt receipt;
	public Slip locker;
	public ProgressDialog progressDialog;
	/**
	 * Set by buildItems when a listed item has lockerFlag 1; only then is the cancel button made
	 * visible.
	 */
	public boolean hasConfirmed = false;

	public LockerFragment() {
		titleRes = R.string.locker_title;
		rightTextRes = R.string.close;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: every item is checked first, updateItemStates then unchecks the ones not
		// allowed for the picked date, and only then do the buttons reflect the result.
		selectAll();
		updateItemStates();
		updateButtons();
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		((ModalActivity) getActivity()).closeModal();
	}

	public final void reloadItems() {
		updateItemStates();
		updateButtons();
		adapter.notifyDataSetChanged();
		listView.invalidateViews();
	}

	/**
	 * Both buttons share one state: enabled as soon as one checked item is found.
	 */
	public final void updateButtons() {
		boolean enabled = false;

		for (int n = 0; n < adapter.getCount(); n++) {
			if (items.get(n).enabled) {
				enabled = true;
				break;
			}
		}

		registerButton.applyEnabledState(enabled, true);
		cancelButton.applyEnabledState(enabled, true);
	}

	public final void confirmRequest(final int action) {
		// The flag sent on success starts at 0 for cancel and 1 for register and is raised to the
		// highest lockerFlag among the counted items. On cancel only pending but unchecked items
		// count, so with such items at flag 1 the result is 1, and with none it stays 0. On
		// register every item counts, so flags 0 and 2 give 2.
		int lockerFlag = (action == 1) ? 0 : 1;
		int total = 0;

		for (int n = 0; n < adapter.getCount(); n++) {
			SaleDetail item = items.get(n);

			if (action == 1) {
				if (!item.enabled && item.pending) {
					if (lockerFlag < item.lockerFlag) {
						lockerFlag = item.lockerFlag;
					}
				}
			} else {
				if (lockerFlag < item.lockerFlag) {
					lockerFlag = item.lockerFlag;
				}
			}

			// Only checked items add to the total; e.g. tag counts 3 and 3 against a maxItemQty of
			// "5" give 6, so a register shows the alert and stops here. A cancel skips the limit.
			if (item.enabled) {
				total += item.itemTagCount;
			}
		}

		if (total > Integer.parseInt(receipt.locker.maxItemQty)
				&& action == 0) {
			DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			};

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			};

			ModalActivity.showMessageDialog(getActivity(), getString(R.string.locker_item_over_alert), R.string.closeOk,
					closeListener, cancelListener);
			return;
		}

		if (action == 1) {
			// Copied to a final local so the anonymous listener can read it.
			final int finalLockerFlag = lockerFlag;

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// -1 is DialogInterface.BUTTON_POSITIVE; both buttons share this listener, so
					// only the positive one sends and either one dismisses.
					if (which == -1) {
						sendRequest(action, finalLockerFlag);
					}

					dialog.dismiss();
				}
			};

			ModalActivity.showMessageDialogWithNegative(
					getActivity(),
					getString(R.string.locker_cancel_alert),
					R.string.closeOk,
					listener,
					R.string.close,
					listener);

		} else {
			sendRequest(action, lockerFlag);
		}
	}

	public final void sendRequest(final int action, final int desiredFlag) {
		// Picker values are indexes into receipt.locker.dates, as set up in onCreateView.
		String formattedDate = receipt.locker.dates.get(datePicker
				.getValue()).requestDateText;

		// The earlier progress dialog is dismissed before being replaced, so at most one stays on
		// screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		progressDialog = new ProgressDialog(this, R.string.locker_progress);
		progressDialog.showDialog();

		String incorporateId = CLApplication.instance.getUserData().findIncorporateId(locker.headCode);
		DeliveryRequest request = new DeliveryRequest(incorporateId, locker,
				receipt, formattedDate, action);
		request.setCancelled(true);

		request.send(new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(ApiRequest request, ApiResponse response) {
				progressDialog.dismiss();

				CheckResult checkResult = (CheckResult) response;

				// Presence 0 stores the computed flag on the slip and asks OperationFragment to
				// reload; any presence other than 0 and 9 only closes the progress dialog.
				switch (checkResult.presence) {
					case 0:
						locker.lockerFlag = desiredFlag;
						OperationFragment.setNeedsReload(true);
						ModalActivity.showCloseDialog(getActivity(), checkResult.result, R.string.closeOk, (ModalActivity) getActivity());
						break;

					case ERROR_CODE_LIMIT:
						OperationFragment.setNeedsReload(false);
						DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						};
						ModalActivity.showMessageDialog(getActivity(), checkResult.result, R.string.close, closeListener, null);
						break;
				}
			}

			@Override
			public void onError(ApiRequest request, int failureKind,
					String message) {
				progressDialog.dismiss();
				ModalActivity.showErrorDialog(getActivity(), failureKind, message);
			}
		});
	}

	/**
	 * Checks every item in saleBody, including ones that are not listed.
	 */
	public final void selectAll() {
		for (SaleDetail item : receipt.saleBody) {
			item.setEnabled(true);
		}
	}

	public void setReceipt(Receipt receipt) {
		this.receipt = receipt;
	}

	public void setLocker(Slip locker) {
		this.locker = locker;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_locker, container, false);

		TextView textView = (TextView) view.findViewById(R.id.reserveTextView);
		textView.setText(getString(R.string.history_receipt_no_format,
				locker.slipNo));

		textView = (TextView) view.findViewById(R.id.messageTextView);
		textView.setText(receipt.locker.message);

		textView = (TextView) view.findViewById(R.id.maxitemTextView);
		textView.setText("※選択できるのは最大" + receipt.locker.maxItemQty + "件までです");

		int numValues = receipt.locker.dates.size();

		// The picker is kept in datePicker, which sendRequest and updateItemStates read for the
		// chosen date.
		NumberPicker hoursPicker = datePicker = (NumberPicker) view
				.findViewById(R.id.requestdate);

		String[] values = new String[numValues];

		// Each label is the formatted requestDate, so label n and dates entry n refer to the same
		// date.
		for (int n = 0; n < numValues; n++) {
			values[n] = receipt
					.formatDate(receipt.locker.dates.get(n).requestDate);
		}

		hoursPicker.setMinValue(0);
		hoursPicker.setMaxValue(numValues - 1);
		hoursPicker.setDisplayedValues(values);
		hoursPicker.setValue(0);
		// Without wrapping, scrolling stops at the first and last date instead of looping.
		hoursPicker.setWrapSelectorWheel(false);
		hoursPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// A new date changes which items finish in time, so states and rows are
				// recomputed.
				reloadItems();
			}
		});

		// Must run before the adapter is used, since the adapter's row count and rows read items.
		buildItems();
		adapter = new LockerAdapter(getActivity());

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

				// The checkbox is enabled only for pending items (see bindRow), so other rows
				// ignore taps.
				if (checkBox.isEnabled()) {
					SaleDetail item = items.get(position);
					item.setEnabled(!item.enabled);
					checkBox.setChecked(item.enabled);
					updateButtons();
				}
			}
		});

		registerButton = (CustomButton) view
				.findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRequest(ACTION_REGISTER);
			}
		});

		cancelButton = (CustomButton) view
				.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmRequest(1);
			}
		});

		// Otherwise the button keeps the visibility given in the layout.
		if (hasConfirmed) {
			cancelButton.setVisibility(View.VISIBLE);
		}

		// Paired with resume() in onDestroyView().
		CLApplication.suspend();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CLApplication.resume();
	}

	/**
	 * Only item types 0 and 1 are looked at, and only status 1 reaches items. A missing price is
	 * filled for every such item, which matters because updateItemStates and bindRow call equals
	 * on priceString.
	 */
	private void buildItems() throws IllegalStateException {
		items = new ArrayList<SaleDetail>();

		ArrayList<SaleDetail> active = new ArrayList<SaleDetail>();
		ArrayList<SaleDetail> cancelled = new ArrayList<SaleDetail>();
		ArrayList<SaleDetail> voided = new ArrayList<SaleDetail>();

		for (SaleDetail item : receipt.saleBody) {
			if (item.itemTypeFlag == 1 || item.itemTypeFlag == 0) {
				if (item.status == 1) {
					active.add(item);
					if (item.lockerFlag == 1) {
						hasConfirmed = true;
					}

				} else if (item.status == 3) {
					cancelled.add(item);

				} else if (item.status == 6)
					voided.add(item);

				if (item.priceString == null || item.priceString.length() == 0) {
					item.priceString = getResources().getString(
							R.string.row_history_details_price_format,
							item.originalPrice);
				}
			}
		}

		items.addAll(active);
	}

	/**
	 * Recomputes pending and enabled for each saleBody item against the picked date and the locker
	 * end time.
	 */
	public final void updateItemStates() {
		String formattedDate = receipt.locker.dates.get(datePicker
				.getValue()).requestDateText;

		// endTime is parsed and padded to six digits, e.g. "1730" gives "173000" and "900" gives
		// "090000", to match finishTime.
		int baseTime = Integer.parseInt(receipt.locker.endTime);
		String formattedTime = String.format("%04d00", baseTime);

		for (SaleDetail item : receipt.saleBody) {
			boolean allowPending = false;

			if (item.itemTypeFlag == 1 && !item.priceString.equals("－")) {
				// Slashes are removed so the finish date compares against requestDateText; both
				// comparisons here are string comparisons, so they order correctly only when both
				// sides have the same digit width.
				String finishDate = item.finishDate.replace("/", "");

				int comparison = finishDate.compareTo(formattedDate);

				// Flag 2 items become pending but are unchecked again below.
				if (item.lockerFlag == 2) {
					allowPending = true;

				} else if (comparison > 0
						|| (comparison == 0 && item.finishTime
						.compareTo(formattedTime) > 0)) {
					// finishes after the selected date and base time
					allowPending = false;

				} else {
					// An item that was already pending keeps the user's choice when the date
					// changes; a newly pending one is checked only if lockerCheck is set.
					if (!item.pending) {
						boolean enabled = item.lockerCheck
								&& item.lockerFlag != 2;
						item.setEnabled(enabled);
					}

					allowPending = true;
				}
			}

			// Items that are not type 1, have the "－" price or finish too late end here not
			// pending and are unchecked.
			item.setPending(allowPending);

			if (!allowPending || item.lockerFlag == 2) {
				item.setEnabled(false);
			}
		}
	}

	/**
	 * Shows every listed item as rows of one untitled section, or no section when saleBody is
	 * empty.
	 */
	public class LockerAdapter extends SectionedListAdapter {

		public LockerAdapter(Context context) {
			super(context);
		}

		@Override
		public int getSectionCount() {
			return receipt.saleBody.size() == 0 ? 0 : 1;
		}

		@Override
		public String getSectionTitle(int sectionIndex) {
			return null;
		}

		@Override
		public int getRowCount(int sectionIndex) {
			return LockerFragment.this.items.size();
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
		@SuppressLint("InflateParams")
		public View getRowView(Item item, View convertView, ViewGroup parent) {
			View view;

			// Recycled rows are reused, so bindRow must set every view state explicitly.
			if (convertView != null) {
				view = convertView;
			} else {
				view = inflater.inflate(R.layout.row_locker, null);
			}

			bindRow(view, item);
			return view;
		}

		private void bindRow(View view, Item item) {
			// rowIndex indexes items, not saleBody.
			SaleDetail tagItem = LockerFragment.this.items.get(item.rowIndex);

			// タグNo
			TextView tagNoView = (TextView) view.findViewById(R.id.tagTextView);
			tagNoView.setText(tagItem.tagNo);

			// 商品名
			TextView textView = (TextView) view
					.findViewById(R.id.itemNameTextView);
			// Add-function names are appended inside the parenthesis resources, separated by the
			// comma resource, e.g. name, open, A, comma, B, close.
			StringBuffer multiCharName = new StringBuffer(
					tagItem.multiCharName);
			if (tagItem.addFunctionNames.size() > 0) {
				String split = LockerFragment.this.getResources().getString(
						R.string.common_japanese_comma);
				multiCharName.append(LockerFragment.this.getResources().getString(
						R.string.common_parenthesis_open));
				for (int i = 0; i < tagItem.addFunctionNames.size(); i++) {
					String string = tagItem.addFunctionNames.get(i);
					multiCharName.append(string);
					if (i < tagItem.addFunctionNames.size() - 1) {
						multiCharName.append(split);
					}
				}
				multiCharName.append(LockerFragment.this.getResources().getString(
						R.string.common_parenthesis_close));
			}
			textView.setText(multiCharName.toString());

			// ステータスアイコン
			ImageView iconView = (ImageView) view
					.findViewById(R.id.statusImageView);
			iconView.setImageResource(tagItem.getStatusCount());

			// ロッカー
			iconView = (ImageView) view.findViewById(R.id.lockerImageView);
			Integer iconResourceId = null;
			// Flag 1 and flag 2 each get their own icon; any other flag hides it, which also
			// clears an icon left on a recycled row.
			switch (tagItem.lockerFlag) {
				case 1:
					iconResourceId = R.drawable.ic_status_locker_confirm;
					break;
				case 2:
					iconResourceId = R.drawable.ic_status_locker_reserve;
					break;
			}
			if (iconResourceId != null) {
				iconView.setImageResource(iconResourceId);
				iconView.setVisibility(View.VISIBLE);
			} else {
				iconView.setVisibility(View.GONE);
			}

			// 日付
			int titleResourceId = R.string.row_history_date_time_title_1;
			String dateString = tagItem.finishTimestamp;
			switch (tagItem.lockerFlag) {
				case 1:
					titleResourceId = R.string.locker_date_time_title_1;
					dateString = tagItem.lockerDateText;
					break;
				case 2:
					titleResourceId = R.string.locker_date_time_title_2;
					dateString = tagItem.lockerDateText;
					break;
			}
			TextView titleView = (TextView) view
					.findViewById(R.id.dateTimeTitle1TextView);
			titleView.setText(titleResourceId);
			TextView textTextView = (TextView) view
					.findViewById(R.id.dateTimeTextView);
			textTextView.setText(dateString);

			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);

			// Only priced items without flag 2 get a checkbox. While it can be chosen it is made
			// non-focusable, since a focusable child keeps the ListView from reporting the row
			// click that onItemClick uses to toggle it.
			if (!tagItem.priceString.equals("－") && tagItem.lockerFlag != 2) {
				checkBox.setVisibility(View.VISIBLE);
				textTextView.setFocusable(false);

				if (tagItem.pending) {
					checkBox.setEnabled(true);
					checkBox.setFocusable(false);
				} else {
					checkBox.setEnabled(false);
					checkBox.setFocusable(true);
				}
			} else {
				checkBox.setVisibility(View.GONE);
				textTextView.setFocusable(true);
			}

			// Set on every bind so a recycled row never keeps another item's check.
			checkBox.setChecked(tagItem.enabled);
		}

	}
}
