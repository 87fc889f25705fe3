package app.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every reply the server sends and of every model the app saves. XmlMapper maps the fields
 * declared on the subclass, then calls classify(), which runs the after-map hooks the models
 * override.
 */
public class ApiResponse implements Serializable {
    public static final long serialVersionUID = 1L;

    /** Month section headers of the history and notice lists. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年M月", Locale.JAPAN);

    /** Read by DateGrouper through ApiResponse.class, so they must be declared here. */
    public Date startDate;
    public Date endDate;
    public int startDateVal;

    public ApiResponse() {
    }

    /** Called by XmlMapper once the fields are mapped, children before their parent. */
    public void classify() {
        // The hooks always run in this order, so a later hook can rely on the fields that an
        // earlier one converted or normalized.
        convertFields();
        normalize();
        afterMap();
        afterLoad();
    }

    public void convertFields() {
    }

    public void normalize() {
    }

    public void afterMap() {
    }

    public void afterLoad() {
    }

    /** "yyyyMMdd"; null when the text is not a date. */
    public Date parseDate(String text) {
        return parse("yyyyMMdd", text);
    }

    /** "yyyyMMdd" and "HHmmss"; null when the two are not a date and time. */
    public Date parseDateTime(String date, String time) {
        // Either part null gives null. Example: an 8-character date and a 6-character time join
        // into the 14 characters the pattern needs.
        return parse("yyyyMMddHHmmss", date == null || time == null ? null : date + time);
    }

    /** "yyyyMMddHHmmss", or "yyyyMMdd" for the whole day; null when the text is neither. */
    public Date parseExpirationDate(String text) {
        // Only a text of exactly 8 characters is read as a whole day; any other length must be 14
        // or yields null.
        return text != null && text.length() == 8 ? parse("yyyyMMdd", text) : parse("yyyyMMddHHmmss", text);
    }

    /** "yyyy/MM/dd"; "" for no date. */
    public String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN).format(date);
    }

    /** "yyyy/MM/dd HH:mm"; null for no date. */
    public String formatDateTime(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(date);
    }

    public boolean isBlank(String text) {
        // A string of only whitespace counts as blank.
        return text == null || text.trim().isEmpty();
    }

    private static Date parse(String pattern, String text) {
        // Text of any other length is rejected before parsing; the non-lenient parse then rejects
        // out-of-range fields such as month 13.
        if (text == null || text.length() != pattern.length()) {
            return null;
        }
        // A new format on each call, since a SimpleDateFormat holds state while it parses.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPAN);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
