/*
 * Lets a logged-in user pick English, Japanese or Vietnamese, store the choice and report it to
 * the server. The pending choice lives only in which of the three check ImageViews is visible: the
 * language buttons move the check, and Save reads it back. On load, the stored "LANGUAGE"
 * preference sets the locale of the app's Resources and marks the matching check. Save writes the
 * code, applies the locale, then calls changeLanguage on the API. A 200 reply restarts the
 * role-based home screen in a fresh task with the back stack cleared.
 */
package altarix.com.cosmo.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.shipper.HomeShipperActivity;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.PrefUtils;
import altarix.com.cosmo.utils.WriteLog;

public class ChangeLanguageActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The three check marks. Every branch that touches them leaves exactly one visible, so their
     * visibility is the single record of the selected language.
     */
    private ImageView ivEn, ivJa, ivVi;
    @Override
    public int getLayoutResource() {
        return R.layout.change_language_activity;
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        ivEn = (ImageView) findViewById(R.id.checkEn);
        ivJa = (ImageView) findViewById(R.id.checkJa);
        ivVi = (ImageView) findViewById(R.id.checkVi);

        // Must run after the three ImageViews are looked up, because it sets their visibility.
        changeLanguage();

        findViewById(R.id.btnEnglish).setOnClickListener(this);
        findViewById(R.id.btnJapanese).setOnClickListener(this);
        findViewById(R.id.btnVietNamese).setOnClickListener(this);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When no user is logged in, Save does nothing: the preference is not written and
                // no request is sent.
                if(CacheUser.isLogin()) {

                    // Only one check is visible, so exactly one of these three blocks runs. Each
                    // writes its code to the preference and pushes the matching Locale into the
                    // current Resources configuration before the request goes out.
                    if(ivEn.getVisibility() == View.VISIBLE) {
                        PrefUtils.getInstance().putString("LANGUAGE", "en");

                        Resources res = getResources();
                        // Change locale settings in the app.
                        DisplayMetrics dm = res.getDisplayMetrics();
                        android.content.res.Configuration conf = res.getConfiguration();
                        conf.locale = new Locale("en".toLowerCase());
                        res.updateConfiguration(conf, dm);
                    }
                    if(ivJa.getVisibility() == View.VISIBLE) {
                        PrefUtils.getInstance().putString("LANGUAGE", "ja");

                        Resources res = getResources();
                        // Change locale settings in the app.
                        DisplayMetrics dm = res.getDisplayMetrics();
                        android.content.res.Configuration conf = res.getConfiguration();
                        conf.locale = new Locale("ja".toLowerCase());
                        res.updateConfiguration(conf, dm);
                    }
                    if(ivVi.getVisibility() == View.VISIBLE) {
                        PrefUtils.getInstance().putString("LANGUAGE", "vi");

                        Resources res = getResources();
                        // Change locale settings in the app.
                        DisplayMetrics dm = res.getDisplayMetrics();
                        android.content.res.Configuration conf = res.getConfiguration();
                        conf.locale = new Locale("vi".toLowerCase());
                        res.updateConfiguration(conf, dm);
                    }
                    // The call carries no language argument; it is sent only after the preference
                    // and locale are already updated locally.
                    changeLanguageRequest();
                }
            }
        });

    }

    @Override
    public int getFragmentContainerViewId() {
        return 0;
    }

    /**
     * Reads the saved code, which defaults to "vi" when nothing is stored, and applies it through
     * conf.locale and updateConfiguration. It then re-reads the header and Save texts so they
     * appear in that language, and shows the matching check.
     */
    public void changeLanguage(){
        String language = PrefUtils.getInstance().getString("LANGUAGE","vi");

        Resources res = getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language.toLowerCase());
        res.updateConfiguration(conf, dm);

        ((TextView) findViewById(R.id.txtTitleHeader)).setText(getResources().getString(R.string.setting));
        ((TextView) findViewById(R.id.btnSave)).setText(getResources().getString(R.string.save));

        // Any value other than "en" or "ja" falls to the default branch. For example, a stored
        // "vi" or an unexpected "fr" both show the Vietnamese check, although "fr" still sets a
        // French locale above.
        switch (language) {
            case "en":
                ivEn.setVisibility(View.VISIBLE);
                ivVi.setVisibility(View.GONE);
                ivJa.setVisibility(View.GONE);
                break;
            case "ja":
                ivEn.setVisibility(View.GONE);
                ivVi.setVisibility(View.GONE);
                ivJa.setVisibility(View.VISIBLE);
                break;
            default:
                ivEn.setVisibility(View.GONE);
                ivVi.setVisibility(View.VISIBLE);
                ivJa.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Only moves the check between the three rows; nothing is saved or sent until Save is tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEnglish:
                ivEn.setVisibility(View.VISIBLE);
                ivVi.setVisibility(View.GONE);
                ivJa.setVisibility(View.GONE);
                break;
            case R.id.btnJapanese:
                ivEn.setVisibility(View.GONE);
                ivVi.setVisibility(View.GONE);
                ivJa.setVisibility(View.VISIBLE);
                break;
            case R.id.btnVietNamese:
                ivEn.setVisibility(View.GONE);
                ivVi.setVisibility(View.VISIBLE);
                ivJa.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the Retrofit service for the configured endpoint, runs the call on an io thread and
     * delivers the result on the main thread, so the callbacks can touch views and start
     * activities.
     */
    public void changeLanguageRequest() {
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .changeLanguage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CosmoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport or parsing failures are shown as an alert containing the
                        // exception text.
                        warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(CosmoResponse signUpResponse) {
                        WriteLog.e("check", signUpResponse.getMsg());
                        // Code 200 routes by role: role 2 goes to HomeActivity, and any other role
                        // goes to HomeShipperActivity. CLEAR_TASK with NEW_TASK makes the target
                        // the root of a new task, dropping existing activities, and finish also
                        // closes this screen.
                        if (signUpResponse.getCode() == 200) {
                            if(CacheUser.getUserInfo().getRole() == 2) {
                                Intent it = new Intent(getApplicationContext(), HomeActivity.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);
                                finish();
                            }
                            else {
                                Intent it = new Intent(getApplicationContext(), HomeShipperActivity.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);
                                finish();
                            }
                        } else if (signUpResponse.getCode() == 401) {
                            returnLogin();
                        } else {
                            warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                        }
                    }
                });

    }
}
