/*
 * Shows one of two vehicle pictures in a WebView and switches between them when the user changes
 * the radio-group choice. Each switch reloads a small HTML page that wraps the chosen image. The
 * first image is shown as soon as the view is created.
 */
package it.datamove.differenziatigenova;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

public class EcocarVanFragment extends Fragment {

    private WebView webView;

    private String ecocarImage = "https://images.example/ecocar.jpg";
    private String ecovanImage = "https://images.example/ecovan.jpg";

    /**
     * Wraps the image in a page that stretches it to the full WebView width with proportional
     * height.
     */
    private String getHtml (String img) {
        return "<html><head></head><body><img src=\"" + img +"\" style=\"width:100%;height:auto;\" /></body></htm>";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ecocar_van, container, false);

        webView = (WebView) rootView.findViewById(R.id.webView);

        // LOAD_NO_CACHE makes the WebView fetch the image from the network every time. Built-in
        // zoom lets the user pinch to enlarge it.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBuiltInZoomControls(true);
        // Shows the first image at creation, whatever the radio group's initial state.
        webView.loadDataWithBaseURL("file:///android_asset/", getHtml(ecocarImage) , "text/html", "utf-8", null);


        RadioGroup ecocarVanSelectorButton = (RadioGroup) rootView.findViewById(R.id.selector_eco);
        ecocarVanSelectorButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the ecocar button shows the second image.
                webView.loadDataWithBaseURL("file:///android_asset/", checkedId == R.id.ecocar ? getHtml(ecocarImage) : getHtml(ecovanImage), "text/html", "utf-8", null);
            }
        });

        return rootView;
    }
}
