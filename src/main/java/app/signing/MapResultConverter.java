package app.signing;

import java.util.Map;

import z5.l_2;
import z5.m_2;
import z5.p_2;

public final class MapResultConverter implements l_2 {
    public static final MapResultConverter INSTANCE = new MapResultConverter();

    @Override
    public final m_2 a(Object result) {
        Map keysToStatuses = (Map) result;
        // Reads the version value, but the result ignores it and the map, and always resolves to
        // null.
        int version = u4.g_2.h;
        return p_2.g(null);
    }
}
