/*
 * Runs the booking screen: it loads dates, time slots, service categories, saved addresses and
 * trader types from the Cosmo service and lets the user pick one of each before sending an order.
 * Each load goes through ServiceFactory and CosmoServices with RxJava, working on the io scheduler
 * and delivering on the main thread. Each response follows the same rule: code 200 fills an
 * adapter, 401 sends the user back to login, and anything else shows the server message. The
 * adapter and spinner listeners write the choices into shared fields (fullDate, idTime, category,
 * address, Item, checkTrader), and createOrder reads them later to build a BookingRequest. A
 * SharedPreferences entry "keyPos" holds the last confirmed trader-type position, so a closed
 * contact dialog can restore the highlight.
 */
package altarix.com.cosmo.home.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.activity.OrderSusscesActivity;
import altarix.com.cosmo.activity.WebViewActivity;
import altarix.com.cosmo.adapter.DateAdapter;
import altarix.com.cosmo.adapter.TimeAdapter;
import altarix.com.cosmo.adapter.TraderTypeAdapter;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.dialog.AddAddressDialog;
import altarix.com.cosmo.home.interfaces.ClickTypeTrader;
import altarix.com.cosmo.home.interfaces.OnClickGetDate;
import altarix.com.cosmo.home.interfaces.OnClickOrderITem;
import altarix.com.cosmo.home.interfaces.UpdateTraderAccout;
import altarix.com.cosmo.model.Address;
import altarix.com.cosmo.model.Category;
import altarix.com.cosmo.model.Date;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.TradersItem;
import altarix.com.cosmo.model.User;
import altarix.com.cosmo.model.request.BookingRequest;
import altarix.com.cosmo.model.request.CreateAddressTraderRequest;
import altarix.com.cosmo.model.response.AddressResponse;
import altarix.com.cosmo.model.response.CategoryResponse;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.CreateOrderResponse;
import altarix.com.cosmo.model.response.DateResponse;
import altarix.com.cosmo.model.response.TimeResponse;
import altarix.com.cosmo.model.response.TraderResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.CacheUser;
import altarix.com.cosmo.utils.DateTimeUtils;
import altarix.com.cosmo.utils.Navigator;
import altarix.com.cosmo.utils.PrefUtils;
import altarix.com.cosmo.utils.WriteLog;

/**
 * Fragment hosting the booking form. It is its own click listener, and onClick handles
 * btnAddAddress and btnCreateOrder by id.
 */
