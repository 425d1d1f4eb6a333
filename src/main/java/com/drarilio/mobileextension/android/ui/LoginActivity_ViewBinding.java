/*
 * Connects LoginActivity's annotated fields and handlers to the views of its layout, and undoes
 * the link in unbind. The constructor looks up each required view by id, assigns the three text
 * fields and two checkboxes on the activity, and attaches listeners that forward check changes and
 * clicks to the matching activity methods. Each view that gets a listener is also kept in a field
 * here so unbind can detach it. After unbind, the activity's view fields are null and this binding
 * cannot be unbound again.
 */
package com.drarilio.mobileextension.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view7f08005b;

  private View view7f080061;

  private View view7f08004c;

  private View view7f08004b;

  private View view7f08004a;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root in which every id is looked up.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing from the layout or the view has another
    // type, and the quoted description names the field in the error.
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etDomain = Utils.findRequiredViewAsType(source, R.id.et_domain, "field 'etDomain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cb_log_in_automatically, "field 'cbRegisterAutomatically' and method 'onChangeLoginAutomatically'");
    target.cbRegisterAutomatically = Utils.castView(view, R.id.cb_log_in_automatically, "field 'cbRegisterAutomatically'", CheckBox.class);
    // Kept only so unbind can remove the listener set next.
    view7f080061 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onChangeLoginAutomatically(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_disable_registration, "field 'cbDisableRegistration' and method 'onChangeDisableRegistration'");
    target.cbDisableRegistration = Utils.castView(view, R.id.cb_disable_registration, "field 'cbDisableRegistration'", CheckBox.class);
    view7f08005b = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        target.onChangeDisableRegistration(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.b_register, "method 'register'");
    view7f08004b = view;
    // DebouncingOnClickListener passes a click to doClick and drops further clicks that arrive
    // right after it, so a quick double tap does not call register twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_settings, "method 'onClickSettings'");
    view7f08004c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_qr, "method 'openQrScan'");
    view7f08004a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openQrScan();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Leaves the activity holding no views. Removing the listeners below drops the views'
    // references back to the activity.
    target.etUsername = null;
    target.etPassword = null;
    target.etDomain = null;
    target.cbRegisterAutomatically = null;
    target.cbDisableRegistration = null;

    ((CompoundButton) view7f080061).setOnCheckedChangeListener(null);
    view7f080061 = null;
    ((CompoundButton) view7f08005b).setOnCheckedChangeListener(null);
    view7f08005b = null;
    view7f08004b.setOnClickListener(null);
    view7f08004b = null;
    view7f08004c.setOnClickListener(null);
    view7f08004c = null;
    view7f08004a.setOnClickListener(null);
    view7f08004a = null;
  }
}
