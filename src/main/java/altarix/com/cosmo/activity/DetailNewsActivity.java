/*
 * Shows one News item's title, description, content and creation time. Each value is parsed with
 * Html.fromHtml and shown as plain text. The News arrives as a sticky EventBus event: registering
 * delivers it to onGetData1 on the main thread, which fills the news field read just afterwards.
 * Empty values leave the layout's text unchanged.
 */
package altarix.com.cosmo.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.model.News;

public class DetailNewsActivity extends BaseActivity {
    ImageView ivBack;

    Integer OrderID;
    TextView txtTitle,txtDes,txtTime,txtContent;
    News news;
    @Override
    public int getLayoutResource() {
        return R.layout.activity_detail_news;
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        // Registration has to come before the reads of news below, because the sticky News event
        // sets that field.
        EventBus.getDefault().register(this);
        ivBack = (ImageView)findViewById(R.id.ivBack);
        txtContent = (TextView)findViewById(R.id.txtContent);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtTime = (TextView)findViewById(R.id.txtTime);
        txtDes = (TextView)findViewById(R.id.txtDes);
        if (!TextUtils.isEmpty(news.getContent())) {
            // Concatenating with "" turns the Spanned into a String, so HTML styling is dropped
            // and only the text remains.
            txtContent.setText(""+ Html.fromHtml(news.getContent()));
        }
        if (!TextUtils.isEmpty(news.getDescription())) {
            txtDes.setText(""+Html.fromHtml(news.getDescription()));
        }
        if (!TextUtils.isEmpty(news.getTitle())) {
            txtTitle.setText(""+Html.fromHtml(news.getTitle()));
        }
        if (!TextUtils.isEmpty(news.getCreated_at())) {
            txtTime.setText(""+Html.fromHtml(news.getCreated_at()));
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    public int getFragmentContainerViewId() {
        return 0;
    }
    @Override
    public void onDestroy() {
        // Unregisters before the base teardown so the destroyed screen receives no further News
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetData1(News news) {
        this.news = news;
    }

}
