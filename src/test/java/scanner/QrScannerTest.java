/*
 * Drives the account QR reader, both by feeding a synthetic camera frame and by typing a card's
 * numbers by hand, then checks which screen or dialog follows. frame encodes a QR code as an NV21
 * preview frame sized to the shadow camera's preview, so the scanner decodes it as if it came from
 * the camera. The shop-list tests open the reader from a logged-in member's home menu and then
 * check that the history tab opens on the newly added card. Camera tests first register a back
 * camera and grant the camera permission so the scanner can open it.
 */
package scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import account.AccountFragment;
import account.AccountPromptFragment;
import account.AccountQrNotReadFragment;
import account.HomeMenuFragment;
import jp.drabelio.android.cl_smart.AppHost;
import jp.drabelio.android.cl_smart.AppTest;
import jp.drabelio.android.cl_smart.MainActivity;
import jp.drabelio.android.cl_smart.R;

@RunWith(RobolectricTestRunner.class)
public class QrScannerTest extends AppTest {
    /** An NV21 preview frame showing the QR code of the text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // Asking for the preview's exact width and height gives a matrix of that size, so there is
        // one module sample per luma byte.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 is a full-size Y plane followed by interleaved V and U at quarter size, so a
        // 640x480 frame takes 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            // Dark modules become luma 0 and light ones 255.
            for (int x = 0; x < width; x++) nv21[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        // Chroma of 128 is neutral, so the frame is pure grayscale.
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }

    @Test
    public void scannedMemberCardOfANewMemberOpensTheRegistration() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without a registered back camera the scanner would have no camera to open.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // No saved login: Splash opens the account prompt.
        MainActivity main = openMain(new AppHost(), null, null);
        ((AccountPromptFragment) main.getNavigator().getTabs()[0].getTopFragment()).scanAccountQr();
        AppHost.settle(500);
        QrScanner scanner = (QrScanner) main.getNavigator().getTabs()[0].getTopFragment();
        // The frame must match the preview size the scanner set, or the decoder would read the
        // bytes with the wrong stride.
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        // Hands the frame to the scanner's preview callback as if the camera had delivered it.
        shadowOf(scanner.camera).invokePreviewCallback(
                frame("[CL_SMART]HEADCODE=0001;STORECODE=0102;INCORPORATEID=0102000103", size.width, size.height));
        AppHost.settle(2000);
        AccountFragment next = (AccountFragment) main.getNavigator().getTabs()[0].getTopFragment();
        // The registration layout is the one shown for a card that has no member yet.
        assertEquals(R.layout.fragment_account_registration, next.layoutId);
    }

    /** Taps the scanner's "can't be read" link and types the numbers printed under a card's code. */
    private static void typeTheCardsNumbers(MainActivity main, String... numbers) {
        // The link on the scanner screen opens the fragment for entering the numbers by hand.
        AppHost.tap(main.findViewById(R.id.clickableTextView));
        AppHost.settle(500);
        AccountQrNotReadFragment manual = (AccountQrNotReadFragment) main.getNavigator().getTabs()[0].getTopFragment();
        int[] fields = {R.id.codeEditText1, R.id.codeEditText2, R.id.codeEditText3, R.id.codeEditText4, R.id.codeEditText5};
        // Callers must pass at least five numbers; fewer would overrun the array.
        for (int i = 0; i < fields.length; i++) ((EditText) manual.getView().findViewById(fields[i])).setText(numbers[i]);
        AppHost.tap(manual.getView().findViewById(R.id.nextButton));
        AppHost.settle(1500);
    }

    @Test
    public void typedNumbersOfANewMembersCardOpenTheRegistration() {
        MainActivity main = openMain(new AppHost(), null, null);
        ((AccountPromptFragment) main.getNavigator().getTabs()[0].getTopFragment()).scanAccountQr();
        AppHost.settle(500);
        // These five fields hold the same digits as the scanned text's HEADCODE, STORECODE and
        // INCORPORATEID, with the id split as 0102, 0001 and 03.
        typeTheCardsNumbers(main, "0001", "0102", "0102", "0001", "03");
        AccountFragment next = (AccountFragment) main.getNavigator().getTabs()[0].getTopFragment();
        assertEquals(R.layout.fragment_account_registration, next.layoutId);
    }

    /** A member opens the shop list from the home menu and its card reader. */
    private static MainActivity openTheShopListsReader() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openMain(new AppHost(), "member0001", "pass1234");
        // The right title-bar item opens the home menu.
        AppHost.tap(main.findViewById(R.id.titleBarRightItemsLayout));
        AppHost.settle(500);
        HomeMenuFragment menu = (HomeMenuFragment) main.getNavigator().getTabs()[0].getTopFragment();
        ListView items = menu.getView().findViewById(R.id.listView);
        // The row is found by its title, so a change in the menu's order does not break the test;
        // a missing title gives -1.
        int row = menu.menuTitles.indexOf(main.getString(R.string.home_submenu_shop));
        AppHost.tapRow(items, row);
        AppHost.settle(1000);
        // The shop list's barcode button opens the reader, which becomes tab 0's top fragment.
        AppHost.tap(main.getNavigator().getTabs()[0].getTopFragment().getView().findViewById(R.id.barcodeButton));
        AppHost.settle(500);
        return main;
    }

    @Test
    public void cardAlreadyLinkedToTheMemberIsNotAddedAgain() {
        MainActivity main = openTheShopListsReader();
        // This card is expected to already belong to member0001, so the reader shows the
        // already-registered message instead of adding it.
        typeTheCardsNumbers(main, "0001", "0101", "0101", "0001", "01");
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.home_already_regist_shop_title), shadowOf(shown).getMessage().toString());
    }

    @Test
    public void cardAddedFromTheShopListIsTheOneTheHistoryOpensOn() {
        MainActivity main = openTheShopListsReader();
        typeTheCardsNumbers(main, "0001", "0102", "0102", "0001", "03");
        assertTheHistoryOpensOnKitaguchi(main);
    }

    @Test
    public void cardScannedFromTheShopListIsTheOneTheHistoryOpensOn() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Only the camera path needs the back camera; the helper has already granted the
        // permission.
        ShadowCamera.addCameraInfo(0, back);
        MainActivity main = openTheShopListsReader();
        QrScanner scanner = (QrScanner) main.getNavigator().getTabs()[0].getTopFragment();
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        shadowOf(scanner.camera).invokePreviewCallback(
                frame("[CL_SMART]HEADCODE=0001;STORECODE=0102;INCORPORATEID=0102000103", size.width, size.height));
        AppHost.settle(2000);
        assertTheHistoryOpensOnKitaguchi(main);
    }

    /** Closes the registration's dialog and opens the history, which shows the added Kitaguchi card. */
    private static void assertTheHistoryOpensOnKitaguchi(MainActivity main) {
        // The registration confirms the added card with a dialog that must be closed before the
        // tabs respond.
        AppHost.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        AppHost.settle(1000);
        AppHost.tap(main.findViewById(R.id.tabItemHistoryLayout));
        AppHost.settle(1500);
        // The history opens on the added Kitaguchi card, not on all the member's shops: no Ekimae slip is listed.
        app.history.details.HistoryFragment history = (app.history.details.HistoryFragment) main.getNavigator().getTabs()[1].getTopFragment();
        assertTrue(history.getView().findViewById(R.id.commonListView).isShown());
        // Ekimae belongs to the member's other shop, so its absence shows the history is scoped to
        // the added card.
        assertTrue(AppHost.texts(main).toString(), !AppHost.texts(main).contains("Ekimae"));
    }
}
