/*
 * Offers donation buttons for six fixed amounts plus an other-amount option, and shows the
 * congregation's donation text with working links. initContent labels each amount layout with the
 * currency symbol and stores the bare amount as that view's tag. The shared click listener later
 * puts that tag, or the typed amount, in place of the AMTTOPAY placeholder in
 * activity.congregationData.donateUrl. The URL is opened only when the activity's internet check
 * passes. Setup runs on every initContent call, restored or not.
 */
package com.lorlazo.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rustybrick.app.state.FragmentState;
import com.rustybrick.util.IntentHelper;
import com.lorlazo.app1252.R;

public class DonateFragment extends BaseFragment {
    /**
     * Each amount layout's first child must be a TextView, which initContent overwrites with the
     * label; the layout's tag holds the amount string that the click handler reads.
     */
    private LinearLayout layout18, layout36, layout50, layout100, layout180, layout360, layoutOtherAmount;
    private TextView tvSponsor;

    private void initViews() {
        tvSponsor = (TextView) findView(R.id.tvSponsor);
        layout18 = (LinearLayout) findView(R.id.layout18);
        layout36 = (LinearLayout) findView(R.id.layout36);
        layout50 = (LinearLayout) findView(R.id.layout50);
        layout100 = (LinearLayout) findView(R.id.layout100);
        layout180 = (LinearLayout) findView(R.id.layout180);
        layout360 = (LinearLayout) findView(R.id.layout360);
        layoutOtherAmount = (LinearLayout) findView(R.id.layoutOtherAmount);
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentDonate";
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.donate);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_donate, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initContent(Bundle args, FragmentState savedInstanceState) {
        super.initContent(args, savedInstanceState);

        // Runs on every call, with no check of savedInstanceState.restored, so views are looked up
        // and listeners set again each time.
        initViews();

        DonateClickListener listener = new DonateClickListener();
        layout18.setOnClickListener(listener);
        layout36.setOnClickListener(listener);
        layout50.setOnClickListener(listener);
        layout100.setOnClickListener(listener);
        layout180.setOnClickListener(listener);
        layout360.setOnClickListener(listener);
        layoutOtherAmount.setOnClickListener(listener);

        // Indexes 0 to 5 match layout18 through layout360 in order; the values are strings because
        // they are used as tags and spliced into the URL.
        String[] amounts = new String[] {
            "18", "36", "50", "100", "180", "360"
        };

        TextView tvAmount18 = (TextView) layout18.getChildAt(0);
        // The symbol is put in front with no space, so "$" and "18" give "$18"; the tag goes on
        // the layout, not on the TextView.
        tvAmount18.setText(this.activity.congregationData.details.currencySymbol + amounts[0]);
        layout18.setTag(amounts[0]);

        TextView tvAmount36 = (TextView) layout36.getChildAt(0);
        tvAmount36.setText(this.activity.congregationData.details.currencySymbol + amounts[1]);
        layout36.setTag(amounts[1]);

        TextView tvAmount50 = (TextView) layout50.getChildAt(0);
        tvAmount50.setText(this.activity.congregationData.details.currencySymbol + amounts[2]);
        layout50.setTag(amounts[2]);

        TextView tvAmount100 = (TextView) layout100.getChildAt(0);
        tvAmount100.setText(this.activity.congregationData.details.currencySymbol + amounts[3]);
        layout100.setTag(amounts[3]);

        TextView tvAmount180 = (TextView) layout180.getChildAt(0);
        tvAmount180.setText(this.activity.congregationData.details.currencySymbol + amounts[4]);
        layout180.setTag(amounts[4]);

        TextView tvAmount360 = (TextView) layout360.getChildAt(0);
        tvAmount360.setText(this.activity.congregationData.details.currencySymbol + amounts[5]);
        layout360.setTag(amounts[5]);

        if (!TextUtils.isEmpty(this.activity.congregationData.details.donationText)) {
            String html = String.format("<div style=\"font-family:Helvetica;color:white\">%s</div>",
                                        this.activity.congregationData.details.donationText);
            Spanned donationHtml = Html.fromHtml(html);
            tvSponsor.setText(donationHtml, TextView.BufferType.SPANNABLE);
            // Linkify runs after the HTML is set, so plain URLs in the text also become links;
            // it drops the HTML's own links, so those are set again where they stood, in place of
            // any that Linkify found inside them. LinkMovementMethod makes the links clickable.
            Linkify.addLinks(tvSponsor, Linkify.ALL);
            // This cast relies on the SPANNABLE buffer type above. Span positions taken from
            // donationHtml line up with shown because both hold the same characters.
            Spannable shown = (Spannable) tvSponsor.getText();
            for (URLSpan link : donationHtml.getSpans(0, donationHtml.length(), URLSpan.class)) {
                int start = donationHtml.getSpanStart(link), end = donationHtml.getSpanEnd(link);
                // For an HTML link covering positions 10 to 25, every URLSpan that Linkify placed
                // overlapping that range is removed before the HTML's own span is attached again.
                for (URLSpan found : shown.getSpans(start, end, URLSpan.class))
                    shown.removeSpan(found);
                shown.setSpan(link, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvSponsor.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * One listener serves all seven layouts: layoutOtherAmount opens the dialog, and every other
     * id takes the default branch.
     */
    private class DonateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutOtherAmount:
                    showOtherAmountDialog();
                    break;

                default:
                    // The tag must be a String, as set in initContent. For example, a donateUrl
                    // containing "amount=AMTTOPAY" with tag "36" gives "amount=36"; every
                    // occurrence of the placeholder is replaced.
                    String url = activity.congregationData.donateUrl.replace("AMTTOPAY", (String) v.getTag());
                    if (activity.checkInternetConnection()) {
                        IntentHelper.openUrl(activity, url);
                    }
                    break;
            }
        }

        /**
         * Builds a new dialog on each call. The typed text is read only when OK is pressed; Cancel
         * just closes the dialog.
         */
        private void showOtherAmountDialog() {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.other_amount);
            View content = LayoutInflater.from(activity).inflate(
                R.layout.dialog_other_amount, null, false);
            dialogBuilder.setView(content);
            final EditText amountInput = (EditText) content.findViewById(R.id.etAmt);

            dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String amount = amountInput.getText().toString();
                    // The text is used exactly as typed; an empty field replaces the placeholder
                    // with an empty string.
                    String url = activity.congregationData.donateUrl.replace("AMTTOPAY", amount);

                    if (activity.checkInternetConnection()) {
                        IntentHelper.openUrl(activity, url);
                    }
                }
            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, null);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            // Posted so that the focus and keyboard requests run after show() has attached the
            // dialog's views. SHOW_IMPLICIT asks for the keyboard without forcing it, and nothing
            // happens if the service is unavailable.
            amountInput.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        amountInput.requestFocus();
                        imm.showSoftInput(amountInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }
}
