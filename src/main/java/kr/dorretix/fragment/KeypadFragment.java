/*
 * Dial pad screen. The digit, star and hash keys append to a number field capped at 16 characters,
 * a long press on 0 adds '+', and backspace deletes one character or clears everything on a long
 * press. The typed number starts an audio call through CallHelper or prefills the system
 * add-contact screen. The video-call button dials a call-pickup code stored in PrefUtils instead.
 * The field is not focusable by default, so the system keyboard stays closed until the keyboard
 * button turns it on.
 */
package kr.dorretix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import kr.dorretix.R;
import kr.dorretix.activity.MainActivity;
import kr.dorretix.util.CallHelper;
import kr.dorretix.util.PrefUtils;

public class KeypadFragment extends BaseFragment {

    @BindView(R.id.et_dial_number)
    EditText etNumber;
    /**
     * Holds a number given to setNumber before the view existed; onViewCreated applies it and then
     * clears it.
     */
    String receivedNumber;
    private boolean enableKeyboard;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With focus disabled, a tap on the field does not open the soft keyboard, so input comes
        // from the on-screen keys.
        etNumber.setFocusable(false);
        etNumber.setFocusableInTouchMode(false);
        etNumber.setText(receivedNumber);
        receivedNumber = null;
    }

    @OnClick({R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7,
            R.id.tv_8, R.id.tv_9, R.id.tv_asterisk, R.id.tv_number_sign})
    public void onClickKeypad(ViewGroup keypad) {
        String number = etNumber.getText().toString();
        if (number.length() < 16) {
            etNumber.setText(number + ((TextView) keypad.getChildAt(0)).getText());
        }
    }

    @OnClick(R.id.rl_audio_call)
    public void onClickAudioCall() {
        String number = etNumber.getText().toString();
        // An empty field starts no call.
        if (number.length() > 0) {
            CallHelper.chooseAccountForCall(getActivity(), number, false);
        }
    }

    @OnClick(R.id.rl_video_call)
    public void onClickVideoCall() {

        // The pickup code from preferences is dialled, not the typed number; a null or empty code
        // shows a toast instead.
        String number = PrefUtils.getCatchCallCode(getContext());
        Log.e("ios", "call_pickup code : " + number);

        if (number != null && number.length() > 0) {
            CallHelper.chooseAccountForCall(getActivity(), number, false);
        }else {
            Toast.makeText(getContext(), "call_pickup_code = null", Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.rl_add_contact)
    public void onClickAddContact() {
        String number = etNumber.getText().toString();
        Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
        addContactIntent
                .setType("vnd.android.cursor.dir/contact");
        if (number.length() > 0) {
            addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        }
        startActivity(addContactIntent);
    }

    /*
        Delete number from EditText last position
     */
    @OnClick(R.id.iv_backspace)
    public void onClickBackSpace() {
        String number = etNumber.getText().toString();
        if (number.length() > 0) {
            // Removes the last character, so "1234" becomes "123"; an empty field is left as it
            // is.
            etNumber.setText(number.substring(0, number.length() - 1));
        }
    }

    /*
        Clear EditText
     */
    @OnLongClick(R.id.iv_backspace)
    public boolean onLongClickBackSpace() {
        etNumber.setText("");
        // Returning true consumes the long press, so the single-character delete does not also
        // run.
        return true;
    }

    /*
        Add + character
     */
    @OnLongClick(R.id.tv_0)
    public boolean onLongClickPlus() {
        String number = etNumber.getText().toString();
        // Uses the same 16-character cap as the keys, so '+' is not added to a full field.
        if (number.length() < 16) {
            etNumber.setText(number + "+");
        }
        return true;
    }

    @Override
    protected int getFragmentType() {
        return MainActivity.KEYPAD;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.keypad);
    }

    @OnClick(R.id.iv_keyboard)
    public void onClickKeyboard(ImageView ivImg) {

        // Each tap flips the state, and the icon tint shows which state is on.
        enableKeyboard = !enableKeyboard;

        int colorFilter = Color.parseColor(enableKeyboard ? "#77B42D" : "#666666");
        ivImg.setColorFilter(colorFilter);

        // Focus is enabled before the keyboard is requested so the soft input has a focused field
        // to attach to.
        if (enableKeyboard) {
            etNumber.setFocusable(true);
            etNumber.setFocusableInTouchMode(true);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etNumber, 0);
            etNumber.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } else {
            // Focus is turned off again so later taps on the field do not reopen the keyboard.
            etNumber.setFocusable(false);
            etNumber.setFocusableInTouchMode(false);
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etNumber.getWindowToken(), 0);
        }
    }

    @Override
    public void hide() {
        super.hide();
        // The keyboard is closed whenever the tab is hidden, but enableKeyboard keeps its value
        // and the field keeps its focus setting.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etNumber.getWindowToken(), 0);
    }

    public void setNumber(String number) {
        receivedNumber = number;
        // If the view already exists the number is shown at once; receivedNumber stays set, so
        // onViewCreated applies it again if the view is created later.
        if (etNumber != null) {
            etNumber.setText(receivedNumber);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_keypad;
    }
}
