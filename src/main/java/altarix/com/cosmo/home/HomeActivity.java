/*
 * Runs the home screen as a four-page ViewPager (order, history, account, notification) driven by
 * a row of tab buttons. A tab tap and a swipe both end up setting the same active icon, title and
 * header state. News opens in a separate screen instead of a page. The activity also takes the
 * avatar picked from the account page: it rotates it by its EXIF tag, shrinks it, writes it back
 * over the picked file, hands the path to the registered AccountFragment and starts a background
 * multipart upload. Two callbacks reach into the adapter's pages to refresh the booking address or
 * the profile.
 */
package altarix.com.cosmo.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alexbbb.uploadservice.MultipartUploadRequest;
import com.alexbbb.uploadservice.UploadNotificationConfig;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.UUID;

import altarix.com.cosmo.R;
import altarix.com.cosmo.adapter.HomeAdapter;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.home.interfaces.IBookingUpdate;
import altarix.com.cosmo.home.interfaces.OnRefresh;
import altarix.com.cosmo.home.interfaces.UpdateTraderAccout;
import altarix.com.cosmo.home.view.AccountFragment;
import altarix.com.cosmo.home.view.BookingFragment;
import altarix.com.cosmo.user.UserActivity;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.Navigator;
import altarix.com.cosmo.utils.WriteLog;
import altarix.com.cosmo.view.CosmoImageView;
import altarix.com.cosmo.view.CosmoTextView;

public class HomeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, IBookingUpdate, UpdateTraderAccout {
    private LinearLayout btnOrder, btnHistory, btnAccount, btnNotification;
    private CosmoImageView ivOrder, ivHistory, ivAccount, ivNews, ivNotification;
    private CosmoTextView txtOrder, txtHistory, txtAccount, txtNews, txtNotification;
    private HomeAdapter homeAdapter;
    private ViewPager contentView;
    /**
     * Set from outside through setAccountFragment and null until then; while null, a picked image
     * is decoded and rotated but never saved or uploaded.
     */
    private AccountFragment accountFragment;

    @Override
    public int getLayoutResource() {
        return R.layout.home_activity;
    }

