/*
 * Robolectric tests that start MainActivity, find its fragment and drive it only through what a
 * user touches: keypad keys, buttons, row icons and the email dialog. Before each activity is
 * built, APIClient is pointed at a fresh MockWebServer through the system property, so any send
 * reaches the local server. After each click the main looper is idled so that posted work and
 * toasts finish before the asserts. Results are read from the fragment's fields, ShadowToast and
 * the recorded requests.
 */
package in.lorrorix.www.imeicalculator.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import in.lorrorix.www.imeicalculator.ApiController.APIClient;
import in.lorrorix.www.imeicalculator.MainActivity;
import in.lorrorix.www.imeicalculator.R;
import in.lorrorix.www.imeicalculator.constants.Constants;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The calculator's jobs, each started from the launcher activity and driven through its keypad,
 * buttons and rows.
 */
@RunWith(RobolectricTestRunner.class)
public class IMEICalculatorFragmentTest {

    /**
     * The check digit is 8. Doubling every second digit of the body gives 9,2,8,0,4,5,2 after
     * digit sums, which total 30; the other digits total 22. 52 needs 8 to reach 60.
     */
    private static final String BODY = "49015420323751";
    private static final String IMEI = BODY + "8";

    @Rule
    public MockWebServer server = new MockWebServer();

    private MainActivity activity;
    private IMEICalculatorFragment fragment;

