/*
 * Checks that the maximum number of action-bar buttons rises from 2 to 5 as the smallest screen
 * width grows from 320dp to 720dp. buttons applies the qualifiers before reading the policy, so
 * each call sees its own screen.
 */
package k;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionBarPolicyTest {
    private int buttons(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        return ActionBarPolicy.get(RuntimeEnvironment.getApplication()).getMaxActionButtons();
    }

    @Test
    public void maxActionButtonsGrowWithTheScreen() {
        assertEquals(2, buttons("sw320dp-w320dp-h480dp"));
        assertEquals(3, buttons("sw360dp-w360dp-h640dp"));
        assertEquals(4, buttons("sw540dp-w540dp-h960dp"));
        assertEquals(5, buttons("sw720dp-w720dp-h1280dp"));
    }
}
