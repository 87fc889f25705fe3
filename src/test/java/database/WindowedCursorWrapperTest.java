/*
 * Checks that WindowedCursorWrapper reaches through nested CursorWrappers to the SQLiteCursor
 * beneath and throws IllegalArgumentException for a cursor with none, such as a MatrixCursor.
 */
package database;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WindowedCursorWrapperTest {
    @Test
    public void reachesTheWindowedCursorThroughWrappersAndRejectsOtherCursors() {
        // A null path gives an in-memory database, whose query returns a real SQLiteCursor; the
        // table can stay empty because only the cursor's identity is checked.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (a TEXT)");
        SQLiteCursor cursor = (SQLiteCursor) db.rawQuery("SELECT a FROM t", null);
        // Two wrapper layers make sure the wrapper gets past more than one level and returns the
        // very same instance.
        WindowedCursorWrapper wrapper = new WindowedCursorWrapper(new CursorWrapper(new CursorWrapper(cursor)));
        assertSame(cursor, wrapper.getWrappedCursor());
        assertThrows(IllegalArgumentException.class, () -> new WindowedCursorWrapper(new MatrixCursor(new String[] {"a"})));
    }
}