public class BookingFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Four-column grid of dates from getDate. The DateAdapter's selected position is what
     * createOrder reads as the order date.
     */
    private RecyclerView listDate;
    private TimeAdapter timeAdapter;
    private TraderTypeAdapter traderAdapter;
    ImageView ivCalendar;
    /**
     * The year, month and day below are refreshed from Calendar each time a date picker opens.
     * They only seed the picker's starting day.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Last date picked in a date picker, in yyyy-MM-dd form, as passed to getDate.
     */
    String dateFormat;
    Button btnCreateOrder;
    private Spinner spnType;
    EditText edittextNumberApartMent;
    EditText edtDes;
    private ArrayAdapter<Category> cateArrayAdapter;


    private Spinner spnAddress;
    private ArrayAdapter<Address> addressArrayAdapter;


    private Spinner spnTrader;
    private ArrayAdapter<TradersItem> traderArrayAdapter;

    private RecyclerView listTime;
    private RecyclerView listTraders;



    private DateAdapter dateAdapter;
    /**
     * Written by the date adapter callback. createOrder overwrites it from the adapter's selected
     * position before validating, so that position decides the order date.
     */
    String fullDate = "";
    /**
     * Server id of the chosen time slot, not its grid position. -1 means none chosen, and
     * createOrder rejects the order in that case.
     */
    int idTime = -1;
    /**
     * Position of the trader type tapped most recently, whether or not its dialog was confirmed.
     * -1 means none. It indexes traderAdapter's data when a dialog succeeds.
     */
    int posTypeTrader = -1;
    /**
     * Id of the tapped trader type, sent as traderTypeId in CreateAddressTraderRequest.
     */
    int traderTypeId = -1;

    /**
     * Replaced by getType with the same list given to cateArrayAdapter, so a spinner index i maps
     * to categories.get(i).
     */
    List<Category> categories = new ArrayList<>();
    /**
     * Kept in step with addressArrayAdapter by getAddress, so spinner positions index this list
     * directly.
     */
    List<Address> addresses = new ArrayList<>();
    List<TradersItem> tradersItems = new ArrayList<>();


    /**
     * Starts as an empty Category. createOrder and the address touch check treat an empty
     * toString() as "nothing chosen", and that test relies on the models' toString.
     */
    Category category = new Category();
    Address address = new Address();
    /**
     * Trader sent with the order as traderId. It is replaced only when a contact choice is
     * confirmed: immediately for type 1, or after a successful dialog request.
     */
    TradersItem Item = new TradersItem();
    RadioButton radioButton;
    TextView txtLisense;
    TextView txtShowNameTrader;
    TextView txtPhone;
    User user;
    RelativeLayout rlTrader;
    /**
     * Time of the last accepted tap on the name-and-phone dialog's send button, from
     * SystemClock.elapsedRealtime, used to drop repeat taps.
     */
    private long timeLastClick = 0;
    /**
     * Becomes true once any contact choice is confirmed. createOrder refuses to send until then.
     */
    boolean checkTrader = false;
    /**
     * The private "MyPref" file. In this class it holds only "keyPos".
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Date-grid position the date popup was opened from. It is handed back to DateAdapter after
     * each date reload so the same cell stays selected.
     */
    private int posSelect = -1;
    LinearLayout linearHideKey;
    UpdateTraderAccout updateTraderAccout;

    String nameOther = "";
    String phoneOther = "";
    String phone = "";
    @Override
    protected int getLayoutResourceId() {
        return R.layout.schedule_fragment;
    }

    /**
     * Stores the caller's UpdateTraderAccout callback in a field.
     */
    public void onUpdateTrader(UpdateTraderAccout updateTraderAccout) {
        this.updateTraderAccout = updateTraderAccout;
    }

    @Override
    protected void onSetBodyView(View view, ViewGroup container, Bundle savedInstanceState) {
        listDate =  view.findViewById(R.id.listDate);
        linearHideKey = view.findViewById(R.id.linearHideKey);
        listTime = view.findViewById(R.id.listTime);
        listTraders = view.findViewById(R.id.rvTraders);
        txtShowNameTrader = view.findViewById(R.id.txtShowNameTrader);
        txtPhone = view.findViewById(R.id.txtPhone);
        ivCalendar = view.findViewById(R.id.ivCalendar);
        edittextNumberApartMent = view.findViewById(R.id.edittextNumberApartMent);
        radioButton = view.findViewById(R.id.radioButton);
        txtLisense = view.findViewById(R.id.txtLisense);
        rlTrader = view.findViewById(R.id.rlTrader);
        spnType = view.findViewById(R.id.spnType);
        spnAddress = view.findViewById(R.id.spnAddress);
        spnTrader = view.findViewById(R.id.spnTrader);
        edtDes = view.findViewById(R.id.edtDes);
        // The contact summary (name and phone) stays hidden until a contact is confirmed.
        rlTrader.setVisibility(View.GONE);
        btnCreateOrder = view.findViewById(R.id.btnCreateOrder);
        // Seeds "keyPos" with posTypeTrader, which is -1 on a fresh fragment. A close button
        // pressed before any confirmation then restores "no selection". commit() writes
        // synchronously, so the value is readable at once.
        pref = getContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putInt("keyPos", posTypeTrader);
        editor.commit();
        // Tapping the licence text outside its links counts as acceptance: it checks the radio
        // button and turns the order button on.
        txtLisense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton.setChecked(true);
                btnCreateOrder.setBackground(getResources().getDrawable(R.drawable.radius_flat_green));
                btnCreateOrder.setEnabled(true);
            }
        });
        // Sets the order button's starting state from the radio button's checked state as
        // inflated. It is off and grey unless the layout pre-checks the radio button.
        if (radioButton.isChecked() == true) {
            btnCreateOrder.setEnabled(true);
            btnCreateOrder.setBackground(getResources().getDrawable(R.drawable.radius_flat_green));
        } else {
            btnCreateOrder.setEnabled(false);
            btnCreateOrder.setBackground(getResources().getDrawable(R.drawable.bg__light1));
        }

        // Every change of the radio button's check state leaves the order button enabled and
        // green.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                btnCreateOrder.setEnabled(true);
                btnCreateOrder.setBackground(getResources().getDrawable(R.drawable.radius_flat_green));
            }
        });
        // Turns two substrings of the licence text into links. Each link opens WebViewActivity
        // with its own TYPE extra.
        SpannableStringBuilder text = new SpannableStringBuilder(getResources().getString(R.string.lisence));
        // First link: opens WebViewActivity with TYPE 2.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(),WebViewActivity.class);
                it.putExtra("TYPE",2);
                startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(getResources().getColor(R.color.flat_green));
            }
        };
        // Second link: same as the first, but with TYPE 1.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(getActivity(),WebViewActivity.class);
                it.putExtra("TYPE",1);
                startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.flat_green));
            }
        };
        // Cached signed-in user. Its full name and phone are shown when a type 1 trader is chosen.
        user = CacheUser.getUserInfo();
        String findText = getResources().getString(R.string.find_text);
        String findText2 = getResources().getString(R.string.find_text_2);
        PrefUtils.getInstance().getString("LANGUAGE", "en");
        // The span covers the first occurrence of find_text inside the licence string. For
        // example, if the phrase starts at index 11 and is 5 characters long, the span runs from
        // 11 to 16. find_text must occur in that string; otherwise indexOf returns -1 and setSpan
        // rejects the negative range.
        text.setSpan(clickableSpan,getResources().getString(R.string.lisence).indexOf(findText),getResources().getString(R.string.lisence).indexOf(findText) + findText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(clickableSpan2,getResources().getString(R.string.lisence).indexOf(findText2),getResources().getString(R.string.lisence).indexOf(findText2) + findText2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EDITABLE keeps the text as a Spannable, so the ClickableSpans stay attached.
        txtLisense.setText(text, TextView.BufferType.EDITABLE);
        // LinkMovementMethod sends taps on the spans to their onClick. Without it the links would
        // not react.
        txtLisense.setMovementMethod(LinkMovementMethod.getInstance());
        // Dates in four columns, and time slots and trader types in two columns each.
        listDate.setLayoutManager(new GridLayoutManager(getContext(), 4));
        listTime.setLayoutManager(new GridLayoutManager(getContext(), 2));
        listTraders.setLayoutManager(new GridLayoutManager(getContext(), 2));


        // ArrayAdapter shows each item's toString() in both the closed spinner and the dropdown.
        // The model classes' toString therefore decides what the user reads.
        cateArrayAdapter = new ArrayAdapter<Category>(getActivity(), R.layout.item_spn_local);
        cateArrayAdapter.setDropDownViewResource(R.layout.spn_dropdown_local);
        spnType.setAdapter(cateArrayAdapter);

        addressArrayAdapter = new ArrayAdapter<Address>(getActivity(), R.layout.item_spn_local);
        addressArrayAdapter.setDropDownViewResource(R.layout.spn_dropdown_local);
        spnAddress.setAdapter(addressArrayAdapter);

        traderArrayAdapter = new ArrayAdapter<TradersItem>(getActivity(), R.layout.item_spn_local);
        traderArrayAdapter.setDropDownViewResource(R.layout.spn_dropdown_local);
        spnTrader.setAdapter(traderArrayAdapter);

        // The three grid adapters take this fragment as their constructor argument.
        dateAdapter = new DateAdapter(this);
        timeAdapter = new TimeAdapter(this);
        traderAdapter = new TraderTypeAdapter(this);

        listDate.setAdapter(dateAdapter);
        listTime.setAdapter(timeAdapter);
        listTraders.setAdapter(traderAdapter);

        // The first load sends an empty date string. Later loads send the date chosen in a picker.
        getDate(("") + "");
        getTime();
        getType();
        getTraderType();

        view.findViewById(R.id.btnAddAddress).setOnClickListener(this);
        view.findViewById(R.id.btnAddTrader).setOnClickListener(this);
        btnCreateOrder.setOnClickListener(this);


        // Connects the date grid: tapping a date cell reports its date, and a cell that asks for a
        // picker opens one at its position.
        dateAdapter.setOnClickGetDate(new OnClickGetDate() {
            @Override
            public void OnGetDate(String date) {
                fullDate = date;
            }

            @Override
            public void OnShowDatePopup(int position) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // Set only when a date is actually chosen. Cancelling the picker
                                // leaves the previous selection position alone.
                                posSelect = position;
                                Log.d("selectDate", "Date is : " + dayOfMonth + " / " + (monthOfYear + 1) + " / " + year);
                                // DatePicker months are zero-based, so monthOfYear 0 becomes month
                                // 1 here. Day and month are not zero-padded before formatDate
                                // parses the string with the yyyy-MM-dd pattern.
                                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                dateFormat = DateTimeUtils.formatDate(date, "yyyy-MM-dd", "yyyy-MM-dd");
                                Log.d("selectDateFor", "" + date);
                                // Reloads the date grid around the picked date. When it returns,
                                // onNext reapplies posSelect.
                                getDate(dateFormat);


                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }

        });
        // Only the slot id is kept. The position and the Order argument are ignored.
        timeAdapter.setOnClickOrderITem(new OnClickOrderITem() {
            @Override
            public void OnClickOder(int position, int id, Order order) {
                idTime = id;
            }
        });
        // Index i is valid only because categories and cateArrayAdapter are filled from the same
        // response in getType.
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                category = categories.get(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        spnAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // As with categories, this relies on addresses matching addressArrayAdapter item
                // by item, which getAddress keeps true.
                address = addresses.get(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // On finger-up over the address spinner, shows an alert if no address is set yet.
        // Returning false lets the spinner still handle the touch and open normally.
        spnAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (TextUtils.isEmpty(address.toString())){
                        showDialog(getResources().getString(R.string.alert_add_address));
                    }
                }
                return false;
            }
        });

        // Same date picker as the grid popup, but it does not touch posSelect. The reload
        // therefore reselects whichever cell was recorded last.
        ivCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Log.d("selectDate", "Date is : " + dayOfMonth + " / " + (monthOfYear + 1) + " / " + year);
                                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                dateFormat = DateTimeUtils.formatDate(date, "yyyy-MM-dd", "yyyy-MM-dd");
                                Log.d("selectDateFor", "" + date);
                                getDate(dateFormat);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();

            }
        });

        // Handles a tap on a trader type. Tapping a different type than last time first clears
        // what was typed in the earlier dialogs.
        traderAdapter.setClickTypeTraders(new ClickTypeTrader() {
            @Override
            public void OnClickTypeTrader(TradersItem tradersItem, int pos) {
                if (posTypeTrader != pos) {
                    phone= "";
                    phoneOther = "";
                    nameOther = "";
                }

                traderTypeId = tradersItem.getId();
                posTypeTrader = pos;
                // Type 1 uses the logged-in user's own name and phone and counts as confirmed
                // immediately. Type 2 asks for a name and phone. Any other type asks only for a
                // phone and keeps the trader item's own name. keyPos and Item, the trader that
                // createOrder sends, are written only when a choice is confirmed.
                if (tradersItem.getType() == 1) {
                    Item = tradersItem;
                    editor.putInt("keyPos", posTypeTrader);
                    editor.commit();
                    // What these two views show is what createOrder later sends as trader_name and
                    // trader_phone.
                    txtShowNameTrader.setText(user.getFullName());
                    rlTrader.setVisibility(View.VISIBLE);
                    checkTrader = true;
                    txtPhone.setText(user.getPhone());


                } else if (tradersItem.getType() == 2) {
                    phone = "";
                    dialogFeedback(tradersItem.getTraderAddressName(), tradersItem.getTraderAddressPhone());
                } else {
                    nameOther = "";
                    phoneOther = "";
                    dialogPhone(tradersItem.getId(), tradersItem.getName(), tradersItem.getTraderAddressPhone());
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        getAddress();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public String getTagName() {
        return null;
    }

    /**
     * Loads the date cells for the given date string into dateAdapter. It does nothing if the
     * fragment is not attached, because the callbacks need getActivity() and resources.
     */
    public void getDate(String date) {

        if (getActivity() == null || this == null || !isAdded()) return;

        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getDate(date).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DateResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The stream may fail after the user has left the screen. This check stops
                        // getResources() and the BaseActivity cast from running on a detached
                        // fragment.
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(DateResponse dateResponse) {

                        WriteLog.e("check", dateResponse.toString());
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        // Non-200 codes split in two: 401 sends the user to login, and every other
                        // code shows the server's msg in a warning.
                        if (dateResponse.getCode() != 200) {
                            if (dateResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                        dateResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                            }


                        } else {
                            // Replaces the cells and then restores the selected position. The
                            // order matters if setDataSource resets the adapter's selection.
                            dateAdapter.setDataSource(dateResponse.getData());
                            dateAdapter.setiPosSelect(posSelect);
                        }


                    }
                });
    }

    /**
     * Loads the time slots into timeAdapter. The request takes no parameters, so the slots do not
     * depend on the chosen date.
     */
    public void getTime() {

        if (getActivity() == null || this == null || !isAdded()) return;
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getTime().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TimeResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(TimeResponse timeResponse) {

                        WriteLog.e("check", timeResponse.toString());
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        if (timeResponse.getCode() != 200) {
                            if (timeResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                        timeResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                            }


                        } else {
                            // Tapping a slot later reports its id through OnClickOder, and that id
                            // goes into idTime.
                            timeAdapter.setDataSource(timeResponse.getData());

                        }


                    }
                });
    }

    /**
     * Loads service categories into the type spinner and preselects the first one.
     */
    public void getType() {

        if (getActivity() == null || this == null || !isAdded()) return;
        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getCategory().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CategoryResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(CategoryResponse categoryResponse) {

                        WriteLog.e("check", categoryResponse.toString());
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        if (categoryResponse.getCode() != 200) {
                            if (categoryResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                        categoryResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                            }


                        } else {
                            // Clearing before addAll keeps repeated loads from doubling the
                            // spinner entries.
                            cateArrayAdapter.clear();
                            categories = categoryResponse.getData();
                            // Presets the first category to match the spinner's default position
                            // 0. An empty list makes get(0) throw here, so the service is expected
                            // to return at least one category.
                            category = categories.get(0);

                            cateArrayAdapter.addAll(categoryResponse.getData());
                            cateArrayAdapter.notifyDataSetChanged();
                        }


                    }
                });

    }

    /**
     * Loads the user's saved addresses into the address spinner. It is called from onResume, so it
     * runs on first display and again after every return to this screen.
     */
    public void getAddress() {

        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getAddress().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AddressResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(AddressResponse addressResponse) {

                        WriteLog.e("check", addressResponse.toString());
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        if (addressResponse.getCode() != 200) {
                            if (addressResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                        addressResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                            }


                        } else {
                            // A null data list leaves the previous addresses in place. Each
                            // successful load resets the choice to the first address (to none when
                            // the list is empty), including after returning from AddAddressDialog.
                            if (addressResponse.getData() != null) {
                                addressArrayAdapter.clear();
                                addresses = addressResponse.getData();
                                addressArrayAdapter.addAll(addressResponse.getData());
                                addressArrayAdapter.notifyDataSetChanged();
                                if (addresses.isEmpty()) {
                                    address = new Address();
                                } else {
                                    address = addresses.get(0);
                                    spnAddress.setSelection(0);
                                }
                            }


                        }


                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddAddress:
                // The add-address screen starts as an activity through Navigator. Its result is
                // picked up through the onResume reload, not through onActivityResult.
                Navigator.getInstance().startActivity(getActivity(), AddAddressDialog.class, null);
                break;
            case R.id.btnCreateOrder:
                createOrder();
                break;

        }
    }


    /**
     * Validates the form and sends the order. The checks run in a fixed order (date, time slot,
     * category, address, contact), and only the first failure is shown, in a popup.
     */
    private void createOrder() {
        boolean flag = true;

        // Reads the order date from the adapter's selected cell. -1 means no cell is selected,
        // which leaves fullDate empty and fails the first check. The data source entries are cast
        // to the Date model.
        if (dateAdapter.getiPosSelect() != -1) {
            fullDate = ((Date) dateAdapter.getDataSource().get(dateAdapter.getiPosSelect())).getFullDate();
        } else {
            fullDate = "";
        }
        if (TextUtils.isEmpty(fullDate)) {
            showDialog(getResources().getString(R.string.alert_add_date));

        } else if (idTime == -1) {
            showDialog(getResources().getString(R.string.alert_add_time));
        } else if (TextUtils.isEmpty(category.toString())) {
            showDialog(getResources().getString(R.string.alert_add_cate));
        } else if (TextUtils.isEmpty(address.toString())) {
            showDialog(getResources().getString(R.string.alert_add_address));
        }
        else if (!checkTrader) {
            showDialog(getResources().getString(R.string.choose_contact));
        } else if (flag) {
            // Turns on the loading indicator only while the fragment is attached. Both response
            // paths turn it off again.
            if (getActivity() != null && BookingFragment.this != null && isAdded()) {
                setLoading(true);
            }
            BookingRequest bookingRequest = new BookingRequest();
            bookingRequest.setCateId(category.getId());
            // The description is included only when something was typed. Apartment number works
            // the same way below.
            if (!TextUtils.isEmpty(edtDes.getText().toString())){
                bookingRequest.setDescription(edtDes.getText().toString());
            }

            bookingRequest.setLocationId(address.getId());
            // Item is the trader type confirmed last, not necessarily the one highlighted now: a
            // closed dialog leaves Item unchanged.
            bookingRequest.setTraderId(Item.getId());
            bookingRequest.setOrderDate(fullDate);
            bookingRequest.setOrderTimeId(idTime);
            // Name and phone are read back from the summary views, so they hold whatever the most
            // recent confirmation displayed.
            bookingRequest.setTrader_phone(txtPhone.getText().toString());
            bookingRequest.setTrader_name(txtShowNameTrader.getText().toString());
            if (!TextUtils.isEmpty(edittextNumberApartMent.getText().toString())){
                bookingRequest.setApartment_number(edittextNumberApartMent.getText().toString());
            }


            ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                    .createOrder(bookingRequest).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CreateOrderResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getActivity() == null || BookingFragment.this == null || !isAdded())
                                return;
                            setLoading(false);
                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                    e.toString(),
                                    getResources().getString(R.string.ok),
                                    getResources().getString(R.string.no), false, false, null);
                        }

                        @Override
                        public void onNext(CreateOrderResponse editResponse) {

                            WriteLog.e("check", editResponse.getMsg());
                            if (getActivity() == null || BookingFragment.this == null || !isAdded())
                                return;
                            setLoading(false);
                            if (editResponse.getCode() != 200) {
                                if (editResponse.getCode() == 401) {
                                    ((BaseActivity) getActivity()).returnLogin();
                                } else {
                                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                            editResponse.getMsg(),
                                            getResources().getString(R.string.ok),
                                            getResources().getString(R.string.no), false, false, null);
                                }


                            } else {
                                // On success, opens OrderSusscesActivity and posts the created
                                // order as a sticky EventBus event. Because the event is sticky, a
                                // subscriber that registers after this post still receives it.
                                // Only the description is cleared, so the other choices stay for
                                // the next order.
                                setLoading(false);
                                startActivity(new Intent(getContext(), OrderSusscesActivity.class));
                                EventBus.getDefault().postSticky(editResponse.getData());

                                edtDes.setText("");
                            }


                        }
                    });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dialog for trader type 2. It asks for a contact name and phone, prefilled from the tapped
     * trader item, and registers them with createTraderAddress before confirming the choice.
     */
    private void dialogFeedback(String name, String phone) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_booking1, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getContext()).create();
        final EditText editTextTitle = dialogView.findViewById(R.id.edtTitle);
        final EditText edtPhone = dialogView.findViewById(R.id.edtPhone);
        ImageView ivClose = dialogView.findViewById(R.id.ivClose);

        // closing restores the previously confirmed trader type selection
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = pref.getInt("keyPos", -1);

                traderAdapter.changeData(pos);
                alertDialog.dismiss();
            }
        });

        editTextTitle.setText(name);
        // Puts the cursor after the prefilled name. The null check covers items with no stored
        // name.
        if(name != null && name.length() > 0){
            editTextTitle.setSelection(name.length());
        }

        edtPhone.setText(phone);
        alertDialog.setView(dialogView);
        // A touch outside the dialog does not close it. The close button's keyPos restore is
        // therefore the way a tap-away ends the choice.
        alertDialog.setCanceledOnTouchOutside(false);
        dialogView.findViewById(R.id.btnSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a send tap that comes less than 1000 ms after the previous accepted one.
                // For example, a second tap after 400 ms is dropped. The time is recorded before
                // validation, so a tap that fails validation also starts a new window.
                if (SystemClock.elapsedRealtime() - timeLastClick < 1000) {
                    return;
                }
                timeLastClick = SystemClock.elapsedRealtime();
                boolean fag = true;
                if (TextUtils.isEmpty(editTextTitle.getText().toString())) {
                    fag = false;
                    popupAlert(getResources().getString(R.string.alert_add_name));
                } else if (TextUtils.isEmpty(edtPhone.getText().toString())) {
                    fag = false;
                    popupAlert(getResources().getString(R.string.alert_add_phone));
                } else if (edtPhone.getText().toString().length() < 9 || edtPhone.getText().toString().length() > 16) {
                    popupAlert(getResources().getString(R.string.alert_phone));
                    fag = false;
                }
                if (fag) {
                    // The request carries the typed name and phone and the type id saved when the
                    // trader type was tapped.
                    CreateAddressTraderRequest createAddressTraderRequest = new CreateAddressTraderRequest();
                    createAddressTraderRequest.setName(editTextTitle.getText().toString());
                    createAddressTraderRequest.setPhone(edtPhone.getText().toString());
                    createAddressTraderRequest.setTraderTypeId(traderTypeId);
                    ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                            .createTraderAddress(createAddressTraderRequest).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<CosmoResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (getActivity() == null || BookingFragment.this == null || !isAdded())
                                        return;
                                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                            e.toString(),
                                            getResources().getString(R.string.ok),
                                            getResources().getString(R.string.no), false, false, null);
                                }

                                @Override
                                public void onNext(CosmoResponse cosmoResponse) {
                                    if (getActivity() == null || BookingFragment.this == null || !isAdded())
                                        return;
                                    if (cosmoResponse.getCode() != 200) {
                                        if (cosmoResponse.getCode() == 401) {
                                            ((BaseActivity) getActivity()).returnLogin();
                                        } else {
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                                    cosmoResponse.getMsg(),
                                                    getResources().getString(R.string.ok),
                                                    getResources().getString(R.string.no), false, false, null);
                                        }

                                    } else {
                                        // On success, this block reloads the trader types and
                                        // saves this position as the one the close buttons
                                        // restore. It marks the contact as chosen so createOrder
                                        // accepts the order and sends this trader. It also shows
                                        // the entered name and phone, which createOrder later
                                        // sends.
                                        getTraderType();
                                        // getTraderType only starts an asynchronous reload. This
                                        // line therefore reads the list the adapter held before
                                        // that reload, at the position tapped when the dialog
                                        // opened.
                                        Item = traderAdapter.getDataSource().get(posTypeTrader);
                                        editor.putInt("keyPos", posTypeTrader);
                                        editor.commit();
                                        checkTrader = true;
                                        rlTrader.setVisibility(View.VISIBLE);
                                        txtShowNameTrader.setText(editTextTitle.getText().toString());
                                        txtPhone.setText(edtPhone.getText().toString());
                                        phoneOther = edtPhone.getText().toString();
                                        nameOther =editTextTitle.getText().toString();
                                        alertDialog.dismiss();


                                    }

                                }
                            });
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Dialog for trader types other than 1 and 2. It asks only for a phone, prefilled from the
     * item, and once the request succeeds it shows the trader item's own name beside that phone.
     */
    private void dialogPhone(int id, String name, String phone) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_booking2, null);
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getContext()).create();
        final EditText edtPhone = dialogView.findViewById(R.id.edtPhone);
        LinearLayout layout = dialogView.findViewById(R.id.linearParent);
        ImageView ivClose = dialogView.findViewById(R.id.ivClose);

        edtPhone.setText(phone);
        // Puts the cursor after the prefilled phone when there is one.
        if(phone != null && phone.length() > 0){
            edtPhone.setSelection(phone.length());
        }

        alertDialog.setView(dialogView);
        alertDialog.setCanceledOnTouchOutside(false);


        // closing restores the previously confirmed trader type selection
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = pref.getInt("keyPos", -1);
                traderAdapter.changeData(pos);
                alertDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.btnSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean fag = true;
                // Same phone checks as the name-and-phone dialog: not empty and 9 to 16 characters
                // long. This dialog has no repeat-tap delay.
                if (TextUtils.isEmpty(edtPhone.getText().toString())) {
                    fag = false;
                    popupAlert(getResources().getString(R.string.alert_add_phone));
                } else if (edtPhone.getText().toString().length() < 9 || edtPhone.getText().toString().length() > 16) {
                    popupAlert(getResources().getString(R.string.alert_phone));
                    fag = false;
                }
                if (fag) {
                    CreateAddressTraderRequest createAddressTraderRequest = new CreateAddressTraderRequest();
                    // No name goes into this request, only the phone and the trader type id.
                    createAddressTraderRequest.setPhone(edtPhone.getText().toString());
                    createAddressTraderRequest.setTraderTypeId(traderTypeId);
                    ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                            .createTraderAddress(createAddressTraderRequest).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<CosmoResponse>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (getActivity() == null || BookingFragment.this == null || !isAdded())
                                        return;
                                    ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                            e.toString(),
                                            getResources().getString(R.string.ok),
                                            getResources().getString(R.string.no), false, false, null);
                                }

                                @Override
                                public void onNext(CosmoResponse cosmoResponse) {
                                    if (getActivity() == null || BookingFragment.this == null || !isAdded())
                                        return;
                                    if (cosmoResponse.getCode() != 200) {
                                        if (cosmoResponse.getCode() == 401) {
                                            ((BaseActivity) getActivity()).returnLogin();
                                        } else {
                                            ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                                    cosmoResponse.getMsg(),
                                                    getResources().getString(R.string.ok),
                                                    getResources().getString(R.string.no), false, false, null);
                                        }


                                    } else {
                                        // Reloads the trader types, then confirms the choice from
                                        // the list the adapter already holds. It stores keyPos and
                                        // Item and sets checkTrader, as the name-and-phone dialog
                                        // does.
                                        getTraderType();
                                        Item = traderAdapter.getDataSource().get(posTypeTrader);
                                        editor.putInt("keyPos", posTypeTrader);
                                        editor.commit();
                                        // name is the trader item's own name captured when the
                                        // dialog opened, so createOrder sends it with the new
                                        // phone.
                                        txtShowNameTrader.setText(name);
                                        rlTrader.setVisibility(View.VISIBLE);
                                        checkTrader = true;
                                        txtPhone.setText(edtPhone.getText().toString());
                                        BookingFragment.this.phone = edtPhone.getText().toString();
                                        alertDialog.dismiss();
                                        // v is the send button. Its window token lets the soft
                                        // keyboard opened for the phone field be hidden after the
                                        // dialog closes.
                                        if(v!= null){
                                            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                                        }
                                    }

                                }
                            });
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Loads the trader types into traderAdapter. It runs once during setup and again after each
     * successful contact dialog.
     */
    public void getTraderType() {

        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                .getTradersType().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TraderResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                e.toString(),
                                getResources().getString(R.string.ok),
                                getResources().getString(R.string.no), false, false, null);
                    }

                    @Override
                    public void onNext(TraderResponse traderResponse) {

                        WriteLog.e("check", traderResponse.toString());
                        if (getActivity() == null || BookingFragment.this == null || !isAdded())
                            return;
                        if (traderResponse.getCode() != 200) {
                            if (traderResponse.getCode() == 401) {
                                ((BaseActivity) getActivity()).returnLogin();
                            } else {
                                ((BaseActivity) getActivity()).warning(getResources().getString(R.string.alert),
                                        traderResponse.getMsg(),
                                        getResources().getString(R.string.ok),
                                        getResources().getString(R.string.no), false, false, null);
                            }


                        } else {
                            // A null list leaves the trader types already shown in place.
                            if (traderResponse.getData() != null) {
                                traderAdapter.setDataSource(traderResponse.getData());

                            }


                        }


                    }
                });
    }

    /**
     * Small validation alert used inside the contact dialogs. The transparent window background
     * lets the dialog_success layout supply its own shape.
     */
    private void popupAlert(String content) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_success, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        TextView txtContent = dialogView.findViewById(R.id.txtContent);
        TextView txtAgree = dialogView.findViewById(R.id.txtAgree);
        txtContent.setText(content);
        alertDialog.setView(dialogView);
        // getWindow() is used here before show(). AlertDialog.create() has already built the
        // dialog and its window by this point.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Full-screen popup for form errors and hints, closed by its agree text. The last constructor
     * argument makes it focusable, so it takes input focus while shown.
     */
    private void showDialog(String text) {
        final View popUpView = getLayoutInflater().inflate(R.layout.dialog_add, null);
        PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);

        TextView textView = popUpView.findViewById(R.id.txtAgree);
        TextView txtContent = popUpView.findViewById(R.id.txtContent);
        // The text is set after showAtLocation. This works because the popup shows this same
        // inflated view, so the change appears in the open popup.
        txtContent.setText(text);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }


}