    @Before
    public void start() {
        // A new server gets a new port in every test, so APIClient rebuilds its Retrofit for that
        // address.
        System.setProperty(APIClient.BASE_URL_PROPERTY, server.url("/").toString());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (IMEICalculatorFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a keypad key by its label. */
    private void tap(String label) {
        GridView keypad = activity.findViewById(R.id.keypad);
        // The grid position equals the label's index in mCalDigit, so the keypad must keep that
        // order; the position also serves as the item id.
        int position = Arrays.asList(Constants.mCalDigit).indexOf(label);
        keypad.performItemClick(keypad.getChildAt(position), position, position);
    }

    /** Types digits on the keypad, 0 on its own Button. */
    private void type(String digits) {
        for (char digit : digits.toCharArray()) {
            // 0 is not on the grid, and indexOf would return -1 for it.
            if (digit == '0') {
                click(activity.findViewById(R.id.zero));
            } else {
                tap(String.valueOf(digit));
            }
        }
    }

    private void click(View view) {
        view.performClick();
        // Idling runs whatever the click posted to the main looper, so toasts and list changes
        // exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void add(String body) {
        type(body);
        click(activity.findViewById(R.id.add));
    }

    private String body() {
        return fragment.editTextIMEIEnter.getText().toString();
    }

    private String checkDigit() {
        return fragment.editTextIMEILastDigit.getText().toString();
    }

    private void assertToast(int message) {
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keypadTypesTheBodyAndShowsItsCheckDigit() {
        type(BODY);
        assertEquals(BODY, body());
        assertEquals("8", checkDigit());

        // A fifteenth digit is refused and the body stays at 14 digits.
        tap("9");
        assertEquals(BODY, body());
    }

    @Test
    public void delRemovesTheDigitBeforeTheCursor() {
        type("123");
        // With the cursor after the 1, DEL removes that digit and leaves 23.
        fragment.editTextIMEIEnter.setSelection(1);
        tap("DEL");
        assertEquals("23", body());

        fragment.editTextIMEIEnter.setSelection(2);
        tap("DEL");
        tap("DEL");
        assertEquals("", body());
        assertEquals("", checkDigit());

        // DEL on an empty field only shows the empty_imei toast.
        tap("DEL");
        assertToast(R.string.empty_imei);
    }

    @Test
    public void cClearsTheBodyAndItsDigit() {
        type("12");
        tap("C");
        assertEquals("", body());
        assertEquals("", checkDigit());

        tap("C");
        assertToast(R.string.empty_imei);
    }

    @Test
    public void copyPutsTheFullImeiOnTheClipboard() {
        // With nothing typed, Copy only toasts; once the body is typed, the clip holds the body
        // plus its check digit.
        tap("Copy");
        assertToast(R.string.empty_imei);

        type(BODY);
        tap("Copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(IMEI, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertToast(R.string.txtCopyToClipBoard);
    }

    @Test
    public void addSavesFullUniqueImeisUpToFive() {
        // Three digits are too short and are rejected; C empties the input before the next body.
        add("123");
        assertToast(R.string.txtValidIMEILength);
        tap("C");

        // A valid add appends a row, stores the 15-digit IMEI and empties both fields.
        add(BODY);
        assertEquals(1, fragment.ImeiContainer.getChildCount());
        assertEquals(IMEI, fragment.imeiList.get(0));
        assertEquals("", body());
        assertEquals("", checkDigit());

        add(BODY);
        assertToast(R.string.already_in_list);
        tap("C");

        // Four distinct bodies ending in 1 to 4 bring the list to five. A sixth is refused with
        // exceed_limit and is not stored.
        for (int i = 1; i <= 4; i++) {
            add("1234567890123" + i);
        }
        assertEquals(5, fragment.ImeiContainer.getChildCount());
        add("12345678901235");
        assertToast(R.string.exceed_limit);
        assertEquals(5, fragment.imeiList.size());
    }

    @Test
    public void deleteIconRemovesTheRowAndItsEntry() {
        add(BODY);
        // Re-adding the same body below succeeds, which proves the entry also left the duplicate
        // check.
        click(fragment.ImeiContainer.getChildAt(0).findViewById(R.id.delete));
        assertEquals(0, fragment.ImeiContainer.getChildCount());
        assertToast(R.string.delete_imei);

        add(BODY);
        assertEquals(1, fragment.ImeiContainer.getChildCount());
    }

    @Test
    public void editIconPutsTheImeiBackInTheInput() {
        add(BODY);
        // Edit removes both the row and the entry and puts the 14-digit body back; its check digit
        // shows 8 again.
        click(fragment.ImeiContainer.getChildAt(0).findViewById(R.id.edit));
        assertEquals(0, fragment.ImeiContainer.getChildCount());
        assertTrue(fragment.imeiList.isEmpty());
        assertEquals(BODY, body());
        assertEquals("8", checkDigit());
    }

    /** Presses the send button and enters the address in its dialog. */
    private AlertDialog send(String email) {
        // Returns the dialog so callers can check whether it stayed open.
        click(activity.findViewById(R.id.btn_email));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email_edit)).setText(email);
        click(dialog.findViewById(R.id.go));
        return dialog;
    }

    /** Waits for the service's answer, which Retrofit hands to the main thread. */
    private void awaitAnswer() throws Exception {
        // Retrofit's callback is posted to the main looper from another thread, so the loop sleeps
        // and idles until the progress bar hides, for at most 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && fragment.mProgressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A bar still showing after 5 s fails here instead of in the asserts that follow.
        assertEquals(View.GONE, fragment.mProgressBar.getVisibility());
    }

    @Test
    public void emailSendsTheListAndClearsItOnSuccess() throws Exception {
        // The one queued reply is served to the first request that arrives.
        server.enqueue(new MockResponse().setBody("{\"message\":\"Sent to me@example.com\"}"));
        add(BODY);
        add("12345678901234");
        // The 5 is typed but never added, so it must not be sent, and the input must be empty
        // after success.
        type("5");
        send("me@example.com");
        awaitAnswer();

        // takeRequest waits up to 5 s; the body is parsed to check the field names Gson takes from
        // RequestBody and the saved order.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        JSONObject json = new JSONObject(request.getBody().readUtf8());
        assertEquals("me@example.com", json.getString("email"));
        assertEquals(IMEI, json.getJSONArray("imei").getString(0));
        // For 12345678901234, the doubled digits give 4,8,3,7,0,4,8, totalling 34; the others
        // total 29. 63 needs 7 to reach 70.
        assertEquals("123456789012347", json.getJSONArray("imei").getString(1));
        assertEquals("Android", json.getString("os"));

        assertEquals(0, fragment.ImeiContainer.getChildCount());
        assertTrue(fragment.imeiList.isEmpty());
        assertEquals("", body());
        // The toast shows the server's message field as it arrived.
        assertEquals("Sent to me@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailErrorStatusKeepsTheList() throws Exception {
        // A 400 status counts as failure despite its JSON body: the list is kept and the
        // internet_connection toast appears.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"message\":\"No IMEI\"}"));
        add(BODY);
        send("me@example.com");
        awaitAnswer();
        assertEquals(1, fragment.imeiList.size());
        assertToast(R.string.internet_connection);
    }

    @Test
    public void emailNeedsAValidAddressASavedImeiAndANetwork() {
        // With nothing saved, the send button only toasts no_save_imei.
        click(activity.findViewById(R.id.btn_email));
        assertToast(R.string.no_save_imei);

        add(BODY);
        // The address is refused, the dialog stays open and no request reaches the server.
        AlertDialog dialog = send("not-an-address");
        assertToast(R.string.please_enter_email);
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.cancel));
        assertFalse(dialog.isShowing());
        assertEquals(0, server.getRequestCount());

        // Clearing recorded toasts means the assert below needs a toast raised by this click.
        ShadowToast.reset();
        // Offline with one IMEI still saved, the test expects the same no_save_imei toast as with
        // an empty list.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(activity.findViewById(R.id.btn_email));
        assertToast(R.string.no_save_imei);
    }
}
