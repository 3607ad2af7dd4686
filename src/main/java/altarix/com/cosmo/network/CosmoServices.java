/*
 * Declares the app's REST API as a Retrofit interface, where each method maps one HTTP GET or POST
 * to a typed call that returns an RxJava Observable of the parsed response model. Request models
 * travel as the JSON body through @Body, and filters, ids and paging values go in as query
 * parameters. No state is held here; a Retrofit instance builds the implementation, and each call
 * sends its request only when the returned Observable is subscribed. Several paths are shared by
 * more than one method with different request or response types.
 */
package altarix.com.cosmo.network;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

import altarix.com.cosmo.model.request.AddAddressRequest;
import altarix.com.cosmo.model.request.AddTraderRequest;
import altarix.com.cosmo.model.request.AnswerOrderRequest;
import altarix.com.cosmo.model.request.BookingRequest;
import altarix.com.cosmo.model.request.ChangePassRequest;
import altarix.com.cosmo.model.request.ClientAnswerRequest;
import altarix.com.cosmo.model.request.ContactTypeRequest;
import altarix.com.cosmo.model.request.CreateAddressTraderRequest;
import altarix.com.cosmo.model.request.EditRequest;
import altarix.com.cosmo.model.request.FeedBackOrderRequest;
import altarix.com.cosmo.model.request.FeedBackRequest;
import altarix.com.cosmo.model.request.FeedBackShipperRequest;
import altarix.com.cosmo.model.request.ForgetPassRequest;
import altarix.com.cosmo.model.request.LocationRequest;
import altarix.com.cosmo.model.request.RemoveLocationRequest;
import altarix.com.cosmo.model.request.RemoveTradersRequest;
import altarix.com.cosmo.model.request.SignUpRequest;
import altarix.com.cosmo.model.request.UpdateLocationRequest;
import altarix.com.cosmo.model.request.UpdateStatusPaymentRequest;
import altarix.com.cosmo.model.request.UpdateStatusRequest;
import altarix.com.cosmo.model.response.AddressResponse;
import altarix.com.cosmo.model.response.CategoryResponse;
import altarix.com.cosmo.model.response.ContactTypeResponse;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.CreateOrderResponse;
import altarix.com.cosmo.model.response.DateReportResponse;
import altarix.com.cosmo.model.response.DateResponse;
import altarix.com.cosmo.model.response.DetailHistoryResponse;
import altarix.com.cosmo.model.response.EditResponse;
import altarix.com.cosmo.model.response.FeedbackResponse;
import altarix.com.cosmo.model.response.HtmlPageResponse;
import altarix.com.cosmo.model.response.LocationResponse;
import altarix.com.cosmo.model.response.NewResponse;
import altarix.com.cosmo.model.response.NotificationDetailResponse;
import altarix.com.cosmo.model.response.NotificationResponse;
import altarix.com.cosmo.model.response.OrderResponse;
import altarix.com.cosmo.model.response.PostLoacitonResponse;
import altarix.com.cosmo.model.response.ProfileResponse;
import altarix.com.cosmo.model.response.SettingResponse;
import altarix.com.cosmo.model.response.TimeResponse;
import altarix.com.cosmo.model.response.TraderResponse;
import altarix.com.cosmo.model.response.UserResponse;

public interface CosmoServices {
    /**
     * Joined to the front of every path below; because it starts with a slash, Retrofit resolves
     * each path from the root of the base URL's host, so "login" becomes "/api/login".
     */
    public static final String sub = "/api/";

    /**
     * Only methods carrying this annotation send the fixed JSON Content-Type header; the others
     * take their content type from the converted body.
     */
    @Headers({"Content-Type: application/json"})
    @POST(sub + "signup")
    Observable<UserResponse> signUpAccount(@Body SignUpRequest request);

    @Headers({"Content-Type: application/json"})
    @POST(sub + "login")
    Observable<UserResponse> login(@Body SignUpRequest request);

    @GET(sub + "time")
    Observable<TimeResponse> getTime();

    /**
     * getAddress and getLocation both GET "location" but parse the reply into different models,
     * AddressResponse and LocationResponse.
     */
    @GET(sub + "location")
    Observable<AddressResponse> getAddress();

    /**
     * currentDate is sent under the "current_date" key as given; Retrofit drops a query parameter
     * whose value is null.
     */
    @GET(sub + "date")
    Observable<DateResponse> getDate(@Query("current_date") String currentDate);

    @POST(sub + "orders/set-contact-type")
    Observable<CosmoResponse> postContactType(@Body ContactTypeRequest request);

    @GET(sub + "profile")
    Observable<ProfileResponse> getProfile();

    /**
     * page is sent as its decimal text, so page 2 requests "notification/client?page=2";
     * getNotificationShipper pages the shipper list the same way.
     */
    @GET(sub + "notification/client")
    Observable<NotificationResponse> getNotification(@Query("page") int page);

    @GET(sub + "category")
    Observable<CategoryResponse> getCategory();

    /**
     * Both values are query parameters, so status 1 on page 3 requests "history?status=1&page=3";
     * getHistoryShipper takes the same pair for its own path.
     */
    @GET(sub + "history")
    Observable<OrderResponse> getHistory(@Query("status") int status, @Query("page") int page);

