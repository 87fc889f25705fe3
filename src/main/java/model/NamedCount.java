/*
 * Immutable pair of a name, annotated non-null, and an int count, readable through the public
 * final fields or the getters.
 */
package model;

import androidx.annotation.NonNull;

public final class NamedCount {
    public final String name;

    public final int count;

    public NamedCount(@NonNull String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
