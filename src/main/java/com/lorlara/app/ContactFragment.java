/*
 * Shows the current radio's contact text and lets the user email or phone it, reading every
 * contact value from the RadioController's radio. After the base class inflates the layout and the
 * generated binding fills the view fields, onViewCreated sets the top padding and hides the call
 * button when it cannot be used. The binding class attaches the click listeners that run the two
 * handlers.
 */
package com.lorlara.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorlara.di.component.ActivityInjector;
import com.lorlara.prefs.IntentUtils;
import com.lorlara.prefs.ViewUtils;
import com.lorlara.radio.RadioController;
import com.prostreaming.hungjuryent.R;

public class ContactFragment extends BaseFragment {
    @BindView(R.id.contact_scroll_view)
    protected ScrollView scrollView;

    @BindView(R.id.contact_radio_text_view)
    protected TextView radioTextView;

    @BindView(R.id.contact_email_button)
    protected Button emailButton;

    @BindView(R.id.contact_call_button)
    protected Button callButton;

    /**
     * Used without a null check in onViewCreated and in both click handlers, so it must be set
     * before the view is created.
     */
    protected RadioController radioManager;

    public static ContactFragment newInstance() {
        return new ContactFragment();
    }

    @Override
    protected void injectDependencies(ActivityInjector activityInjector) {
        activityInjector.inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Top padding is status bar height plus action bar height, so the content starts below
        // both bars; for example, 24 px plus 56 px gives 80 px.
        scrollView.setPadding(
                0,
                ViewUtils.getStatusBarHeight(getContext())
                        + ViewUtils.getActionBarSize(getContext()),
                0,
                0
        );

        radioTextView.setText(radioManager.getRadio().contactText);

        // TextUtils.isEmpty is true for both null and "", so either value counts as having no
        // phone.
        boolean hasPhone = !TextUtils.isEmpty(radioManager.getRadio().contactPhone);

        // GONE removes the button from the layout, not just from sight, when there is no phone or
        // IntentUtils reports no activity for ACTION_DIAL. That way onCallButtonClick is reached
        // only with a non-empty number.
        if (!hasPhone || !IntentUtils.canHandleAction(getContext(), Intent.ACTION_DIAL)) {
            callButton.setVisibility(View.GONE);
        }
    }

    @OnClick
    protected void onEmailButtonClick() {
        // The message/rfc822 type asks the chooser for email apps, and the address goes in as the
        // recipient.
        ShareCompat.IntentBuilder.from(getActivity())
                .setType("message/rfc822")
                .addEmailTo(radioManager.getRadio().contactEmail)
                .setChooserTitle(R.string.send_email_chooser_title)
                .startChooser();
    }

    @OnClick
    protected void onCallButtonClick() {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + radioManager.getRadio().contactPhone)));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_contact;
    }

    @Override
    protected int getTitleResId() {
        return R.string.contact_title;
    }
}
