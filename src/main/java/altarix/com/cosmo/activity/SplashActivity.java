/*
 * Start screen for choosing a language, which then sends the user onward. Three language labels
 * fill a vertical list in the order Vietnamese, English, Japanese. A tap stores the matching code
 * under the LANGUAGE preference, and changeLanguage re-applies the locale and marks that row from
 * the stored value. The choose button turns posSelect back into a code, saves and applies it, then
 * opens the next screen based on CacheUser's login state, role and first-login flag.
 */
package altarix.com.cosmo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import altarix.com.cosmo.R;
import altarix.com.cosmo.adapter.LanguageSlideBanner;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.home.HomeActivity;
import altarix.com.cosmo.home.interfaces.ClickNews;
import altarix.com.cosmo.model.News;
import altarix.com.cosmo.shipper.HomeShipperActivity;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.Navigator;
import altarix.com.cosmo.utils.PrefUtils;

public class SplashActivity extends BaseActivity  {
    RecyclerView rvLanguage;
    /**
     * Fully qualified because the nested LanguageAdapter class below shadows the simple name; this
     * list adapter is the one the RecyclerView uses.
     */
    altarix.com.cosmo.adapter.LanguageAdapter languageAdapter;
    List<String> languages = new ArrayList<>();
    /**
     * Index into languages: 0 is vi, 1 is en, 2 is ja. The order of the three strings added in
     * loadControl must match these codes.
     */
    private int posSelect = 0;

    /**
     * Pager adapter that builds one LanguageSlideBanner per language label; its page count follows
     * the languages list.
     */
    public class LanguageAdapter extends FragmentPagerAdapter {

        public Fragment getItem(int position) {
            return LanguageSlideBanner.newInstance(languages.get(position));
        }

        public LanguageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return languages.size();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.splash_fragment;
    }

    /**
     * Reads the stored code, defaulting to vi, applies it as the resources locale, then maps it to
     * a row. Any other code falls to row 0; e.g. a stored fr gives locale fr but marks Vietnamese.
     */
    public void changeLanguage() {
        String idLanguage = PrefUtils.getInstance().getString("LANGUAGE", "vi");
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(idLanguage);
        res.updateConfiguration(conf, dm);
        switch (idLanguage) {
            case "vi":
                posSelect = 0;
                break;

            case "en":
                posSelect = 1;
                break;

            case "ja":
                posSelect = 2;
                break;

            default:
                posSelect = 0;
                break;
        }
        // notifyDataSetChanged makes the rows rebind with the new selection.
        languageAdapter.setPosSelect(posSelect);
        languageAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        Handler handler = new Handler();
        rvLanguage = (RecyclerView) findViewById(R.id.rvLanguage);
        languages.add(getResources().getString(R.string.vietnam));
        languages.add(getResources().getString(R.string.english));
        languages.add(getResources().getString(R.string.japan));
        languageAdapter = new altarix.com.cosmo.adapter.LanguageAdapter(this);
        rvLanguage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvLanguage.setAdapter(languageAdapter);
        languageAdapter.setData(languages);

        findViewById(R.id.btnChooseLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String idLanguage;
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // The reverse of changeLanguage's mapping. posSelect is only ever set to 0, 1 or
                // 2, so the default branch is just a fallback.
                switch (posSelect) {
                    case 0:
                        idLanguage = "vi";
                        break;

                    case 1:
                        idLanguage = "en";
                        break;

                    case 2:
                        idLanguage = "ja";
                        break;

                    default:
                        idLanguage = "vi";
                        break;
                }
                PrefUtils.getInstance().putString("LANGUAGE", idLanguage);
                conf.locale = new Locale(idLanguage);
                res.updateConfiguration(conf, dm);
                if (CacheUser.isLogin()) {
                    // Role 2 opens HomeActivity. Any other role opens UserActivity on
                    // FirstLoginFragment when getFirstLogin is 0, and HomeShipperActivity
                    // otherwise.
                    if(CacheUser.getUserInfo().getRole() == 2)
                    {
                        Navigator.getInstance().startActivity(SplashActivity.this, HomeActivity.class, null);
                    }
                    else
                    {
                        if(CacheUser.getUserInfo().getFirstLogin() == 0)
                        {
                            Intent it = new Intent(SplashActivity.this, UserActivity.class);
                            // A new, cleared task keeps back from returning here. The early return
                            // below skips the shared finish, which this branch has already called.
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Navigator.getInstance().startFragmentIntent(SplashActivity.this,  "FirstLoginFragment", it, null);
                            finish();
                            return;
                        }
                        else
                        {
                            Navigator.getInstance().startActivity(SplashActivity.this, HomeShipperActivity.class, null);
                        }


                    }
                    finish();


                }
                else
                {
                    goLoginPage();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);

        languageAdapter.setClickNews(new ClickNews() {
            @Override
            public void OnClickNews(int pos, News news) {
            }

            @Override
            public void OnClickLanguage(int pos) {
                String idLanguage;
                switch (pos) {
                    case 0:
                        idLanguage = "vi";
                        break;

                    case 1:
                        idLanguage = "en";
                        break;

                    case 2:
                        idLanguage = "ja";
                        break;

                    default:
                        idLanguage = "vi";
                        break;
                }
                PrefUtils.getInstance().putString("LANGUAGE", idLanguage);
                changeLanguage();
            }
        });
        // Applies the stored language and marks its row on first show. It must follow the adapter
        // setup because it calls setPosSelect.
        changeLanguage();
    }

    @Override
    public int getFragmentContainerViewId() {
        return 0;
    }

    private void goDashBoardPage() {
    }

    /**
     * Opens UserActivity on LoginFragment in a new, cleared task and closes the splash.
     */
    private void goLoginPage() {
         Intent it = new Intent(getApplicationContext(), UserActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Navigator.getInstance().startFragmentIntent(this, "LoginFragment", it, null);
        Navigator.getInstance().startFragmentIntent(getApplicationContext(), "LoginFragment", it, null);
        finish();
    }
}
