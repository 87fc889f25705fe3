package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** A new member signs up online: the form, its confirmation, then the code sent to the phone. */
@RunWith(RobolectricTestRunner.class)
public class OnlineRegisterTest extends AppTest {
    /**
     * The sign-up steps replace one another at the top of the first tab, so each step looks the
     * top fragment up again instead of keeping an earlier one.
     */
    private static OnlineRegisterFragment top(MainActivity main) {
        return (OnlineRegisterFragment) main.getNavigator().getTabs()[0].getTopFragment();
    }

    private static void type(OnlineRegisterFragment screen, int field, String text) {
        ((EditText) screen.getView().findViewById(field)).setText(text);
    }

    /** Opens the sign-up form from the account prompt, fills it with the phone number, confirms it and registers. */
    private static MainActivity signUp(String phone) {
        MainActivity main = openMain(new AppHost(), null, null);
        ((AccountPromptFragment) main.getNavigator().getTabs()[0].getTopFragment()).checkRegistrationStatus();
        // Lets the prompt's check finish and the form come up before its fields are filled.
        AppHost.settle(500);
        OnlineRegisterFragment input = top(main);
        type(input, R.id.nameEditText, "Hanako");
        type(input, R.id.furiganaEditText, "Hanako");
        type(input, R.id.phoneEditText, phone);
        type(input, R.id.zipEditText, "1000002");
        type(input, R.id.address1EditText, "Chiyoda 2-2");
        // The second address line is left empty, and the form still goes through.
        type(input, R.id.address2EditText, "");
        type(input, R.id.birthdayEditText, "19900101");
        type(input, R.id.emailaddressEditText, "hanako@example.com");
        type(input, R.id.passwordEditText, "abcd1234");
        type(input, R.id.rePasswordEditText, "abcd1234");
        AppHost.tap(input.getView().findViewById(R.id.confirmButton));
        AppHost.settle(500);
        // The confirmation is a new fragment on top, so the register button is found on top(main),
        // not on the form.
        AppHost.tap(top(main).getView().findViewById(R.id.registButton));
        AppHost.settle(1500);
        return main;
    }

    @Test
    public void formThenPhoneCodeOpensAnAccount() {
        // Eleven digits, within the 10 or 11 the form accepts.
        MainActivity main = signUp("08011112222");
        OnlineRegisterFragment auth = top(main);
        // After registering, the top fragment shows the code-entry layout.
        assertEquals(R.layout.fragment_online_register_auth, auth.layoutId);
        // The stand-in "sends" the last four digits of the phone, reversed.
        type(auth, R.id.confirmEditText, "2222");
        AppHost.tap(auth.getView().findViewById(R.id.sendButton));
        AppHost.settle(2000);
        // The account is the mail address with the company code, as the Login screen names it.
        assertEquals("hanako@example.com0001", CLApplication.instance.getAppState().getAccountId());
        assertTrue(CLApplication.instance.getAppState().isAuthenticated());
        // Closing the notice clears the settings and shows the start page; the member logs in there.
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AppHost.settle(1500);
        // Login takes the mail address alone; the company code is not typed.
        AlertDialog done = AccountLoginTest.submit(AccountLoginTest.openLogin(main), "hanako@example.com", "abcd1234");
        AppHost.tap(done.getButton(AlertDialog.BUTTON_POSITIVE));
        AppHost.settle(1500);
        // A successful login ends on HomeFragment at the top of the first tab.
        assertTrue(main.getNavigator().getTabs()[0].getTopFragment() instanceof HomeFragment);
    }

    @Test
    public void entryTheServerRefusesGoesBackToTheFormWithItsMessage() {
        // Seven digits, below the 10 or 11 required, so the entry is refused.
        MainActivity main = signUp("0801111");
        assertEquals(R.layout.fragment_online_register_input, top(main).layoutId);
        assertTrue(AppHost.texts(main).toString(), AppHost.texts(main).contains("Enter 10 or 11 digits"));
    }
}
