/*
 * Connects the views of the settings layout to SettingsActivity's fields and click handlers, and
 * later disconnects them. The constructor looks up each required view by id, casts it to the
 * field's type and assigns it to the activity, then attaches debounced click listeners that call
 * the ringtone and codec methods. It keeps the three clicked views so unbind can remove their
 * listeners. unbind clears every field it set and may run only once per binding.
 */
package kr.dorretix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.dorretix.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind, which is how a second unbind call is
   * detected.
   */
  private SettingsActivity target;

  /**
   * Kept only so unbind can detach the ringtone click listener.
   */
  private View tvRingtoneView;

  private View tvAudioCodecsView;

  private View tvVideoCodecsView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // With only an activity given, views are looked up from the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type, so bad layouts fail during binding.
    target.cbEnableStun = Utils.findRequiredViewAsType(source, R.id.cb_enable_stun, "field 'cbEnableStun'", CheckBox.class);
    target.etStun = Utils.findRequiredViewAsType(source, R.id.et_stun, "field 'etStun'", EditText.class);
    target.etPort = Utils.findRequiredViewAsType(source, R.id.et_port, "field 'etPort'", EditText.class);
    target.cbEnableIce = Utils.findRequiredViewAsType(source, R.id.cb_enable_ice, "field 'cbEnableIce'", CheckBox.class);
    target.etUserAgent = Utils.findRequiredViewAsType(source, R.id.et_user_agent, "field 'etUserAgent'", EditText.class);
    target.etSipPort = Utils.findRequiredViewAsType(source, R.id.et_sip_port, "field 'etSipPort'", EditText.class);
    target.cbRegistration = Utils.findRequiredViewAsType(source, R.id.cb_registration, "field 'cbRegistration'", CheckBox.class);
    target.rbUdp = Utils.findRequiredViewAsType(source, R.id.rb_udp, "field 'rbUdp'", RadioButton.class);
    target.rbTcp = Utils.findRequiredViewAsType(source, R.id.rb_tcp, "field 'rbTcp'", RadioButton.class);
    target.rbTlc = Utils.findRequiredViewAsType(source, R.id.rb_tlc, "field 'rbTlc'", RadioButton.class);
    target.evNetworkType = Utils.findRequiredViewAsType(source, R.id.ev_network_type, "field 'evNetworkType'", ExpandableListView.class);
    target.etRegistrationProxy = Utils.findRequiredViewAsType(source, R.id.et_registration_proxy, "field 'etRegistrationProxy'", EditText.class);
    target.etAuthenticationId = Utils.findRequiredViewAsType(source, R.id.et_authentication_id, "field 'etAuthenticationId'", EditText.class);
    target.etCatchCallCode = Utils.findRequiredViewAsType(source, R.id.et_catchcall_code, "field 'etCatchCallCode'", EditText.class);
    target.cbEnableSrtp = Utils.findRequiredViewAsType(source, R.id.cb_enable_srtp, "field 'cbEnableSrtp'", CheckBox.class);
    target.rbError = Utils.findRequiredViewAsType(source, R.id.rb_error, "field 'rbError'", RadioButton.class);
    target.rbWarning = Utils.findRequiredViewAsType(source, R.id.rb_warning, "field 'rbWarning'", RadioButton.class);
    target.rbDebug = Utils.findRequiredViewAsType(source, R.id.rb_debug, "field 'rbDebug'", RadioButton.class);
    target.rbVerbose = Utils.findRequiredViewAsType(source, R.id.rb_verbose, "field 'rbVerbose'", RadioButton.class);
    target.cbEnableRingbackTone = Utils.findRequiredViewAsType(source, R.id.cb_enable_ringback_tone, "field 'cbEnableRingbackTone'", CheckBox.class);
    // Click views are looked up without a cast because only setOnClickListener is used on them.
    view = Utils.findRequiredView(source, R.id.tv_ringtone, "method 'onClickRingtone'");
    tvRingtoneView = view;
    // Debouncing drops rapid repeat taps, so one tap opens the ringtone picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRingtone();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_audio_codecs, "method 'onClickAudioCodecs'");
    tvAudioCodecsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAudioCodecs();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_video_codecs, "method 'onClickVideoCodecs'");
    tvVideoCodecsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVideoCodecs();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // A second call throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cbEnableStun = null;
    target.etStun = null;
    target.etPort = null;
    target.cbEnableIce = null;
    target.etUserAgent = null;
    target.etSipPort = null;
    target.cbRegistration = null;
    target.rbUdp = null;
    target.rbTcp = null;
    target.rbTlc = null;
    target.evNetworkType = null;
    target.etRegistrationProxy = null;
    target.etAuthenticationId = null;
    target.etCatchCallCode = null;
    target.cbEnableSrtp = null;
    target.rbError = null;
    target.rbWarning = null;
    target.rbDebug = null;
    target.rbVerbose = null;
    target.cbEnableRingbackTone = null;

    // Removing the listeners releases their references to the activity held by the anonymous
    // classes.
    tvRingtoneView.setOnClickListener(null);
    tvRingtoneView = null;
    tvAudioCodecsView.setOnClickListener(null);
    tvAudioCodecsView = null;
    tvVideoCodecsView.setOnClickListener(null);
    tvVideoCodecsView = null;
  }
}
