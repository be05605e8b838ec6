/*
 * Runs an IMEI check-digit screen. The user builds a 14-character number on an on-screen grid
 * keypad while the system keyboard stays hidden, and a text watcher recomputes the Luhn check
 * digit on every change. The add button stores the entry plus its digit as a row in a scrolling
 * list capped at five, and imeiList and the container's rows are kept in step. Rows can be deleted
 * or loaded back into the entry for editing. The email button opens a dialog for an address, then
 * posts the list through Retrofit and clears everything when the server accepts it.
 */
package in.lorrorix.www.imeicalculator.ui.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import in.lorrorix.www.imeicalculator.ApiController.APIClient;
import in.lorrorix.www.imeicalculator.ApiController.APIInterface;
import in.lorrorix.www.imeicalculator.R;
import in.lorrorix.www.imeicalculator.Utility;
import in.lorrorix.www.imeicalculator.constants.Constants;
import in.lorrorix.www.imeicalculator.model.RequestBody;
import in.lorrorix.www.imeicalculator.model.ResponsePojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener only for the zero and email buttons; keypad cells and the add
 * button have their own listeners.
 */
public class IMEICalculatorFragment extends Fragment implements View.OnClickListener {

    EditText editTextIMEIEnter;
    TextView editTextIMEILastDigit;
    Button btnZero;
    Button btnSendEmail;
    /**
     * Labels that the keypad treats as commands rather than characters to insert; see onItemClick.
     */
    private List<String> digitsList;
    /**
     * Labels shown on the keypad grid, in grid order.
     */
    List<String> mCalcDigit;
    /**
     * Saved full IMEIs, each the entry plus its check digit; each one has a matching row in
     * ImeiContainer, and addView caps the list at five with no duplicates.
     */
    ArrayList<String> imeiList = new ArrayList<>();
    /**
     * Kept in a field so the dialog's own buttons and onDestroyView can dismiss it.
     */
    private AlertDialog alertDialog;
    ProgressBar mProgressBar;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Filled in by IMEICalculatorFragment_ViewBinding when ButterKnife.bind runs, and set back to
     * null by unbind.
     */
    @BindView(R.id.Imei_container)
    LinearLayout ImeiContainer;
    @BindView(R.id.scrollView)
    ScrollView scrollView;


    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Inflated with a null parent, so layout_ attributes on the layout's root element are not
        // applied.
        mRootView = inflater.inflate(R.layout.activity_imeicalculator, null);
        // Binds ImeiContainer, scrollView and the add button's click handler; the Unbinder is kept
        // for onDestroyView.
        unbinder = ButterKnife.bind(this,mRootView);
        initView();
        return mRootView;
    }

    private void initView() {
        editTextIMEIEnter = mRootView.findViewById(R.id.editTextIMEIEnter);
        editTextIMEILastDigit = mRootView.findViewById(R.id.editTextIMEILastDigit);
        btnZero = mRootView.findViewById(R.id.zero);
        btnSendEmail = mRootView.findViewById(R.id.btn_email);
        mProgressBar = mRootView.findViewById(R.id.progressBarMedium);
        // Keeps the soft keyboard hidden for the window, so digits come only from the on-screen
        // keypad.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editTextIMEIEnter.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The event is still passed to the field's own handler so taps place the cursor,
                // and true is returned so nothing else handles the touch.
                view.onTouchEvent(motionEvent);
                // Hide the keyboard
                hideKeyBoard(view);
                return true;
            }
        });

        // Handle click
        btnZero.setOnClickListener(this);
        btnSendEmail.setOnClickListener(this);

        // Sets up the grid keypad first, then the watcher that keeps the check digit in step with
        // the entry.
        initRecyclerView();
        addTextChangeListener();
    }

    private void addTextChangeListener() {

        editTextIMEIEnter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit to the entry recomputes and shows the check digit.
                if (!charSequence.equals("")) {
                    getCheckDigit("");

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void validateIMEI() {

        String checknum = editTextIMEIEnter.getText().toString() + "0";
        int[] oldDigit = new int[checknum.length()];
        int oddSum = 0;
        for (int i = 0; i < checknum.length(); i++) {
            char c = checknum.charAt(i);
            oldDigit[i] = c;
        }
        for (int i = 0; i < checknum.length() - 1; i++) {
            if (i % 2 == 1) {
                oldDigit[i] = oldDigit[i] * 2;
            }
        }
        for (int i = 0; i < checknum.length() - 1; i++) {
            if (i % 2 == 1) {
                if (String.valueOf(oldDigit[i]).length() > 1) {
                    oldDigit[i] = String.valueOf(oldDigit[i]).charAt(0) + String.valueOf(oldDigit[i]).charAt(1);
                }
            }
        }
        for (int i = 0; i < checknum.length() - 1; i++) {
            oddSum = oddSum + oldDigit[i];
        }
        int remainder = oddSum % 10;
        int result = 0;
        if (remainder > 0) {
            result = 10 - remainder;
        }
        editTextIMEILastDigit.setText(String.valueOf(result));

    }

    /**
     * Computes the Luhn check digit of the entry. Digits at even indexes are added as they are,
     * and digits at odd indexes are doubled and reduced to their digit sum. The total is then
     * multiplied by 9 and taken mod 10, and the result is written to editTextIMEILastDigit.
     * Example "12": 1 + sumOfDigits(4) = 5, 5 * 9 = 45, giving digit 5, and 125 passes the Luhn
     * check. An empty entry gives 0.
     */
    public int getCheckDigit(final String digit) {
        int cd = 0, i = 0, sum = 0, digitValue = 0;

        try {
            String number = editTextIMEIEnter.getText().toString();
            for (i = 0; i <= number.length() - 1; i++) {
                // A non-digit character makes Integer.valueOf throw NumberFormatException, which
                // skips the display update and falls to the catch below.
                digitValue = Integer.valueOf(number.substring(i, i + 1));
                if (i % 2 == 0) {
                    sum = sum + digitValue;
                } else {
                    sum = sum + sumOfDigits(digitValue * 2);
                }

            }
            // Multiplying by 9 is the same as negating mod 10. A total of 52 gives 468 and digit
            // 8, the amount that lifts 52 to 60.
            sum = sum * 9;
            cd = sum % 10;
            editTextIMEILastDigit.setText(String.valueOf(cd));
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the digit comes from the sum reached so far
            cd = sum;
        }
        return (cd % 10);
    }

    /**
     * Adds the decimal digits of a non-negative number, e.g. 18 gives 1 + 8 = 9; zero or a
     * negative input gives 0. For doubled digits (0 to 18) this matches the Luhn step of
     * subtracting 9 from values over 9.
     */
    public int sumOfDigits(int sum) {
        int dsum = 0, n;
        while (sum > 0) {
            n = sum % 10;
            dsum = dsum + n;
            sum = sum / 10;
        }
        return dsum;
    }

    private void initRecyclerView() {

        // Both arrays come from Constants: mCalDigit fills the grid cells, and mCallList lists
        // which labels act as commands.
        mCalcDigit = Arrays.asList(Constants.mCalDigit);
        digitsList = Arrays.asList(Constants.mCallList);
        GridView keypad = mRootView.findViewById(R.id.keypad);
        // Each cell is inflated from keypad_key, with its label set on key_label.
        keypad.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.keypad_key, R.id.key_label, mCalcDigit));
        keypad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Passes the tapped cell view rather than the position, so onItemClick reads the
                // label from the view itself.
                IMEICalculatorFragment.this.onItemClick(view);
            }
        });
    }

    /**
     * Reads the label from the tapped view and either inserts it at the cursor or runs a command.
     * Any exception, such as a ClassCastException from a cell of another shape, is caught and
     * printed, so such a tap changes nothing further.
     */
    public void onItemClick(View view) {
        try {
            String actionLabel = null;
            if (view instanceof Button) {
                actionLabel = ((Button) view).getText().toString();
            } else if (view instanceof ImageButton) {
                actionLabel = "DEL";
            } else {
                // Grid cells are read as a LinearLayout whose first child is a LinearLayout whose
                // first child is the label TextView.
                TextView keyLabel = (TextView) ((LinearLayout) ((LinearLayout) view).getChildAt(0)).getChildAt(0);
                actionLabel = keyLabel.getText().toString();
            }

            // A label not in digitsList is inserted only while the entry is not exactly 14
            // characters. At 14 characters it drops to the command branch, where it matches none
            // of DEL, C or Copy and is ignored.
            if (!digitsList.contains(actionLabel) && editTextIMEIEnter.getText().toString().length() != 14) {
                // Both positions use the selection end, so selected text is kept and the label
                // goes in at the cursor.
                int start = editTextIMEIEnter.getSelectionEnd();
                int end = editTextIMEIEnter.getSelectionEnd();
                StringBuffer sb = new StringBuffer(editTextIMEIEnter.getText().toString());
                sb.insert(start, actionLabel);
                editTextIMEIEnter.setText(sb.toString());
                // setText moves the cursor, so it is put back just after the inserted character;
                // this assumes a one-character label.
                editTextIMEIEnter.setSelection(end+1);
            } else {
                if (actionLabel.equalsIgnoreCase("DEL")) {
                    if (!editTextIMEIEnter.getText().toString().equals("")) {
                        int start = editTextIMEIEnter.getSelectionEnd();
                        // Removes the character before the cursor and leaves the cursor where that
                        // character was.
                        editTextIMEIEnter.setText(editTextIMEIEnter.getText().delete(start - 1, start));
                        editTextIMEIEnter.setSelection(start - 1);
                        // Once the entry is empty the check digit is blanked too, so no digit for
                        // a former number stays on screen.
                        if (editTextIMEIEnter.getText().toString().equals("")) {
                            editTextIMEILastDigit.setText("");
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.empty_imei), Toast.LENGTH_SHORT).show();
                    }

                } else if (actionLabel.equalsIgnoreCase("C")) {
                    if (!editTextIMEIEnter.getText().toString().equals("")) {
                        editTextIMEIEnter.setText("");
                        editTextIMEILastDigit.setText("");
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.empty_imei), Toast.LENGTH_SHORT).show();
                    }

                } else if (actionLabel.equalsIgnoreCase("Copy")) {
                    if (!editTextIMEIEnter.getText().toString().equals("")) {


                        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        // The copied text is the entry followed by the displayed check digit, the
                        // same 15-character form that addView stores.
                        ClipData clip = ClipData.newPlainText("IMEI LABEl", editTextIMEIEnter.getText().toString() + editTextIMEILastDigit.getText().toString());
                        // getSystemService may return null, in which case nothing is copied and no
                        // toast appears.
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), getResources().getString(R.string.txtCopyToClipBoard), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.empty_imei), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zero:
                // The zero key appends at the end of the entry rather than at the cursor, then
                // moves the cursor to the end.
                editTextIMEIEnter.setText(editTextIMEIEnter.getText().toString() + "0");
                editTextIMEIEnter.setSelection(editTextIMEIEnter.getText().toString().length());
                break;
            case R.id.btn_email:

                // Needs at least one saved IMEI and a network connection; the same no_save_imei
                // toast is shown when either is missing.
                if (imeiList.size() > 0 && Utility.isNetworkConnected(getActivity())) {
                    showAlertDialog();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_save_imei), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Packs the address, the saved IMEI list and the fixed OS name "Android" into the request
     * model; returns null if any step throws.
     */
    private RequestBody createMap(String email) {
        RequestBody bodyParameter = null;
        try {
            bodyParameter = new RequestBody();
            bodyParameter.setEmail(email);
            bodyParameter.setImei(imeiList);
            bodyParameter.setOs("Android");

            JSONObject jsonObjectBody = new JSONObject();
            jsonObjectBody.put("email", email);
            jsonObjectBody.put("imei", imeiList);
            jsonObjectBody.put("os", "Android");
        } catch (Exception e) {
            e.printStackTrace();
            bodyParameter = null;
        }
        return bodyParameter;

    }

    private boolean checkLuhn(String number) {
        int i = number.length();
        int s1 = 0;
        boolean odd = false;

        for (int j = i - 1; j >= 0; j--) {
            int n = number.charAt(j) - 'a';
            if (odd) {
                n *= 2;
            }
            s1 += n % 10 + n / 10;
            odd = !odd;

        }
        return (s1 % 10 == 0);
    }

    /**
     * Builds a custom dialog from alert_label_editor, with its own go and cancel views instead of
     * standard dialog buttons. The alertDialog field is assigned before show(), so it is set by
     * the time the click handlers read it.
     */
    public void showAlertDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only the go and cancel buttons close the dialog, or onDestroyView
        // when the screen goes.
        dialogBuilder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.alert_label_editor, null);
        dialogBuilder.setView(dialogView);
        final EditText editText = dialogView.findViewById(R.id.email_edit);

        final TextView goButton = dialogView.findViewById(R.id.go);
        TextView cancelButton = dialogView.findViewById(R.id.cancel);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address must be non-empty and match the platform email pattern. The dialog
                // is dismissed and the progress bar shown before the request starts.
                if (!TextUtils.isEmpty(editText.getText().toString()) && isValidEmail(editText.getText().toString())) {
                    alertDialog.dismiss();
                    mProgressBar.setVisibility(View.VISIBLE);
                    sendEmail(editText.getText().toString());

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_enter_email), Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog = dialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Posts the request asynchronously through Retrofit. On Android the callbacks run on the main
     * thread, so they can touch views directly, and either path hides the progress bar.
     */
    private void sendEmail(String emailId) {
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<ResponsePojo> sendEmailCall = apiInterface.sendEmail(
                createMap(emailId));

        sendEmailCall.enqueue(new Callback<ResponsePojo>() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResponse(Call<ResponsePojo> call, Response<ResponsePojo> response) {
                Log.d("Success", response.toString());
                mProgressBar.setVisibility(View.GONE);
                try {
                    // On success the entry, the check digit, the rows and imeiList are all cleared
                    // together, so the list and its rows stay in step.
                    if (response.isSuccessful()) {
                        editTextIMEIEnter.setText("");
                        editTextIMEILastDigit.setText("");
                        ImeiContainer.removeAllViews();
                        imeiList.clear();
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_LONG).show();

                    } else {
                        // For a non-2xx response Retrofit's body() is null, so the
                        // internet_connection text is what appears.
                        Toast.makeText(getActivity(), response.body() != null && response.body().getMessage() != null ? response.body().getMessage() : getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponsePojo> call, Throwable t) {
                try {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                    Log.d("error", t.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed here so the dialog does not outlive the view it was shown over; unbind then
        // clears the bound fields.
        if (alertDialog != null)
            alertDialog.dismiss();
        unbinder.unbind();
    }
    @OnClick(R.id.add)
    public void onViewClicked() {

        // Only exactly 14 entered characters can be added; the check digit shown alongside
        // completes the 15-character IMEI.
        if (!editTextIMEIEnter.getText().toString().equals("") && editTextIMEIEnter.getText().toString().length() == 14) {
            addView();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.txtValidIMEILength), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Stores the entry plus its check digit in imeiList, adds a matching row to ImeiContainer and
     * clears the entry. Shows a toast and adds nothing when five IMEIs are already saved or the
     * same value is already listed.
     */
    private void addView() {

        if (imeiList.size() >= 5) {
            Toast.makeText(getActivity(), getResources().getString(R.string.exceed_limit), Toast.LENGTH_SHORT).show();
            return;
        }

        if(imeiList.contains(editTextIMEIEnter.getText().toString()+editTextIMEILastDigit.getText().toString())){
            Toast.makeText(getActivity(), getResources().getString(R.string.already_in_list), Toast.LENGTH_SHORT).show();
            return;
        }

        imeiList.add(editTextIMEIEnter.getText().toString() + editTextIMEILastDigit.getText().toString());


        View view = LayoutInflater.from(getActivity()).inflate(R.layout.keypad_item, null, false);
        final TextView imeiText = view.findViewById(R.id.imei);
        final ImageView mIvDelete = view.findViewById(R.id.delete);
        ImageView editIcon = view.findViewById(R.id.edit);
        imeiText.setText(editTextIMEIEnter.getText().toString() + editTextIMEILastDigit.getText().toString());

        mIvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The row is found through the delete icon's parent, and the row's first child is
                // taken to be the IMEI text.
                RelativeLayout relativeLayout = (RelativeLayout) mIvDelete.getParent();

                TextView imeiTV = (TextView) relativeLayout.getChildAt(0);
                String imei = imeiTV.getText().toString();
                // List entry and row are removed together; remove drops the first equal string,
                // and duplicates are never added.
                imeiList.remove(imei);
                ImeiContainer.removeView(relativeLayout);
                Toast.makeText(getActivity(), getResources().getString(R.string.delete_imei), Toast.LENGTH_SHORT).show();
            }
        });

        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing removes the row as delete does, then loads its value back: the first 14
                // characters into the entry and the 15th into the check digit field.
                RelativeLayout relativeLayout = (RelativeLayout) mIvDelete.getParent();

                TextView imeiTV = (TextView) relativeLayout.getChildAt(0);
                String imei = imeiTV.getText().toString();
                imeiList.remove(imei);
                ImeiContainer.removeView(relativeLayout);

                editTextIMEIEnter.setText(imeiTV.getText().toString().substring(0, 14));
                editTextIMEIEnter.setSelection(editTextIMEIEnter.getText().toString().length());
                // Setting the entry first runs the text watcher, which writes a recomputed digit;
                // the stored digit is then written over it.
                editTextIMEILastDigit.setText(imeiTV.getText().toString().substring(14, 15));
            }
        });
        ImeiContainer.addView(view);
        // Posted so the scroll runs after the new row has been laid out and the container's height
        // includes it.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });
        // The entry is cleared before the digit, because clearing the entry runs the text watcher,
        // which can write a digit that the next line then blanks.
        editTextIMEIEnter.setText("");
        editTextIMEILastDigit.setText("");
    }
   /**
    * Returns false for null; otherwise the whole text must match Patterns.EMAIL_ADDRESS.
    */
   public static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Asks the input method manager to hide any soft keyboard on the view's window; failures are
     * printed and ignored.
     */
    public void hideKeyBoard(View view) {
        try {
            InputMethodManager inputManager = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
