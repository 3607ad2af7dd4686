/*
 * Shows one notification's title, creation time and description on its own screen. loadControl
 * binds the view fields before registering with the default EventBus, because registering at once
 * replays the sticky NotificaitonItem into onGetData1, which writes into those fields. The back
 * arrow only finishes the activity, and onDestroy unregisters so the bus stops holding this
 * instance.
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
import altarix.com.cosmo.model.NotificaitonItem;

/**
 * Shows one notification (title, time, description). The item arrives as a sticky EventBus
 * event posted by the notification list.
 */
public class DetailNotificationActivity extends BaseActivity {
    ImageView ivBack;
    TextView txtTitle, txtTime, txtDes;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_detail_notification;
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTime = (TextView) findViewById(R.id.txtTime);
        txtDes = (TextView) findViewById(R.id.txtDes);
        // Registering delivers the sticky item at once, on this (main) thread.
        EventBus.getDefault().register(this);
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetData1(NotificaitonItem item) {
        // The "" + prefix turns the parsed Spanned into a plain String, so tags are removed and
        // any styling is dropped; a null or empty title shows as blank.
        txtTitle.setText(TextUtils.isEmpty(item.getTitle()) ? "" : "" + Html.fromHtml(item.getTitle()));
        // The date is shown exactly as the server sent it, with no parsing or formatting.
        txtTime.setText(TextUtils.isEmpty(item.getCreatedDate()) ? "" : item.getCreatedDate());
        txtDes.setText(TextUtils.isEmpty(item.getDescription()) ? "" : "" + Html.fromHtml(item.getDescription()));
    }
}
