/*
 * Connects AddAccountActivity to its views: the constructor looks up the three required edit texts
 * by id and assigns them to the activity's fields, then sets the register button's click listener
 * to call register(). Unbind clears those fields and the listener, and a second unbind throws
 * because target is nulled first.
 */
package com.drarilio.mobileextension.android.ui.main;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class AddAccountActivity_ViewBinding implements Unbinder {
  private AddAccountActivity target;

  private View bRegister;

  public AddAccountActivity_ViewBinding(AddAccountActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AddAccountActivity_ViewBinding(final AddAccountActivity target, View source) {
    this.target = target;

    View view;
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.etDomain = Utils.findRequiredViewAsType(source, R.id.et_domain, "field 'etDomain'", EditText.class);
    view = Utils.findRequiredView(source, R.id.b_register, "method 'register'");
    bRegister = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not start two
    // registrations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
  }

  @Override
  public void unbind() {
    AddAccountActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etUsername = null;
    target.etPassword = null;
    target.etDomain = null;

    bRegister.setOnClickListener(null);
    bRegister = null;
  }
}