    @GET(sub + "history_shipper")
    Observable<OrderResponse> getHistoryShipper(@Query("status") int status, @Query("page") int page);

    @GET(sub + "news")
    Observable<NewResponse> getNews(@Query("page") int page);

    @GET(sub + "notification/shipper")
    Observable<NotificationResponse> getNotificationShipper(@Query("page") int page);

    @GET(sub + "location")
    Observable<LocationResponse> getLocation();

    @GET(sub + "trader-types")
    Observable<TraderResponse> getTradersType();

    @GET(sub + "trader")
    Observable<TraderResponse> getTraders();

    @POST(sub + "remove_location")
    Observable<CosmoResponse> removeLocation(@Body RemoveLocationRequest request);

    @POST(sub + "remove_trader")
    Observable<CosmoResponse> removeTrader(@Body RemoveTradersRequest request);

    /**
     * postLocation and addAddress both POST to "add_location" with different body types;
     * postLocation parses a PostLoacitonResponse, addAddress a CosmoResponse, and only addAddress
     * sets the JSON header.
     */
    @POST(sub + "add_location")
    Observable<PostLoacitonResponse> postLocation(@Body LocationRequest request);

    @POST(sub + "add_trader")
    Observable<CosmoResponse> postTrader(@Body AddTraderRequest request);

    @Headers({"Content-Type: application/json"})
    @POST(sub + "add_location")
    Observable<CosmoResponse> addAddress(@Body AddAddressRequest request);

    @Headers({"Content-Type: application/json"})
    @POST(sub + "setting/set-language")
    Observable<CosmoResponse> changeLanguage();

    @Headers({"Content-Type: application/json"})
    @POST(sub + "reset_password")
    Observable<CosmoResponse> forgotPassword(@Body ForgetPassRequest request);

    @POST(sub + "change_password")
    Observable<CosmoResponse> changePassword(@Body ChangePassRequest request);

    @POST(sub + "edit_profile")
    Observable<EditResponse> editProfile(@Body EditRequest request);

    @Headers({"Content-Type: application/json"})
    @POST(sub + "shipper_location")
    Observable<CosmoResponse> updateLocation(@Body UpdateLocationRequest request);

    @POST(sub + "logout")
    Observable<CosmoResponse> logout();

    @POST(sub + "notification/client_answer")
    Observable<CosmoResponse> clientAnswer(@Body ClientAnswerRequest request);

    @Headers({"Content-Type: application/json"})
    @POST(sub + "notification/shipper_answer")
    Observable<CosmoResponse> updateOrder(@Body AnswerOrderRequest request);

    @Headers({"Content-Type: application/json"})
    @POST(sub + "orders/set-payment-status")
    Observable<CosmoResponse> updateStatusPayment(@Body UpdateStatusPaymentRequest request);

    @Headers({"Content-Type: application/json"})
    @POST(sub + "order")
    Observable<CreateOrderResponse> createOrder(@Body BookingRequest request);

    /**
     * Ids such as notificationId here and historyId in getHistoryDetail go in as query parameters,
     * not path segments, e.g. "notification/detail?notification_id=7".
     */
    @GET(sub + "notification/detail")
    Observable<NotificationDetailResponse> getNotificationDetail(@Query("notification_id") int notificationId);

    @Headers({"Content-Type: application/json"})
    @POST(sub + "order/update_status")
    Observable<CosmoResponse> updateStatus(@Body UpdateStatusRequest request);

    /**
     * month and year are passed as text and omitted when null, while the int reportType is always
     * sent.
     */
    @GET(sub + "report")
    Observable<DateReportResponse> getReportTime(@Query("report_by") String reportBy,
                                                 @Query("report_type") int reportType,
                                           @Query("month") String month,
                                           @Query("year") String year);

    /**
     * The argument is named currentDate but is sent under the "type" query key.
     */
    @GET(sub + "pages/details-page")
    Observable<HtmlPageResponse> getHTMLPage(@Query("type") String currentDate);

    @POST(sub + "feedback")
    Observable<CosmoResponse> postFeedBack(@Body FeedBackRequest request);

    @GET(sub + "history/detail")
    Observable<DetailHistoryResponse> getHistoryDetail(@Query("history_id") int historyId);

    @GET(sub + "settings")
    Observable<SettingResponse> getSetting();

    @Headers({"Content-Type: application/json"})
    @POST(sub + "trader-address")
    Observable<CosmoResponse> createTraderAddress(@Body CreateAddressTraderRequest request);

    /**
     * postFeedBack and postFeedBackShipper both POST to "feedback"; they differ in body type, in
     * response model (CosmoResponse vs FeedbackResponse), and in that only this one sets the JSON
     * header.
     */
    @Headers({"Content-Type: application/json"})
    @POST(sub + "feedback")
    Observable<FeedbackResponse> postFeedBackShipper(@Body FeedBackShipperRequest request);

    @GET(sub + "option/get-list-contact-type")
    Observable<ContactTypeResponse> getContactType();

    /**
     * Posts a FeedBackOrderRequest to "order/rating_comment", a separate path from the two
     * "feedback" methods.
     */
    @Headers({"Content-Type: application/json"})
    @POST(sub + "order/rating_comment")
    Observable<CosmoResponse> sendOrderFeedBack(@Body FeedBackOrderRequest request);
}
