/*
 * Fills ContactFragment's view fields from an inflated layout and routes clicks on the email and
 * call buttons to the fragment's handlers; unbind undoes all of it. The constructor looks up each
 * view by id and fails with the quoted field description if a view is missing or of the wrong
 * type. It keeps the two button views so their listeners can be removed later.
 */
package com.lorlara.app;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prostreaming.hungjuryent.R;

public class ContactFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private ContactFragment target;

  /**
   * Held apart from target.emailButton so its listener can still be removed after the fragment's
   * fields are nulled.
   */
  private View emailButtonView;

  private View callButtonView;

  public ContactFragment_ViewBinding(final ContactFragment target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.contact_scroll_view, "field 'scrollView'", ScrollView.class);
    target.radioTextView = Utils.findRequiredViewAsType(source, R.id.contact_radio_text_view, "field 'radioTextView'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler, so the description names both.
    view = Utils.findRequiredView(source, R.id.contact_email_button, "field 'emailButton' and method 'onEmailButtonClick'");
    target.emailButton = Utils.castView(view, R.id.contact_email_button, "field 'emailButton'", Button.class);
    emailButtonView = view;
    // The click goes through Butter Knife's DebouncingOnClickListener before reaching
    // onEmailButtonClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEmailButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_call_button, "field 'callButton' and method 'onCallButtonClick'");
    target.callButton = Utils.castView(view, R.id.contact_call_button, "field 'callButton'", Button.class);
    callButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCallButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    ContactFragment target = this.target;
    // A second call to unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.radioTextView = null;
    target.emailButton = null;
    target.callButton = null;

    // Removing the listeners drops the anonymous classes that reference the fragment.
    emailButtonView.setOnClickListener(null);
    emailButtonView = null;
    callButtonView.setOnClickListener(null);
    callButtonView = null;
  }
}
