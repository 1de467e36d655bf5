package it.h3g.myphone.layout.credits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.h3g.myphone.R;
import it.h3g.myphone.layout.GenericFragment;

/**
 * Shows the page at the URL given under "credits_url_key". The title under "title_key" is
 * optional: Credits passes one, the QR scanner does not, and then the toolbar keeps its title.
 */
public class WebViewFragment extends GenericFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);

        String url = getArguments().getString("credits_url_key");
        String title = getArguments().getString("title_key");

        if (title != null) {
            getActivity().setTitle(title);
        }

        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // Links and redirects open in this screen rather than in another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        return view;
    }
}
