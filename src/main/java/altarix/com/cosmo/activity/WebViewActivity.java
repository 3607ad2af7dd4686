/*
 * Shows a terms or privacy page fetched from the server. loadControl configures the WebView, reads
 * the TYPE extra to pick the page id and requests that page on the io scheduler. On the main
 * thread it loads the returned HTML and puts the page's title in the header.
 */
package altarix.com.cosmo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.model.response.HtmlPageResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.WriteLog;

public class WebViewActivity extends BaseActivity {

    private WebView webView;

    private int type = 1;
    public static final int TERM = 1;

    public static final String TYPE = "TYPE";

    @Override
    public int getLayoutResource() {
        return R.layout.webview_activity;
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        // JavaScript and DOM storage are on for the page's content, while file and content access
        // stay off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // getInt returns 0 when TYPE is absent, so only TYPE 1 gives term; e.g. 0 or 2 gives
            // privacy. With no extras at all, getExtras is null, the catch swallows the exception
            // and no request is sent.
            type = getIntent().getExtras().getInt(TYPE);

            String id = (type == TERM) ? "term" : "privacy";


            CosmoServices services = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
            Observable<HtmlPageResponse> api = services.getHTMLPage(id);
            api.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<HtmlPageResponse>() {
                        @Override
                        public void onCompleted() {
                            // The loading indicator is cleared both on completion and on error.
                            setLoading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setLoading(false);
                        }

                        @Override
                        public void onNext(HtmlPageResponse htmlPageResponse) {
                            WriteLog.e("check", htmlPageResponse.toString());

                            // A null base URL loads the HTML with an about:blank origin, so
                            // relative links in it have nothing to resolve against.
                            webView.loadDataWithBaseURL(null, htmlPageResponse.getData().getContent(), "text/html", "UTF-8", null);

                            ((TextView) findViewById(R.id.txtTitleHeader)).setText(htmlPageResponse.getData().getTitle());
                        }
                    });
        } catch (Exception ex) {

        }
    }

    @Override
    public int getFragmentContainerViewId() {
        return 0;
    }
}
