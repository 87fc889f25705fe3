package app.model;

import java.util.ArrayList;

import app.mapping.FieldMapping;
import jp.drabelio.android.cl_smart.data.management.MapperType;

/**
 * The banners or popups the server offers: one ServiceEntry per item, each for one company.
 */
public class AdSlot extends ApiResponse {
	public static final long serialVersionUID = 1L;

	/**
	 * Each <item> tag becomes one ServiceEntry, kept in document order.
	 */
	@FieldMapping(clazz = ServiceEntry.class, name = "item", type = MapperType.TagAsList)
	public ArrayList<ServiceEntry> entries = new ArrayList<ServiceEntry>();

	/** Set when the server's entries differ from the ones held. */
	public boolean updated;

	public static AdSlot create() {
		return new AdSlot();
	}

	/** The held entry with the same id and company as the given one, or null. */
	public ServiceEntry findEntry(ServiceEntry entry) {
		// An entry whose id or company is null never matches, not even another entry with nulls.
		for (ServiceEntry each : entries) {
			if (each.serviceId != null && each.serviceId.equals(entry.serviceId)
					&& each.headCode != null && each.headCode.equals(entry.headCode)) {
				return each;
			}
		}
		return null;
	}

	/** The entries of one company, in the server's order. */
	public ArrayList<ServiceEntry> getEntriesFor(String headCode) {
		ArrayList<ServiceEntry> result = new ArrayList<ServiceEntry>();
		for (ServiceEntry each : entries) {
			// A null or unknown company code gives an empty list, never null.
			if (each.headCode != null && each.headCode.equals(headCode)) {
				result.add(each);
			}
		}
		return result;
	}
}
