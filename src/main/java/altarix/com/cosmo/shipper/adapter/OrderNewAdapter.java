/*
 * Shows a shipper's new orders in a RecyclerView and lets the shipper accept or deny each one.
 * Rows come from setData, which replaces the list, or addData, which appends to it. Each row shows
 * the order code, creation date and full address, and the icon is flipped for status 0. Tapping a
 * row goes to the optional OnClickOrderITem listener. Agree sends an AnswerOrderRequest with
 * answer 1, while deny first opens a DeniedDialog for a reason and then sends answer 2. Both go to
 * updateOrder, where 401 returns to login, other non-200 codes show the server message, and 200
 * shows the message and broadcasts "UPDATE_PAGE".
 */
package altarix.com.cosmo.shipper.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import altarix.com.cosmo.R;
import altarix.com.cosmo.base.BaseActivity;
import altarix.com.cosmo.base.BaseFragment;
import altarix.com.cosmo.dialog.DeniedDialog;
import altarix.com.cosmo.home.interfaces.OnClickOrderITem;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.network.CosmoServices;
import altarix.com.cosmo.network.ServiceFactory;
import altarix.com.cosmo.utils.AppConfig;
import altarix.com.cosmo.utils.WriteLog;

public class OrderNewAdapter extends RecyclerView.Adapter<OrderNewAdapter.ViewHolder> {
    /**
     * The fragment supplies the context for inflating rows, the activity that shows dialogs and
     * sends broadcasts, and the resources for alert strings.
     */
    private BaseFragment baseFragment;
    /**
     * Starts empty so getItemCount returns 0 before any data arrives; setData swaps in the
     * caller's own list object rather than a copy.
     */
    List<Order> orders = new ArrayList<>();
    /**
     * Optional; while null, tapping a row does nothing.
     */
    OnClickOrderITem onClickOrderITem;

