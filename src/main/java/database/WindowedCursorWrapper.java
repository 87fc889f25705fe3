/*
 * Exposes the AbstractWindowedCursor that lies under up to ten CursorWrapper layers as a
 * CrossProcessCursor. Window calls and onMove go directly to that inner cursor. Construction fails
 * with IllegalArgumentException when unwrapping does not reach a windowed cursor.
 */
package database;

import android.database.AbstractWindowedCursor;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class WindowedCursorWrapper extends CursorWrapper implements CrossProcessCursor {
  public AbstractWindowedCursor windowedCursor;

  @KeepForSdk
  public WindowedCursorWrapper(@NonNull Cursor cursor) {
    super(cursor);
    int i = 0;
    // Peels at most ten wrapper layers. With eleven nested wrappers the loop stops on a wrapper,
    // and the type check below throws.
    while (i < 10 && (cursor instanceof CursorWrapper)) {
      cursor = ((CursorWrapper) cursor).getWrappedCursor();
      i++;
    }
    if (cursor instanceof AbstractWindowedCursor) {
      this.windowedCursor = (AbstractWindowedCursor) cursor;
      return;
    }
    String valueOf = String.valueOf(cursor.getClass().getName());
    // The message is "Unknown type: " followed by the class name of the innermost cursor reached.
    throw new IllegalArgumentException(valueOf.length() != 0 ? "Unknown type: " + valueOf : new String("Unknown type: "));
  }

  @KeepForSdk
  public void setWindow(@Nullable CursorWindow window) {
    windowedCursor.setWindow(window);
  }

  @Override
  @KeepForSdk
  public void fillWindow(int position, @NonNull CursorWindow window) {
    windowedCursor.fillWindow(position, window);
  }

  @Override
  @Nullable
  @KeepForSdk
  public CursorWindow getWindow() {
    return windowedCursor.getWindow();
  }

  @Override
  public final boolean onMove(int oldPosition, int newPosition) {
    return windowedCursor.onMove(oldPosition, newPosition);
  }

  @Override
  @NonNull
  public final Cursor getWrappedCursor() {
    return windowedCursor;
  }
}
