/*
 * Opens the web page screen with type 1 and type 2 and checks both the header title and the HTML
 * loaded into the WebView.
 */
package altarix.com.cosmo.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import altarix.com.cosmo.R;
import altarix.com.cosmo.ServerTest;

public class WebViewActivityTest extends ServerTest {

    @Test
    public void typeOneShowsTheTermsAndAnyOtherThePrivacyPage() throws Exception {
        // Titles are indexed by type - 1, so type 1 expects "Terms of use" and type 2 "Privacy
        // policy".
        String[] titles = {"Terms of use", "Privacy policy"};
        for (int type = 1; type <= 2; type++) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                    new Intent().putExtra(WebViewActivity.TYPE, type)).setup().get();
            String title = titles[type - 1];
            waitUntil(() -> title.equals(((TextView) page.findViewById(R.id.txtTitleHeader)).getText().toString()));
            WebView web = page.findViewById(R.id.webView);
            // The page is loaded through loadDataWithBaseURL, and its HTML must carry the title as
            // an h2 heading.
            assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>" + title + "</h2>"));
        }
    }
}