    public OrderNewAdapter(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    //Cập nhật Data
    public void setData(List<Order> orders) {
        // The list must not be null, because getItemCount calls size on it.
        this.orders = orders;
        // A full refresh, because the new list may differ from the old one at any position.
        notifyDataSetChanged();
    }

    //Thêm Data
    public void addData(List<Order> orders) {
        // Appends in place to whatever list is held, so after setData this also changes the list
        // object that the caller passed in.
        this.orders.addAll(orders);
        // Rebinds every row, even though only the tail has changed.
        notifyDataSetChanged();
    }

    //Sự kiện khi người dùng click vào item
    public void setOnClickOrderITem(OnClickOrderITem onClickOrderITem) {
        this.onClickOrderITem = onClickOrderITem;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row its layout params while
        // leaving RecyclerView to attach it.
        View view = LayoutInflater.from(baseFragment.getContext()).inflate(R.layout.order_shipper_new_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Final so the click listeners and network callbacks below can capture the order bound at
        // this moment.
        final Order order = orders.get(position);
        // Concatenating with an empty string hands setText plain text whatever type getCode
        // returns; a null code shows as the word null.
        viewHolder.txtOrderId.setText("" + order.getCode());
        viewHolder.txtTime.setText(order.getCreatedDate());
        // getDetail must not return null here, or binding throws before any listener is set.
        viewHolder.txtAddress.setText("" + order.getDetail().getFullAddress());
        // The listener is replaced on every bind because holders are recycled; it captures this
        // bind's position and order.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickOrderITem != null) {
                    onClickOrderITem.OnClickOder(position, order.getId(), order);
                }
            }
        });

        // Reset first because holders are reused; without it, a row last bound with status 0 would
        // keep the 180 degree turn.
        viewHolder.ivNews.setRotation(0);
        if (order.getStatus() == 0) {
            viewHolder.ivNews.setRotation(180);
        }
        //Btn Không đồng ý nhận đơn -> hủy đơn
        viewHolder.btnDenied.setOnClickListener(new View.OnClickListener() {
            // view is this row's deny button; it is final so the delayed runnable and the network
            // callbacks can enable it again.
            @Override
            public void onClick(final View view) {
                // Disabled at once so repeated taps within the 100 ms delay or during the request
                // do not send a second answer; onCompleted or onError enables it again, and so
                // does cancelling the reason dialog, which sends nothing.
                view.setEnabled(false);
                //Hiển thị Dialog đồng ý hủy đơn
                new Handler().postDelayed(new Runnable() {
                    // Runs on the main thread 100 ms after the tap, because the Handler was
                    // created on the thread that handled the click.
                    @Override
                    public void run() {
                        // onAddClick receives the reason the shipper typed; no request is built
                        // until then.
                        DeniedDialog deniedDialog = new DeniedDialog(baseFragment.getActivity(), new DeniedDialog.HandlerDialog() {
                            @Override
                            public void onAddClick(String why) {
                                AnswerOrderRequest answerOrderRequest = new AnswerOrderRequest();
                                // Deny sends answer 2, agree below sends 1, and only deny carries
                                // a comment.
                                answerOrderRequest.setAnswer(2);
                                answerOrderRequest.setOrderId(order.getId());
                                answerOrderRequest.setComment(why);
                                // The order must carry a notification item, since its id is read
                                // here before the request is built.
                                answerOrderRequest.setNotificationId(order.getNotificaitonItem().getId());
                                // A fresh service is created for each answer; the call runs on the
                                // io scheduler and results come back on the main thread so views
                                // can be touched.
                                ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                        .updateOrder(answerOrderRequest)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<CosmoResponse>() {
                                            @Override
                                            public void onCompleted() {
                                                // In RxJava 1 a stream ends with either onCompleted
                                                // or onError, so exactly one of them enables the
                                                // button again.
                                                view.setEnabled(true);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // Enabled before the attachment check, so the button
                                                // recovers even if the fragment has left its
                                                // activity.
                                                view.setEnabled(true);
                                                // Activity and resources are only touched while the
                                                // fragment is attached; a detached fragment's
                                                // getResources throws IllegalStateException.
                                                if (baseFragment.getActivity() != null && baseFragment != null && baseFragment.isAdded()) {
                                                    // Clears the fragment's loading state, then shows
                                                    // the throwable's toString as the alert text.
                                                    baseFragment.setLoading(false);
                                                    ((BaseActivity) (baseFragment.getActivity())).warning(baseFragment.getResources().getString(R.string.alert), e.toString(), baseFragment.getResources().getString(R.string.ok), baseFragment.getResources().getString(R.string.no), false, false, null);
                                                }
                                            }

                                            @Override
                                            public void onNext(CosmoResponse orderResponse) {
                                                WriteLog.e("check", orderResponse.toString());
                                                if (baseFragment.getActivity() != null && baseFragment != null && baseFragment.isAdded()) {
                                                    // 200 means success; 401 sends the user back to
                                                    // login; any other code shows the server's msg text.
                                                    if (orderResponse.getCode() != 200) {
                                                        if (orderResponse.getCode() == 401) {
                                                            ((BaseActivity) (baseFragment.getActivity()))
                                                                    .returnLogin();
                                                        } else {
                                                            ((BaseActivity) (baseFragment.getActivity())).warning(baseFragment.getResources().getString(R.string.alert), orderResponse.getMsg(), baseFragment.getResources().getString(R.string.ok), baseFragment.getResources().getString(R.string.no), false, false, null);
                                                        }
                                                    } else {
                                                        ((BaseActivity) (baseFragment.getActivity())).warning(baseFragment.getResources().getString(R.string.alert), orderResponse.getMsg(), baseFragment.getResources().getString(R.string.ok), baseFragment.getResources().getString(R.string.no), false, false, null);
                                                        // The adapter does not remove the row itself; the
                                                        // "UPDATE_PAGE" broadcast lets registered receivers
                                                        // reload the list.
                                                        Intent it = new Intent();
                                                        it.setAction("UPDATE_PAGE");
                                                        baseFragment.getActivity().sendBroadcast(it);
                                                    }
                                                }
                                            }
                                        });

                            }
                        });
                        deniedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                view.setEnabled(true);
                            }
                        });
                        // Shown from inside the delayed runnable, so it appears 100 ms after the
                        // tap, on the main thread.
                        deniedDialog.show();
                    }
                }, 100);
            }
        });
        //Btn Đồng ý nhận đơn
        viewHolder.btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Agree has no confirmation step, so only onCompleted or onError enables the
                // button again.
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnswerOrderRequest answerOrderRequest = new AnswerOrderRequest();
                        // Answer 1 with no comment; the order and notification ids are read the
                        // same way as for deny.
                        answerOrderRequest.setAnswer(1);
                        answerOrderRequest.setOrderId(order.getId());
                        answerOrderRequest.setNotificationId(order.getNotificaitonItem().getId());
                        ServiceFactory.createRetrofitService(CosmoServices.class, AppConfig.getApiEndpoint())
                                .updateOrder(answerOrderRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<CosmoResponse>() {
                                    @Override
                                    public void onCompleted() {
                                        view.setEnabled(true);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Re-enabled before the attachment check, as in the deny
                                        // flow.
                                        view.setEnabled(true);
                                        if (baseFragment.getActivity() != null && baseFragment != null && baseFragment.isAdded()) {
                                            baseFragment.setLoading(false);
                                            ((BaseActivity) (baseFragment.getActivity())).warning(baseFragment.getResources().getString(R.string.alert), e.toString(), baseFragment.getResources().getString(R.string.ok), baseFragment.getResources().getString(R.string.no), false, false, null);
                                        }
                                    }

                                    @Override
                                    public void onNext(CosmoResponse orderResponse) {
                                        WriteLog.e("check", orderResponse.toString());
                                        // Same handling as deny: 401 goes to login, other non-200
                                        // codes warn, and 200 warns and then broadcasts.
                                        if (baseFragment.getActivity() != null && baseFragment != null && baseFragment.isAdded()) {
                                            if (orderResponse.getCode() != 200) {
                                                if (orderResponse.getCode() == 401) {
                                                    ((BaseActivity) (baseFragment.getActivity()))
                                                            .returnLogin();
                                                } else {
                                                    ((BaseActivity) (baseFragment.getActivity())).warning(baseFragment.getResources().getString(R.string.alert), orderResponse.getMsg(), baseFragment.getResources().getString(R.string.ok), baseFragment.getResources().getString(R.string.no), false, false, null);
                                                }
                                            } else {
                                                ((BaseActivity) (baseFragment.getActivity())).warning(baseFragment.getResources().getString(R.string.alert), orderResponse.getMsg(), baseFragment.getResources().getString(R.string.ok), baseFragment.getResources().getString(R.string.no), false, false, null);
                                                // After a successful accept, the same "UPDATE_PAGE"
                                                // broadcast asks listeners to refresh.
                                                Intent it = new Intent();
                                                it.setAction("UPDATE_PAGE");
                                                baseFragment.getActivity().sendBroadcast(it);
                                            }
                                        }
                                    }
                                });
                    }
                }, 100);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Row count follows the held list directly, including items appended by addData.
        return orders.size();
    }

    /**
     * Caches each row's views once per inflated layout; the agree and deny controls are TextViews
     * used as buttons.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtOrderId, txtAddress, txtTime, btnAgree, btnDenied;
        ImageView ivNews;

        public ViewHolder(View itemView) {
            super(itemView);
            txtOrderId = (TextView) itemView.findViewById(R.id.txtOrderId);
            txtAddress = (TextView) itemView.findViewById(R.id.txtAddress);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            btnAgree = (TextView) itemView.findViewById(R.id.btnAgree);
            btnDenied = (TextView) itemView.findViewById(R.id.btnDenied);
            // The flip icon is found under the id ivOrderNew.
            ivNews = (ImageView) itemView.findViewById(R.id.ivOrderNew);
        }
    }

}