    public void setAccountFragment(AccountFragment accountFragment) {
        this.accountFragment = accountFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        btnOrder = (LinearLayout) findViewById(R.id.btnOrder);
        btnHistory = (LinearLayout) findViewById(R.id.btnHistory);
        btnAccount = (LinearLayout) findViewById(R.id.btnAccount);
        btnNotification = (LinearLayout) findViewById(R.id.btnNotification);
        ivOrder = (CosmoImageView) findViewById(R.id.ivOrder);
        ivHistory = (CosmoImageView) findViewById(R.id.ivHistory);
        ivAccount = (CosmoImageView) findViewById(R.id.ivAccount);
        ivNews = (CosmoImageView) findViewById(R.id.ivNews);
        ivNotification = (CosmoImageView) findViewById(R.id.ivNotification);
        txtOrder = (CosmoTextView) findViewById(R.id.txtOrder);
        txtHistory = (CosmoTextView) findViewById(R.id.txtHistory);
        txtAccount = (CosmoTextView) findViewById(R.id.txtAccount);
        txtNews = (CosmoTextView) findViewById(R.id.txtNews);
        txtNotification = (CosmoTextView) findViewById(R.id.txtNotification);
        // The activity is passed three times, so the adapter gets its context and both update
        // callbacks (IBookingUpdate and UpdateTraderAccout) from this one object.
        homeAdapter = new HomeAdapter(getSupportFragmentManager(), this, this, this);
        contentView = (ViewPager) findViewById(R.id.contentView);
        contentView.setAdapter(homeAdapter);
        // Four pages sit at most three away from the current one, so this limit keeps every page
        // alive instead of letting the pager destroy and rebuild them on tab switches.
        contentView.setOffscreenPageLimit(4);
        btnOrder.setOnClickListener(this);
        btnHistory.setOnClickListener(this);
        btnAccount.setOnClickListener(this);
        btnNotification.setOnClickListener(this);
        ivNews.setOnClickListener(this);
        txtNews.setOnClickListener(this);
        // The listener is registered before the optional jump to page 3 below, so that jump goes
        // through onPageSelected and lights the notification icon.
        contentView.setOnPageChangeListener(this);
        setTitle(false, getResources().getString(R.string.txt_order));
        // A launching intent with extra "pos" equal to 3 opens the notification page directly; any
        // other value, or no extras, leaves the order page.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("pos", 0) == 3) {
            setTitle(false, getResources().getString(R.string.txt_notification));
            contentView.setCurrentItem(3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getFragmentContainerViewId() {
        return R.id.contentView;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // Hides any open soft keyboard before switching, since a field on the page being left
            // may still hold focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (view.getId()) {
            case R.id.ivNews:
            case R.id.txtNews:
                // News is no pager page: the list opens over the home screen in the fragment host.
                Navigator.getInstance().startFragmentIntent(this, "NewsFragment", new Intent(this, UserActivity.class), null);
                break;
            case R.id.btnOrder:
                // ViewPager calls onPageSelected only when the page really changes, so each tab
                // case sets the icons and title itself as well; that keeps them right when the
                // tapped tab is already showing.
                contentView.setCurrentItem(0);
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivOrder.setImageResource(R.drawable.ic_order_active);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_order));
                hideHeader(false);
                break;
            case R.id.btnHistory:
                contentView.setCurrentItem(1);
                ivHistory.setImageResource(R.drawable.ic_history_active);
                ivOrder.setImageResource(R.drawable.ic_order_normal);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_history));
                hideHeader(false);
                break;
            case R.id.btnAccount:
                contentView.setCurrentItem(2);
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivOrder.setImageResource(R.drawable.ic_order_normal);
                ivAccount.setImageResource(R.drawable.ic_account_active);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_account));
                // Only the account page hides the shared header; every other page shows it.
                hideHeader(true);
                break;
            case R.id.btnNotification:
                contentView.setCurrentItem(3);
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivOrder.setImageResource(R.drawable.ic_order_normal);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_active);
                setTitle(false, getResources().getString(R.string.txt_notification));
                hideHeader(false);
                break;
        }
    }

    /**
     * When true, the next onResume jumps to the history page once and then clears it.
     */
    boolean flag = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (flag) {
            contentView.setCurrentItem(1);
            setTitle(false, getResources().getString(R.string.txt_history));
            flag = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Mirrors the tab cases in onClick for swipes, so the icon, title and header match the page
     * however it was reached; positions outside 0 to 3 change nothing.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivOrder.setImageResource(R.drawable.ic_order_active);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_order));
                hideHeader(false);
                break;
            case 1:
                ivHistory.setImageResource(R.drawable.ic_history_active);
                ivOrder.setImageResource(R.drawable.ic_order_normal);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_history));
                hideHeader(false);
                break;
            case 2:
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivOrder.setImageResource(R.drawable.ic_order_normal);
                ivAccount.setImageResource(R.drawable.ic_account_active);
                ivNotification.setImageResource(R.drawable.ic_notification_normal);
                setTitle(false, getResources().getString(R.string.txt_account));
                hideHeader(true);
                break;
            case 3:
                ivHistory.setImageResource(R.drawable.ic_history_normal);
                ivOrder.setImageResource(R.drawable.ic_order_normal);
                ivAccount.setImageResource(R.drawable.ic_account_normal);
                ivNotification.setImageResource(R.drawable.ic_notification_active);
                setTitle(false, getResources().getString(R.string.txt_notification));
                hideHeader(false);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dimension resources come back in pixels, so this is the device-scaled bound used for
        // both width and height when picking the sample size.
        final int IMAGE_MAX_SIZE = (int) getResources().getDimension(R.dimen.avatar_size_uploading);
        // Only the first picked image is used.
        if (requestCode == AccountFragment.REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {

            ArrayList<Image> images = (ArrayList<Image>) ImagePicker.getImages(data);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(images.get(0).getPath());
            } catch (IOException e) {
                // The picked file cannot be read, so there is no photo to turn or upload.
                e.printStackTrace();
                return;
            }
            // Files without an orientation tag count as ORIENTATION_NORMAL, which exifToDegrees
            // turns into no rotation.
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotationInDegrees = exifToDegrees(rotation);
            Matrix matrix = new Matrix();
            if (rotation != 0f) {
                matrix.preRotate(rotationInDegrees);

            }
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Decoding with inJustDecodeBounds fills only outWidth and outHeight without
            // allocating pixels, so the real size is known before the full decode.
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(images.get(0).getPath(), bmOptions);
            int sampleSize = getBestSample(bmOptions, IMAGE_MAX_SIZE, IMAGE_MAX_SIZE);
            BitmapFactory.Options bmOptions1 = new BitmapFactory.Options();

            bmOptions1.inSampleSize = sampleSize;
            // The second decode uses the chosen power-of-two sample, so a 4000x3000 photo with a
            // sample of 16 loads as roughly 250x187.
            Bitmap bitmap1 = BitmapFactory.decodeFile(images.get(0).getPath(), bmOptions1);
            // If the matrix is identity and the region covers the whole bitmap, createBitmap
            // returns bitmap1 itself, which then must not be recycled.
            Bitmap bmCreate = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
            if (bmCreate != bitmap1) {
                bitmap1.recycle();
            }
            if (accountFragment != null) {
                // The rotated bitmap overwrites the picked file itself, and that same path is both
                // shown in the profile and uploaded.
                String s = saveImg(bmCreate, images.get(0).getPath());
                accountFragment.updateProfile(s);
                uploadPhoto(s);
            }
        }
    }

    /**
     * Only the three plain rotation tags map to angles; every other value, including the mirrored
     * orientations, gives 0.
     */
    public int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Returns the largest power-of-two divisor that keeps both halved sides at or above half the
     * requested size. Example: a 200 px request gives a target of 100; for 4000x3000 the halves
     * are 2000x1500, and the loop doubles through 2, 4, 8 and 16 until 1500/16 = 93 drops below
     * 100, so it returns 16. An image already inside the target returns 1.
     */
    public static int getBestSample(BitmapFactory.Options options,
                                    int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Aim for half of the requested size
        final int targetWidth = (int) (reqWidth * 50.0f / 100.0f);
        final int targetHeight = (int) (reqHeight * 50.0f / 100.0f);
        int inSampleSize = 1;
        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= targetHeight
                    && (halfWidth / inSampleSize) >= targetWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public String saveImg(Bitmap bitmap, String PATH) {


        // JPEG at quality 100 replaces whatever was at PATH; the returned absolute path is the
        // same whether or not the write succeeded, since any failure while writing is caught here.
        File f = new File(PATH);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
        } finally {
            try {
                // The stream stays null if opening the file failed, so only a stream that was
                // opened is closed.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * The upload service shows a notification with these texts, without a ringtone, and removes it
     * by itself once the upload succeeds.
     */
    private UploadNotificationConfig getNotificationConfig() {
        return new UploadNotificationConfig().setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.app_name))
                .setInProgressMessage(getString(R.string.uploading))
                .setRingToneEnabled(false)
                .setCompletedMessage(getString(R.string.upload_success))
                .setErrorMessage(getString(R.string.upload_error))
                .setAutoClearOnSuccess(true);
    }

    public void uploadPhoto(String profileImg) {
        String serverUrlString = AppConfig.getApiEndpoint() + "/api/upload_avatar";
        WriteLog.e("urlllll", serverUrlString);
        // A fresh random id per call, so every avatar upload is its own request.
        String uploadID = UUID.randomUUID().toString();

        try {
            // The file goes in the multipart field "avatar", with the cached user's token sent as
            // the Authorization header and up to two retries; a missing file or bad URL throws one
            // of the caught exceptions and no upload starts.
            new MultipartUploadRequest(this, uploadID, serverUrlString)
                    .addFileToUpload(profileImg, "avatar")
                    .addHeader("Authorization", CacheUser.getUserInfo().getToken())
                    .setNotificationConfig(getNotificationConfig())
                    .setCustomUserAgent(USER_AGENT)
                    .setMaxRetries(2)
                    .startUpload();
        } catch (FileNotFoundException | IllegalArgumentException | MalformedURLException exc) {

        }
    }

    private static final String USER_AGENT = "Cosmo/1.2";
    OnRefresh Refresh;

    @Override
    public void onNeedUpdate() {
        // Treats page 0 of the adapter as the BookingFragment, so the cast and the refresh depend
        // on the adapter keeping that order.
        BookingFragment fragment = (BookingFragment) homeAdapter.getItem(0);
        fragment.getAddress();
    }

    @Override
    public void OnUpdate() {
        // Page 2 is cast to AccountFragment, so this profile reload also depends on the adapter's
        // page order.
        AccountFragment fragment = (AccountFragment) homeAdapter.getItem(2);
        fragment.getProfile();
    }

    RelativeLayout rlHeader;
}
