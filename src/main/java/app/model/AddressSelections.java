package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * The login reply: the member's companies (MemberRank, each with its stores) and one card
 * (AddressSelection) per company and store.
 */
public class AddressSelections extends ApiResponse {
	public static final long serialVersionUID = 1L;

	@FieldMapping(name = "accountid", type = MapperType.TextAsText)
	public String accountId;

	/** Whether the server keeps slips for the member ("keep" status filter). */
	@FieldMapping(name = "keep", type = MapperType.TextAsBool)
	public boolean keepAvailable;

	@FieldMapping(clazz = MemberRank.class, name = "member", type = MapperType.TagAsList)
	public ArrayList<MemberRank> memberRanks = new ArrayList<MemberRank>();

	/** Built from memberRanks after mapping: one card per company and store. */
	public ArrayList<AddressSelection> selections = new ArrayList<AddressSelection>();

	public static AddressSelections create() {
		return new AddressSelections();
	}

	@Override
	public void afterMap() {
		// Rebuilt from scratch, so a second call does not duplicate cards.
		selections = new ArrayList<AddressSelection>();
		for (MemberRank rank : memberRanks) {
			// A company with no stores yields no card; cards follow the order of memberRanks, then
			// of each company's stores.
			for (StoreDetail store : rank.stores) {
				selections.add(new AddressSelection(rank, store));
			}
		}
	}

	public String getAccountId() {
		return accountId;
	}

	/** The incorporate id the member has with the given company, or null. */
	public String findIncorporateId(String headCode) {
		// The first matching company wins; a null company code never matches.
		for (MemberRank rank : memberRanks) {
			if (rank.headCode != null && rank.headCode.equals(headCode)) {
				return rank.incorporateId;
			}
		}
		return null;
	}

	/**
	 * One member card: the company part, the store part, and the member's barcode at that store.
	 */
	public static class AddressSelection implements Serializable {
		public static final long serialVersionUID = 1L;

		public MemberRank memberRank;
		public StoreDetail storeDetail;
		/** The member's customer code at the store, drawn as the card's barcode; null if none. */
		public String barcode;
		public Card card = new Card();

		/**
		 * storeDetail must not be null, since its customer code is read here.
		 */
		public AddressSelection(MemberRank memberRank, StoreDetail storeDetail) {
			this.memberRank = memberRank;
			this.storeDetail = storeDetail;
			// A null or whitespace-only customer code leaves both barcode and card.barcodeNo null.
			if (!storeDetail.isBlank(storeDetail.customerCode)) {
				barcode = storeDetail.customerCode;
				card.barcodeNo = storeDetail.customerCode;
			}
		}
	}

	public static class Card implements Serializable {
		public static final long serialVersionUID = 1L;

		/** The number printed under the barcode. */
		public String barcodeNo;
	}
}
