/*
 * Drives the login flow of the main screen under Robolectric. accountPrompt opens MainActivity
 * with null for both credential arguments. openLogin taps the prompt's login button and returns
 * the account form. submit fills the ID and password, taps the button and returns the newest alert
 * dialog still showing. Each test then checks the status code, the dialog text or the first
 * navigator tab's top fragment. The AppHost.settle calls after each tap let queued work run before
 * the next step reads the screen, and each cast fails with a ClassCastException if the top
 * fragment is of another type.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.drabelio.android.cl_smart.AppHost;
import jp.drabelio.android.cl_smart.AppTest;
import jp.drabelio.android.cl_smart.CLApplication;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.R;

/** Logging in from the account prompt with an account ID and password. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest extends AppTest {
    /**
     * openLogin and submit are package-visible so other tests in this package can reuse them once
     * they have reached the prompt their own way.
     */
    static AccountFragment openLogin(MainActivity main) {
        AccountPromptFragment prompt = (AccountPromptFragment) main.getNavigator().getTabs()[0].getTopFragment();
        AppHost.tap(prompt.getView().findViewById(R.id.loginButtonLayout));
        AppHost.settle(500);
        // The top fragment is read again after the tap because the tap pushes a new fragment, so
        // the earlier prompt reference no longer names the top.
        return (AccountFragment) main.getNavigator().getTabs()[0].getTopFragment();
    }

    private static MainActivity accountPrompt() {
        return openMain(new AppHost(), null, null);
    }

    static AlertDialog submit(AccountFragment form, String id, String password) {
        ((EditText) form.getView().findViewById(R.id.accountIdEditText)).setText(id);
        ((EditText) form.getView().findViewById(R.id.passwordEditText)).setText(password);
        AppHost.tap(form.getView().findViewById(R.id.accountButton));
        AppHost.settle(1500);
        // Several dialogs may have been shown during a test. Keeping only AlertDialogs that are
        // still showing and reducing to the last one picks the most recent open one, or null if
        // there is none; a caller that then taps its button would fail with a
        // NullPointerException.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing()).reduce((a, b) -> b).orElse(null);
    }

    @Test
    public void rightPasswordLogsInAndOpensTheMembersHome() {
        MainActivity main = accountPrompt();
        // The typed ID is "member" while the account ID checked below is "member0001", so the test
        // expects the stored ID to come from the login result, not from the field.
        AlertDialog done = submit(openLogin(main), "member", "pass1234");
        // The success dialog has to be confirmed before the home screen is checked, so the test
        // settles again after the tap.
        AppHost.tap(done.getButton(AlertDialog.BUTTON_POSITIVE));
        AppHost.settle(1500);
        assertEquals(MainActivity.STATE_SUCCESS, main.statusCode);
        assertTrue(main.getNavigator().getTabs()[0].getTopFragment() instanceof HomeFragment);
        assertEquals("member0001", CLApplication.instance.getAppState().getAccountId());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        MainActivity main = accountPrompt();
        AlertDialog error = submit(openLogin(main), "member", "nope1234");
        assertEquals("The account ID or password is wrong", shadowOf(error).getMessage().toString());
        // After a refused login the form stays on top, so the member can retry without reopening
        // it.
        assertTrue(main.getNavigator().getTabs()[0].getTopFragment() instanceof AccountFragment);
    }

    @Test
    public void emptyFieldShowsWhatIsMissing() {
        MainActivity main = accountPrompt();
        AlertDialog error = submit(openLogin(main), "", "pass1234");
        assertEquals(main.getString(R.string.account_empty_item_error_message), shadowOf(error).getMessage().toString());
    }

    @Test
    public void promptShowsOnceWhenTheUserComesBackToIt() {
        AppHost host = new AppHost();
        MainActivity main = openMain(host, null, null);
        host.leaveAndReturn();
        // Counts every text on screen that equals the login button label; a prompt added a second
        // time on return would give a count of two.
        long logins = AppHost.texts(main).stream().filter(main.getString(R.string.account_prompt_button_login)::equals).count();
        assertEquals(1, logins);
    }

    @Test
    public void pressedButtonsTakeBackTheirColoursWhenAScrollTakesTheTouch() {
        MainActivity main = accountPrompt();
        jp.drabelio.android.cl_smart.base.CustomButtonConstraintLayout login = main.findViewById(R.id.loginButtonLayout);
        int normal = login.getLabelTextView().getCurrentTextColor();
        // The pressed colour is checked inside the callback while the press is held, and the
        // assertion after it checks that the normal colour comes back once the scroll takes the
        // touch.
        AppHost.pressThenScroll(login, () -> assertNotEquals(normal, login.getLabelTextView().getCurrentTextColor()));
        assertEquals(normal, login.getLabelTextView().getCurrentTextColor());

        ((AccountPromptFragment) main.getNavigator().getTabs()[0].getTopFragment()).checkRegistrationStatus();
        // checkRegistrationStatus moves to a screen with a confirm button, and settling lets it
        // appear before the same press-then-scroll check runs on that button.
        AppHost.settle(500);
        android.widget.TextView confirm = main.getNavigator().getTabs()[0].getTopFragment().getView().findViewById(R.id.confirmButton);
        int label = confirm.getCurrentTextColor();
        AppHost.pressThenScroll(confirm, () -> assertNotEquals(label, confirm.getCurrentTextColor()));
        assertEquals(label, confirm.getCurrentTextColor());
    }
}
