/*
 * Converts between a duration packed into a long and java.time.Duration. One direction builds the
 * Duration from a whole-seconds value and a nanosecond adjustment taken from the long. The other
 * adds a seconds part and a nanosecond part of the Duration.
 */
package duration;

import i9.g_2;
import i9.k_2;

import java.time.Duration;

import t8.l0_2;

import w7.g1_2;
import w7.q2_2;

public final class DurationConversionsKt {
    @q2_2(markerClass={k_2.class})
    @g1_2(version="1.6")
    @k8.f_2
    public static final Duration toJavaDuration(long $this$toJavaDuration) {
        Duration duration = Duration.ofSeconds(i9.d_2.L($this$toJavaDuration), i9.d_2.P($this$toJavaDuration));
        l0_2.o(duration, "toJavaDuration-LRDsOJo");
        return duration;
    }

    @q2_2(markerClass={k_2.class})
    @g1_2(version="1.6")
    @k8.f_2
    public static final long fromJavaDuration(Duration $this$toDuration) {
        l0_2.p($this$toDuration, "<this>");
        return i9.d_2.d0(i9.f_2.n0($this$toDuration.getSeconds(), g_2.SECONDS), i9.f_2.m0($this$toDuration.getNano(), g_2.NANOSECONDS));
    }
}
