/*
 * Connects a KeypadFragment's views to its handler methods. The constructor looks up the
 * dial-number EditText and seventeen clickable views in the source hierarchy, keeps each view in a
 * field, and attaches click listeners that forward to the target; the zero key and the backspace
 * key also get long-click listeners. unbind undoes all of this exactly once: it clears the target
 * and its bound field, detaches every listener and drops the view references. A second unbind call
 * finds the target already null and throws.
 */
package kr.dorretix.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class KeypadFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled at the start of unbind, so a null value means the bindings
   * have already been cleared.
   */
  private KeypadFragment target;

  /**
   * Each view field keeps the exact view a listener was attached to, so unbind can detach it
   * without searching the hierarchy again.
   */
  private View tv0View;
  private View tv1View;
  private View tv2View;
  private View tv3View;
  private View tv4View;
  private View tv5View;
  private View tv6View;
  private View tv7View;
  private View tv8View;
  private View tv9View;
  private View tvAsteriskView;
  private View tvNumberSignView;
  private View rlAudioCallView;
  private View rlVideoCallView;
  private View rlAddContactView;
  private View ivBackspaceView;
  private View ivKeyboardView;

  @UiThread
  public KeypadFragment_ViewBinding(final KeypadFragment target, View source) {
    this.target = target;

    View view;
    // Throws if R.id.et_dial_number is absent or is not an EditText; the quoted text names the
    // field in that error.
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_dial_number, "field 'etNumber'", EditText.class);
    // The zero key is the only digit with two handlers: a short press goes to onClickKeypad like
    // every other key, and a long press goes to onLongClickPlus.
    view = Utils.findRequiredView(source, R.id.tv_0, "method 'onClickKeypad' and method 'onLongClickPlus'");
    tv0View = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to ViewGroup before passing it on, so each keypad key
        // with this handler must be a ViewGroup in the layout, or the click fails with an
        // exception naming doClick and onClickKeypad.
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The returned boolean tells Android whether the long press was consumed; when it is
        // false, the ordinary click is also delivered on release.
        return target.onLongClickPlus();
      }
    });
    // Digits one to nine, asterisk and number sign all share onClickKeypad, so the handler has to
    // tell keys apart from the view it receives.
    view = Utils.findRequiredView(source, R.id.tv_1, "method 'onClickKeypad'");
    tv1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_2, "method 'onClickKeypad'");
    tv2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_3, "method 'onClickKeypad'");
    tv3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_4, "method 'onClickKeypad'");
    tv4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_5, "method 'onClickKeypad'");
    tv5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_6, "method 'onClickKeypad'");
    tv6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_7, "method 'onClickKeypad'");
    tv7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_8, "method 'onClickKeypad'");
    tv8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_9, "method 'onClickKeypad'");
    tv9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_asterisk, "method 'onClickKeypad'");
    tvAsteriskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_number_sign, "method 'onClickKeypad'");
    tvNumberSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    // The call and add-contact handlers take no arguments, so the clicked view is neither cast nor
    // passed.
    view = Utils.findRequiredView(source, R.id.rl_audio_call, "method 'onClickAudioCall'");
    rlAudioCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAudioCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_video_call, "method 'onClickVideoCall'");
    rlVideoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVideoCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_add_contact, "method 'onClickAddContact'");
    rlAddContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddContact();
      }
    });
    // Backspace, like the zero key, binds both a short-press and a long-press handler to one view.
    view = Utils.findRequiredView(source, R.id.iv_backspace, "method 'onClickBackSpace' and method 'onLongClickBackSpace'");
    ivBackspaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackSpace();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // As with the zero key, returning true here keeps the release from also triggering
        // onClickBackSpace.
        return target.onLongClickBackSpace();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_keyboard, "method 'onClickKeyboard'");
    ivKeyboardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This handler receives the clicked view cast to ImageView; a layout element of another
        // type makes the cast fail when clicked.
        target.onClickKeyboard(Utils.castParam(p0, "doClick", 0, "onClickKeyboard", 0, ImageView.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be cleared first while the fragment is still reachable
    // for resetting etNumber.
    KeypadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Stops the fragment from holding the EditText after its views are released.
    target.etNumber = null;

    // Only the zero and backspace views had long-click listeners, so only they need those
    // listeners removed as well.
    tv0View.setOnClickListener(null);
    tv0View.setOnLongClickListener(null);
    tv0View = null;
    tv1View.setOnClickListener(null);
    tv1View = null;
    tv2View.setOnClickListener(null);
    tv2View = null;
    tv3View.setOnClickListener(null);
    tv3View = null;
    tv4View.setOnClickListener(null);
    tv4View = null;
    tv5View.setOnClickListener(null);
    tv5View = null;
    tv6View.setOnClickListener(null);
    tv6View = null;
    tv7View.setOnClickListener(null);
    tv7View = null;
    tv8View.setOnClickListener(null);
    tv8View = null;
    tv9View.setOnClickListener(null);
    tv9View = null;
    tvAsteriskView.setOnClickListener(null);
    tvAsteriskView = null;
    tvNumberSignView.setOnClickListener(null);
    tvNumberSignView = null;
    rlAudioCallView.setOnClickListener(null);
    rlAudioCallView = null;
    rlVideoCallView.setOnClickListener(null);
    rlVideoCallView = null;
    rlAddContactView.setOnClickListener(null);
    rlAddContactView = null;
    ivBackspaceView.setOnClickListener(null);
    ivBackspaceView.setOnLongClickListener(null);
    ivBackspaceView = null;
    ivKeyboardView.setOnClickListener(null);
    ivKeyboardView = null;
  }
}
