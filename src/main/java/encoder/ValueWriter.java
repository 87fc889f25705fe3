package encoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * Takes the value of one field; each add* returns the writer so that calls can be chained.
 */
public interface ValueWriter {
    @NonNull ValueWriter add(int value) throws IOException;

    @NonNull ValueWriter addBytes(@NonNull byte[] bytes) throws IOException;

    @NonNull ValueWriter addString(@Nullable String string) throws IOException;

    @NonNull ValueWriter addBoolean(boolean value) throws IOException;

    @NonNull ValueWriter addLong(long value) throws IOException;

    @NonNull ValueWriter addDouble(double value) throws IOException;

    @NonNull ValueWriter addFloat(float value) throws IOException;
}
