/*
 * Shows a credits screen with a version label and a privacy-policy link. onCreateView inflates the
 * layout and lets ButterKnife fill textVersione and textPrivacyPolicy, so both fields are set
 * before onViewCreated uses them. A tap on the privacy-policy text builds a WebViewFragment with a
 * URL and a title as arguments and pushes it through the hosting MainActivity.
 */
package it.h3g.myphone.layout.credits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.layout.GenericFragment;

public class CreditsFragment extends GenericFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.credits_fragment, container, false);
        ButterKnife.bind(this, view);

        setTitle(R.string.credits_title);
        setHasOptionsMenu(false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textPrivacyPolicy.setOnClickListener(this);

        String versioneApp = "1.0.3";
        // The label is the credits_versione resource text, one space, then versioneApp, so it
        // always ends in 1.0.3.
        String versione = getString(R.string.credits_versione) + " " + versioneApp;
        textVersione.setText(versione);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_privacy_policy:
                // Push fragment
                WebViewFragment fragment = new WebViewFragment();
                Bundle args = new Bundle();
                // The argument keys are plain string literals, so whatever reads these arguments
                // has to use exactly the same spelling.
                args.putString("credits_url_key", ctx.getString(R.string.credits_url));
                args.putString("title_key", ctx.getString(R.string.credits_privacy_policy));
                fragment.setArguments(args);

                // The cast requires the hosting activity to be a MainActivity; any other host
                // throws ClassCastException here.
                MainActivity activity = (MainActivity) getActivity();
                activity.pushFragment(fragment);
                break;
            default:
                break;
        }
    }

    @BindView(R.id.text_versione)
    TextView textVersione;
    @BindView(R.id.text_privacy_policy)
    TextView textPrivacyPolicy;
}
