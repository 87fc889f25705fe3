/*
 * Checks that Retries.retry feeds each next input to the attempt until the next-input function
 * returns null or the attempt limit is reached, and returns the last attempt's result.
 */
package app.retry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RetriesTest {
    @Test
    public void stopsOnANullNextInputOrAfterTheAttempts() {
        List<Integer> inputs = new ArrayList<>();
        // The next input is null once the result reaches 3.
        String result = Retries.retry(5, 1, in -> {
            inputs.add(in);
            return "r" + in;
        }, (in, r) -> in < 3 ? in + 1 : null);
        assertEquals("r3", result);
        assertEquals(List.of(1, 2, 3), inputs);

        inputs.clear();
        // The next input is never null here, so the limit of 2 stops it: inputs 1 and 2 run, and
        // r2 from the second attempt comes back.
        result = Retries.retry(2, 1, in -> {
            inputs.add(in);
            return "r" + in;
        }, (in, r) -> in + 1);
        assertEquals("r2", result);
        assertEquals(List.of(1, 2), inputs);
    }
}
