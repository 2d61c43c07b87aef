/*
 * Provides a search bar that switches between a label row and an input row. Each constructor
 * inflates widget_search, binds its views and handlers to this object through ButterKnife, and
 * adds the inflated tree as a child. Tapping the label fades in the input, focuses it and opens
 * the keyboard. The clear button reverses this: it empties the field, makes it unfocusable, hides
 * the keyboard and reports an empty string. Every text edit is passed as a String to the OnChange
 * listener when one is set.
 */
package kr.dorretix.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import kr.dorretix.R;
import kr.dorretix.util.AnimationUtil;
import kr.dorretix.util.interfaces.OnChange;

public class SearchWidget extends RelativeLayout {

    @BindView(R.id.lay_input) LinearLayout layInput;
    @BindView(R.id.lay_label) LinearLayout layLabel;
    @BindView(R.id.et_search) EditText etSearch;

    /**
     * Optional listener; while null, edits and clears are not reported. It receives the full field
     * text on each edit and "" when cleared.
     */
    private OnChange<String> onChange;

    public SearchWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public SearchWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SearchWidget(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        // Inflated with a null root, so the inflated root's layout_ attributes are not applied;
        // binding searches v itself, so it can run before addView.
        View v = inflate(context, R.layout.widget_search, null);
        ButterKnife.bind(this, v);
        addView(v);
    }

    public void hideKeyboard() {
        Context context = getContext();
        // The null check guards the lookup of the input method service; hideSoftInputFromWindow
        // needs the field's window token.
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    public void setOnChange(OnChange<String> onChange) {
        this.onChange = onChange;
    }

    @OnClick(R.id.lay_label)
    public void onClickLabel() {
        // Acts only while the input row is GONE, so tapping the label while searching does
        // nothing.
        if (layInput.getVisibility() == GONE) {
            AnimationUtil.hideAnimationAlpha(layLabel);
            AnimationUtil.showAnimationAlpha(layInput);
            // onClickClearSearch turns focusability off, and requestFocus fails on an unfocusable
            // view, so it is restored first.
            if (!etSearch.isFocusable()) {
                etSearch.setFocusable(true);
                etSearch.setFocusableInTouchMode(true);
            }
            etSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etSearch, 0);
            // Places the cursor after any text already in the field.
            etSearch.setSelection(etSearch.length());
        }
    }

    @OnClick(R.id.but_clear_search)
    public void onClickClearSearch() {
        // Runs only while the label row is GONE, that is, while the input row is showing.
        if (layLabel.getVisibility() == GONE) {
            AnimationUtil.hideAnimationAlpha(layInput);
            AnimationUtil.showAnimationAlpha(layLabel);
            etSearch.setText("");
            etSearch.clearFocus();
            // Keeps the hidden field from taking focus again until onClickLabel turns focusability
            // back on.
            etSearch.setFocusable(false);
            etSearch.setFocusableInTouchMode(false);
            Context context = getContext();
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
            if (onChange != null) {
                onChange.change("");
            }
        }
    }

    @OnTextChanged(R.id.et_search)
    public void onTextChanged(CharSequence s) {
        // toString takes a snapshot of the current text, so the listener does not hold the live
        // CharSequence.
        if (onChange != null) {
            onChange.change(s.toString());
        }
    }
}
