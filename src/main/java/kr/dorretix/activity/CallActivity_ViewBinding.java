/*
 * Connects CallActivity's view fields and click handlers to its inflated call layout. The
 * constructor looks each id up under the source view, casts it to the field's type and assigns it
 * onto the activity. Clickable views also get a listener that calls the matching activity method,
 * and those views are kept in fields here. unbind later nulls the activity's fields and detaches
 * every listener it set, so neither side keeps the other's views. A binding serves one activity
 * and may be unbound only once.
 */
package kr.dorretix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

/**
 * Binds CallActivity's fields, click handlers and the two long-click handlers (tv_0, iv_backspace)
 * to the views of activity_call. Every view given a listener is kept so unbind() can detach it.
 */
public class CallActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null means the bindings are already cleared.
   */
  private CallActivity target;

  /**
   * Views that received a listener, kept so unbind can detach it without a second lookup.
   */
  private View llMuteView;
  private View llSpeakerView;
  private View llHoldView;
  private View buttonPickupAudioView;
  private View buttonPickupVideoView;
  private View ibStartTransferCallView;
  private View llDtmfView;
  private View llTransferCallView;
  private View llDtmfCloseView;
  private View buttonHangupView;
  /**
   * One field per keypad key even though most share a handler, because each view's listener must
   * be cleared on its own.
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
  private View ivBackspaceView;

  @UiThread
  public CallActivity_ViewBinding(CallActivity target) {
    // Binds against the window's decor view, so the activity's content view must be set first;
    // otherwise the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallActivity_ViewBinding(final CallActivity target, View source) {
    this.target = target;

    // Reused for each lookup; where a listener is attached, the per-view field keeps its own copy.
    View view;
    // findRequiredViewAsType finds and casts in one step. A missing id or a view of another type
    // throws IllegalStateException whose message carries the quoted description.
    target.dtmfLayout = Utils.findRequiredViewAsType(source, R.id.dtmf_background, "field 'dtmfLayout'", RelativeLayout.class);
    // Found and cast in two steps because the same view also gets a click listener; the
    // description names both the field and the handler for the error message.
    view = Utils.findRequiredView(source, R.id.ll_mute, "field 'buttonMute' and method 'onClickMute'");
    target.buttonMute = Utils.castView(view, R.id.ll_mute, "field 'buttonMute'", LinearLayout.class);
    llMuteView = view;
    // ButterKnife's debounced listener shares one enabled flag across all its instances and
    // re-enables it with a post to the main thread. So of two taps landing in the same frame on
    // any of these views, only the first runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMute();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_speaker, "field 'buttonSpeaker' and method 'onClickSpeaker'");
    target.buttonSpeaker = Utils.castView(view, R.id.ll_speaker, "field 'buttonSpeaker'", LinearLayout.class);
    llSpeakerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSpeaker();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_hold, "field 'buttonHold' and method 'onClickHold'");
    target.buttonHold = Utils.castView(view, R.id.ll_hold, "field 'buttonHold'", LinearLayout.class);
    llHoldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHold();
      }
    });
    // Display-only views bound as plain fields; none gets a listener, so unbind only nulls them.
    target.tvCallTo = Utils.findRequiredViewAsType(source, R.id.tv_call_to, "field 'tvCallTo'", TextView.class);
    target.tvContactName = Utils.findRequiredViewAsType(source, R.id.tv_contact_name, "field 'tvContactName'", TextView.class);
    // Field tvStatus is filled from the tv_call_duration id; what is bound is decided by the id,
    // not the field name.
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_call_duration, "field 'tvStatus'", TextView.class);
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_dial_number, "field 'etNumber'", EditText.class);
    target.contactPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo_left, "field 'contactPhoto'", ImageView.class);
    target.callControls = Utils.findRequiredViewAsType(source, R.id.ll_buttons, "field 'callControls'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_pickup_audio, "field 'buttonPickUpAudiocall' and method 'onClickPickUpAudio'");
    target.buttonPickUpAudiocall = Utils.castView(view, R.id.button_pickup_audio, "field 'buttonPickUpAudiocall'", ImageButton.class);
    buttonPickupAudioView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPickUpAudio();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pickup_video, "field 'buttonPickUpVideocall' and method 'onClickPickUpVideo'");
    target.buttonPickUpVideocall = Utils.castView(view, R.id.button_pickup_video, "field 'buttonPickUpVideocall'", ImageButton.class);
    buttonPickupVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPickUpVideo();
      }
    });
    target.outLay = Utils.findRequiredViewAsType(source, R.id.ll_out, "field 'outLay'", LinearLayout.class);
    target.inLay = Utils.findRequiredViewAsType(source, R.id.ll_in, "field 'inLay'", LinearLayout.class);
    // Transfer uses two views: this button, bound as a field and clickable, and ll_transfer_call
    // below, which has only a handler. tvTransferCall is plain text.
    view = Utils.findRequiredView(source, R.id.ib_start_transfer_call, "field 'ibStartTransferCall' and method 'onClickStartTransferCall'");
    target.ibStartTransferCall = Utils.castView(view, R.id.ib_start_transfer_call, "field 'ibStartTransferCall'", ImageButton.class);
    ibStartTransferCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStartTransferCall();
      }
    });
    target.tvTransferCall = Utils.findRequiredViewAsType(source, R.id.tv_transfer_call, "field 'tvTransferCall'", TextView.class);
    target.dtmfKeyboard = Utils.findRequiredViewAsType(source, R.id.dtmf_keyboard, "field 'dtmfKeyboard'", LinearLayout.class);
    // From here some views carry only a handler and no activity field; they are kept here solely
    // so unbind can clear the listener.
    view = Utils.findRequiredView(source, R.id.ll_dtmf, "method 'onClickShowDtmf'");
    llDtmfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowDtmf();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_transfer_call, "method 'onClickTransferCall'");
    llTransferCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTransferCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_dtmf_close, "method 'onClickCloseDtmf'");
    llDtmfCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseDtmf();
      }
    });
    // Hang-up has no activity field; the button is reachable only through this listener.
    view = Utils.findRequiredView(source, R.id.button_hangup, "method 'onClickHangUp'");
    buttonHangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHangUp();
      }
    });
    // Key 0 takes both a tap and a long press. The long-click result is returned as is, and in
    // Android a true result consumes the press so no click follows it.
    view = Utils.findRequiredView(source, R.id.tv_0, "method 'onClickKeypad' and method 'onLongClickPlus'");
    tv0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the tapped view to ViewGroup for onClickKeypad. If the key in the layout
        // is not a ViewGroup, it throws at tap time, naming the method and parameter.
        target.onClickKeypad(Utils.castParam(p0, "doClick", 0, "onClickKeypad", 0, ViewGroup.class));
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickPlus();
      }
    });
    // Keys 1 to 9, asterisk and number sign all call the same onClickKeypad; the tapped view
    // passed in is the only thing that tells the keys apart.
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
    // Backspace follows the tv_0 pattern: a tap handler plus a long-press handler whose boolean
    // decides whether the press is consumed.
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
        return target.onLongClickBackSpace();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads and clears target first, so a second unbind throws instead of touching views already
    // released.
    CallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views so none outlive the binding through those
    // fields.
    target.dtmfLayout = null;
    target.buttonMute = null;
    target.buttonSpeaker = null;
    target.buttonHold = null;
    target.tvCallTo = null;
    target.tvContactName = null;
    target.tvStatus = null;
    target.etNumber = null;
    target.contactPhoto = null;
    target.callControls = null;
    target.buttonPickUpAudiocall = null;
    target.buttonPickUpVideocall = null;
    target.outLay = null;
    target.inLay = null;
    target.ibStartTransferCall = null;
    target.tvTransferCall = null;
    target.dtmfKeyboard = null;

    // Detaching each listener also removes from the views the anonymous handlers, which hold the
    // activity.
    llMuteView.setOnClickListener(null);
    llMuteView = null;
    llSpeakerView.setOnClickListener(null);
    llSpeakerView = null;
    llHoldView.setOnClickListener(null);
    llHoldView = null;
    buttonPickupAudioView.setOnClickListener(null);
    buttonPickupAudioView = null;
    buttonPickupVideoView.setOnClickListener(null);
    buttonPickupVideoView = null;
    ibStartTransferCallView.setOnClickListener(null);
    ibStartTransferCallView = null;
    llDtmfView.setOnClickListener(null);
    llDtmfView = null;
    llTransferCallView.setOnClickListener(null);
    llTransferCallView = null;
    llDtmfCloseView.setOnClickListener(null);
    llDtmfCloseView = null;
    buttonHangupView.setOnClickListener(null);
    buttonHangupView = null;
    tv0View.setOnClickListener(null);
    // tv_0 and iv_backspace are the only views with a long-click listener, so only they clear one
    // here.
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
    ivBackspaceView.setOnClickListener(null);
    ivBackspaceView.setOnLongClickListener(null);
    // After this the binding holds no views and no activity.
    ivBackspaceView = null;
  }
}
