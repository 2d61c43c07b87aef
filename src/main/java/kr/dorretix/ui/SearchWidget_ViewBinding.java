/*
 * Connects SearchWidget's fields and handler methods to views found under a source view. It
 * assigns the input layout, the label layout and the EditText to the widget's fields. Label
 * clicks, clear-button clicks and text changes are routed to the widget's methods. References to
 * the three views that get listeners are kept, so unbind can detach them. unbind then clears the
 * widget's fields and can run only once.
 */
package kr.dorretix.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class SearchWidget_ViewBinding implements Unbinder {
  private SearchWidget target;

  private View layLabelView;

  private View etSearchView;
  private TextWatcher etSearchTextWatcher;

  private View butClearSearchView;

  @UiThread
  public SearchWidget_ViewBinding(SearchWidget target) {
    // This form searches the widget's own tree, whereas SearchWidget binds against the inflated
    // view before adding it as a child.
    this(target, target);
  }

  @UiThread
  public SearchWidget_ViewBinding(final SearchWidget target, View source) {
    this.target = target;

    View view;
    // The input layout only fills a field and gets no listener, so no view reference is kept for
    // it.
    target.layInput = Utils.findRequiredViewAsType(source, R.id.lay_input, "field 'layInput'", LinearLayout.class);
    // The description string goes into the exception message if the id is not found or the view
    // has the wrong type.
    view = Utils.findRequiredView(source, R.id.lay_label, "field 'layLabel' and method 'onClickLabel'");
    target.layLabel = Utils.castView(view, R.id.lay_label, "field 'layLabel'", LinearLayout.class);
    layLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLabel();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onTextChanged'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    etSearchView = view;
    // Forwards the full current text on each change; the before and after callbacks do nothing.
    etSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etSearchTextWatcher);
    // The clear button gets a handler but no field in the widget, so only this binding holds it.
    view = Utils.findRequiredView(source, R.id.but_clear_search, "method 'onClickClearSearch'");
    butClearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClearSearch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchWidget target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layInput = null;
    target.layLabel = null;
    target.etSearch = null;

    // Detaching the listeners stops the views from calling into a widget whose fields are now
    // null.
    layLabelView.setOnClickListener(null);
    layLabelView = null;
    ((TextView) etSearchView).removeTextChangedListener(etSearchTextWatcher);
    etSearchTextWatcher = null;
    etSearchView = null;
    butClearSearchView.setOnClickListener(null);
    butClearSearchView = null;
  }
}
