/*
 * Shows a modal list where the user picks one entry: a single "all" row in the first section, then
 * the shops (in shop mode) or member ranks in the second. Tapping a row records selectedIndex,
 * with NO_ID for the "all" row and the row index within the second section otherwise, and redraws
 * the highlight. The right title-bar button closes the modal and reports the index. The left
 * button closes it and reports a cancel. CLApplication.suspend is called when the view is created,
 * and resume when it is destroyed.
 */
package jp.drabelio.android.cl_smart;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.AddressSelections;

import app.ui2.TitleBarFragment;
import app.ui2.SectionedListAdapter;

public class CompanyFilterFragment extends TitleBarFragment {
	
	/**
	 * -1 is never a row index, so it can mark the "all" row.
	 */
	public static final int NO_ID = -1;
	public static final int NO_SHOP_ID = -1;
	
	public CompanyFilterAdapter adapter;
	/**
	 * An int field starts at 0, so until set the first row of the second section is highlighted.
	 */
	public int selectedIndex;
	public FilterSelectionListener listener;
	
	public boolean shopMode;
	
	public interface FilterSelectionListener {
		void onSelected(int index);
		void onCancel();
	}
	
	public CompanyFilterFragment() {
		super();
		titleRes = R.string.company_filter_title;
		leftTextRes = R.string.company_filter_cancel;
		rightTextRes = R.string.company_filter_ok;
	}

	@Override
	public void onLeftClick() {
		((ModalActivity) getActivity()).closeModal();
		if (listener != null) {
			listener.onCancel();
		}
	}

	@Override
	public void onRightClick() {
		((ModalActivity) getActivity()).closeModal();
		if (listener != null) {
			listener.onSelected(selectedIndex);
		}
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public FilterSelectionListener getListener() {
		return listener;
	}

	public boolean isShopMode() {
		return shopMode;
	}

	public void setShopMode(boolean shopMode) {
		this.shopMode = shopMode;
		// leftBadgeCount would change according to shop mode!
		titleRes = shopMode ? R.string.company_shop_filter_title : R.string.company_filter_title;
	}

	/**
	 * Before onCreateView the adapter is null, so only the field is stored.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setListener(FilterSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_common_list, container, false);

		// When restoring from saved state, the view is returned without an adapter or click
		// listener.
		if (savedInstanceState != null) {
			return view;
		}
	
		adapter = new CompanyFilterAdapter(getActivity());
		
		ListView listView = (ListView) view.findViewById(R.id.commonListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SectionedListAdapter.Item item = adapter.getItemAt(position);

				// Tapping the "all" row sets NO_ID, and tapping the third row of the second
				// section sets 2.
				selectedIndex = item.sectionIndex == 0 ? NO_ID : item.rowIndex;
				
				adapter.notifyDataSetChanged();
			}
		});
		// Paired with resume() in onDestroyView().
		CLApplication.suspend();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		CLApplication.resume();
	}

	public class CompanyFilterAdapter extends SectionedListAdapter {
		
		/**
		 * Holds the object it got at creation, so a later setUserData does not reach this adapter.
		 */
		public AddressSelections companyData;
		
		public CompanyFilterAdapter(Context context) {
			super(context);
			companyData = CLApplication.instance.getUserData();
		}

		@Override
		public int getRowViewType(Item item) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getRowCount(int sectionIndex) {
			if (sectionIndex == 0) {
				return 1;
			}
			// use shop list for display here!
			return (shopMode ? companyData.selections : companyData.memberRanks).size();
		}

		@Override
		public int getSectionCount() {
			return 2;
		}

		@Override
		public String getSectionTitle(int sectionIndex) {
			return null;
		}

		@Override
		public View getRowView(Item item, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(shopMode ? R.layout.row_company_shop_filter : R.layout.row_company_filter, null);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.companyNameTextView);
			// White by default, grey for the selected row.
			String backgroundColor = "#FFFFFF";
			if (item.sectionIndex == 0) {
				if (shopMode) {
					nameView.setText(R.string.company_shop_filter_all);
					// hide shop name
					convertView.findViewById(R.id.shopNameTextView).setVisibility(View.GONE);
				} else {
					nameView.setText(R.string.company_filter_all);
				}
				// selected if ID is invalid
				if (selectedIndex != NO_ID) {
					backgroundColor = "#FFFFFF";
				} else {
					backgroundColor = "#DCDCDC";
				}
			}
			else {
				if(shopMode) {
					AddressSelections.AddressSelection shopInfo = companyData.selections.get(item.rowIndex);
					nameView.setText(shopInfo.storeDetail.headName);
					TextView addrView = (TextView) convertView.findViewById(R.id.shopNameTextView);
					addrView.setText(shopInfo.storeDetail.storeName);
					addrView.setVisibility(View.VISIBLE);
				} else {
					nameView.setText(companyData.memberRanks.get(item.rowIndex).joinTradeNames());
				}
				// NO_ID never equals a row index, so with "all" selected no row here is grey.
				if (selectedIndex != item.rowIndex) {
					backgroundColor = "#FFFFFF";
				} else {
					backgroundColor = "#DCDCDC";
				}
			}
			
			convertView.setBackgroundColor(Color.parseColor(backgroundColor));
			
			return convertView;
		}
	}
}
