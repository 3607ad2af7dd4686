/*
 * Shows the result screen after an order is created and lets the user leave it in one of two ways.
 * The order arrives as a sticky EventBus CreateOrderITem. onGetData1 stores it in createOrderITem
 * once loadControl registers the activity. The back button and the go-to-detail button then pass
 * control on by posting their own sticky events. A two-column grid of contact types calls
 * postContactType with the tapped type's id and the stored order code, and getContactType fills
 * that grid from the server; both requests run on the io scheduler and deliver on the main thread.
 */
package altarix.com.cosmo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.home.interfaces.OnClickContactType;
import altarix.com.cosmo.model.request.ContactTypeRequest;
import altarix.com.cosmo.model.response.ContactTypeItem;
import altarix.com.cosmo.model.response.ContactTypeResponse;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.CreateOrderITem;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.WriteLog;

public class OrderSusscesActivity extends BaseActivity {
    RecyclerView listContact;
    ContactTypeAdapter contactTypeAdapter;
    Button btnGoto;
    ImageView ivBack;
    /**
     * Set only by onGetData1. The contact-type handler and the go-to-detail handler read its code
     * and id, so both need the sticky event to have arrived first.
     */
    CreateOrderITem createOrderITem;
    TextView txtSusscess;
    @Override
    public int getLayoutResource() {
        return R.layout.order_susscess_fragment;
    }

    @Override
    public void loadControl(Bundle savedInstanceState) {
        // Registering here, before any click handler can run, lets EventBus deliver the last
        // sticky CreateOrderITem at once, so createOrderITem is normally filled before the user
        // can tap anything. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        listContact = (RecyclerView) findViewById(R.id.listContact);
        btnGoto = (Button) findViewById(R.id.btnGoto);
        txtSusscess = (TextView) findViewById(R.id.txtSusscess);
        contactTypeAdapter = new ContactTypeAdapter(this);
        listContact.setLayoutManager(new GridLayoutManager(this, 2));
        listContact.setAdapter(contactTypeAdapter);
        listContact.setVisibility(View.VISIBLE);
        btnGoto.setVisibility(View.GONE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a sticky Boolean true, so a Boolean subscriber still receives it even if
                // it registers after this screen has finished.
                EventBus.getDefault().postSticky(true);
                finish();
            }
        });
        btnGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(OrderSusscesActivity.this,DetailOrderActivity.class));
                // This works after startActivity only because the event is sticky: a subscriber
                // that registers later, once the next screen is up, still gets the stored id.
                EventBus.getDefault().postSticky(createOrderITem.getId());
                finish();
            }
        });

        contactTypeAdapter.setOnClickOrderITem(new OnClickContactType() {
            @Override
            public void OnClickContactType(ContactTypeItem contactTypeItem) {
                // Pairs the tapped type's id with the stored order's code; e.g. type 3 gives a
                // request with contact_type_id 3 and that order's order_code.
                postContactType(contactTypeItem.getId(),createOrderITem.getCode());
            }
        });
        // These three steps leave the screen in its waiting state: grid hidden, waiting text shown
        // and go-to-detail button visible. They override the visibilities set earlier in this
        // method.
        listContact.setVisibility(View.GONE);
        txtSusscess.setText(getResources().getString(R.string.txt_susscess_wating));
        btnGoto.setVisibility(View.VISIBLE);
    }

    @Override
    public int getFragmentContainerViewId() {
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in loadControl so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }


    /**
     * Sticky delivery on the main thread writes the field on the same thread that reads it in the
     * click handlers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetData1(CreateOrderITem input) {
        createOrderITem = input;

    }
    /**
     * Fetches the contact types. Code 200 hands the list to the grid adapter, 401 sends the user
     * to login through returnLogin, any other code shows the server's msg in a warning, and a
     * transport failure shows the exception text.
     */
    public void getContactType() {
        if (OrderSusscesActivity.this == null || OrderSusscesActivity.this == null)
            return;

        CosmoServices services = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        Observable<ContactTypeResponse> api = services.getContactType();
        api.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ContactTypeResponse>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        if (OrderSusscesActivity.this == null || OrderSusscesActivity.this == null)
                            return;

                        warning(getResources().getString(R.string.alert), e.toString(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);

                    }

                    @Override
                    public void onNext(ContactTypeResponse signUpResponse) {
                        WriteLog.e("check", signUpResponse.toString());
                        if (OrderSusscesActivity.this == null || OrderSusscesActivity.this == null)
                            return;

                        if (signUpResponse.getCode() != 200) {
                            if (signUpResponse.getCode() == 401) {
                                returnLogin();
                            } else {
                                warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                            }
                        } else {
                            contactTypeAdapter.setDataSource(signUpResponse.getData());
                        }
                    }
                });
    }

    /**
     * Sends the chosen contact type for the order. Code 200 switches the screen to its waiting
     * state, 401 goes to login and other codes show the server message. The loading indicator is
     * cleared before the code is checked.
     */
    private void postContactType(int ContactID,String code) {
        ContactTypeRequest contactTypeRequest = new ContactTypeRequest();
        contactTypeRequest.setContact_type_id(ContactID);
        contactTypeRequest.setOrder_code(code);
        CosmoServices services = ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint());
        Observable<CosmoResponse> api = services.postContactType(contactTypeRequest);
        api.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CosmoResponse>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CosmoResponse signUpResponse) {
                        WriteLog.e("check", signUpResponse.getMsg());
                        if (OrderSusscesActivity.this == null || OrderSusscesActivity.this == null)
                            return;

                        setLoading(false);
                        if (signUpResponse.getCode() != 200) {
                            if (signUpResponse.getCode() == 401) {
                                returnLogin();
                            } else {
                                warning(getResources().getString(R.string.alert), signUpResponse.getMsg(), getResources().getString(R.string.ok), getResources().getString(R.string.no), false, false, null);
                            }
                        } else {
                            listContact.setVisibility(View.GONE);
                            txtSusscess.setText(getResources().getString(R.string.txt_susscess_wating));
                            btnGoto.setVisibility(View.VISIBLE);

                        }
                    }
                });
    }
}
