package altarix.com.cosmo.server;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import altarix.com.cosmo.model.Category;
import altarix.com.cosmo.model.ContactType;
import altarix.com.cosmo.model.Date;
import altarix.com.cosmo.model.DateReport;
import altarix.com.cosmo.model.DateReportData;
import altarix.com.cosmo.model.DetailItem;
import altarix.com.cosmo.model.HtmlPage;
import altarix.com.cosmo.model.LocaitonItem;
import altarix.com.cosmo.model.NewsPage;
import altarix.com.cosmo.model.NotificaitonItem;
import altarix.com.cosmo.model.NotificaitonParent;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.OrderPage;
import altarix.com.cosmo.model.OrderTime;
import altarix.com.cosmo.model.ShipperAvatarItem;
import altarix.com.cosmo.model.TradersItem;
import altarix.com.cosmo.model.TransferAvatar;
import altarix.com.cosmo.model.User;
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
import altarix.com.cosmo.model.request.ForgetPassRequest;
import altarix.com.cosmo.model.request.RemoveLocationRequest;
import altarix.com.cosmo.model.request.RemoveTradersRequest;
import altarix.com.cosmo.model.request.SignUpRequest;
import altarix.com.cosmo.model.request.UpdateLocationRequest;
import altarix.com.cosmo.model.request.UpdateStatusPaymentRequest;
import altarix.com.cosmo.model.request.UpdateStatusRequest;
import altarix.com.cosmo.model.response.CategoryResponse;
import altarix.com.cosmo.model.response.ContactTypeItem;
import altarix.com.cosmo.model.response.ContactTypeResponse;
import altarix.com.cosmo.model.response.CosmoResponse;
import altarix.com.cosmo.model.response.CreateOrderITem;
import altarix.com.cosmo.model.response.CreateOrderResponse;
import altarix.com.cosmo.model.response.DateReportResponse;
import altarix.com.cosmo.model.response.DateResponse;
import altarix.com.cosmo.model.response.DetailHistoryResponse;
import altarix.com.cosmo.model.response.EditResponse;
import altarix.com.cosmo.model.response.FeedbackResponse;
import altarix.com.cosmo.model.response.HtmlPageResponse;
import altarix.com.cosmo.model.response.LocationResponse;
import altarix.com.cosmo.model.response.NewResponse;
import altarix.com.cosmo.model.response.NotificationResponse;
import altarix.com.cosmo.model.response.OrderResponse;
import altarix.com.cosmo.model.response.ProfileResponse;
import altarix.com.cosmo.model.response.SettingResponse;
import altarix.com.cosmo.model.response.TimeResponse;
import altarix.com.cosmo.model.response.TraderResponse;
import altarix.com.cosmo.model.response.UserResponse;

import static altarix.com.cosmo.server.ApiError.require;
import static altarix.com.cosmo.server.CosmoServer.reply;

/** The endpoints of network/CosmoServices and the two multipart uploads, working on the Store. */
class Api {
    static final int PAGE_SIZE = 10;
    /** Dated tiles in /api/date before the last tile (the "other date" one). */
    static final int DATE_TILES = 6;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("uuuu-MM-dd")
            .withResolverStyle(ResolverStyle.STRICT);
    private static final String[] STATUS_TEXT = {"waiting for a shipper", "waiting for pickup", "being processed",
            "being brought back", "completed", "cancelled"};

    private final Store store;

    Api(CosmoServer server) {
        store = server.store;
        server.route("POST", "signup", true, this::signup);
        server.route("POST", "login", true, this::login);
        server.route("POST", "reset_password", true, this::resetPassword);
        server.route("POST", "change_password", false, this::changePassword);
        server.route("POST", "logout", false, this::logout);
        server.route("POST", "setting/set-language", false, this::setLanguage);
        server.route("GET", "profile", false, r -> {
            ProfileResponse res = new ProfileResponse();
            res.setData(r.user.user);
            return ok(res, "OK");
        });
        server.route("POST", "edit_profile", false, this::editProfile);
        server.route("POST", "upload_avatar", false, this::uploadAvatar);
        server.route("GET", "location", false, this::locations);
        server.route("POST", "add_location", false, this::addLocation);
        server.route("POST", "remove_location", false, this::removeLocation);
        server.route("POST", "add_trader", false, this::addTrader);
        server.route("POST", "remove_trader", false, this::removeTrader);
        server.route("GET", "trader-types", false, this::traderTypes);
        server.route("POST", "trader-address", false, this::traderAddress);
        server.route("GET", "date", false, this::dates);
        server.route("GET", "time", false, r -> {
            TimeResponse res = new TimeResponse();
            res.setData(store.slots);
            return ok(res, "OK");
        });
        server.route("GET", "category", false, r -> {
            CategoryResponse res = new CategoryResponse();
            res.setData(store.categories);
            return ok(res, "OK");
        });
        server.route("GET", "option/get-list-contact-type", false, r -> {
            ContactTypeResponse res = new ContactTypeResponse();
            res.setData(store.contactTypes);
            return ok(res, "OK");
        });
        server.route("GET", "settings", true, r -> {
            SettingResponse res = new SettingResponse();
            res.setData(store.settings);
            return ok(res, "OK");
        });
        server.route("GET", "pages/details-page", true, this::page);
        server.route("GET", "news", true, r -> {
            NewsPage page = new NewsPage();
            page.setData(page(store.news, r));
            NewResponse res = new NewResponse();
            res.setData(page);
            return ok(res, "OK");
        });
        server.route("POST", "order", false, this::createOrder);
        server.route("POST", "orders/set-contact-type", false, this::setContactType);
        server.route("GET", "history", false, this::history);
        server.route("GET", "history_shipper", false, this::historyShipper);
        server.route("GET", "history/detail", false, this::detail);
        server.route("POST", "notification/shipper_answer", false, this::shipperAnswer);
        server.route("POST", "order/update_status", false, this::updateStatus);
        server.route("POST", "orders/set-payment-status", false, this::setPaid);
        server.route("POST", "order/rating_comment", false, this::rate);
        server.route("GET", "notification/client", false, this::notifications);
        server.route("GET", "notification/shipper", false, this::notifications);
        server.route("POST", "notification/client_answer", false, this::clientAnswer);
        server.route("GET", "report", false, this::report);
        server.route("POST", "feedback", false, this::feedback);
        server.route("POST", "shipper_location", false, this::shipperLocation);
    }

    // ---- accounts ----

    private CosmoResponse signup(Req r) throws IOException {
        SignUpRequest q = r.body(SignUpRequest.class);
        require(!blank(q.getFullname()), "Please enter your full name");
        String phone = checkPhone(q.getPhone(), null, true);
        String email = checkEmail(q.getEmail(), null);
        require(!blank(q.getPassword()), "Please enter a password");
        require(q.getPassword().equals(q.getPasswordConfirm()), "The password confirmation does not match");
        User user = new User();
        user.setRole(2);
        user.setFirstLogin(1);
        user.setFullname(q.getFullname().trim());
        user.setPhone(phone);
        user.setEmail(email);
        user.setAddress(q.getAddress());
        Store.Account account = store.addAccount(user, q.getPassword());
        if (!blank(q.getAddress())) {
            store.addLocation(account, location(q.getAddress(), q.getHouseStreetNumber(), q.getBuilding(),
                    q.getBlock(), q.getUnitNumber(), q.getCompanyName(), q.getNotes(), q.getLat(), q.getLng()));
        }
        return loggedIn(account, q, "Your account has been created");
    }

    private CosmoResponse login(Req r) throws IOException {
        SignUpRequest q = r.body(SignUpRequest.class);
        Store.Account account = store.findAccount(q.getUserName());
        require(account != null && account.password.equals(q.getPassword()), "Wrong username or password");
        return loggedIn(account, q, "Welcome back, " + account.user.getFullname());
    }

    private CosmoResponse loggedIn(Store.Account account, SignUpRequest q, String msg) {
        if (!blank(q.getPushToken())) {
            account.pushToken = q.getPushToken();
        }
        if (!blank(q.getDeviceId())) {
            account.deviceId = q.getDeviceId();
        }
        store.issueToken(account);
        UserResponse res = new UserResponse();
        res.setData(account.user);
        return ok(res, msg);
    }

    private CosmoResponse resetPassword(Req r) throws IOException {
        String email = trim(r.body(ForgetPassRequest.class).getEmail());
        require(!email.isEmpty(), "Please enter your email address");
        if (store.findByEmail(email) == null) {
            throw new ApiError(404, "No account uses the email address " + email);
        }
        return ok(new CosmoResponse(), "The instructions to reset your password have been sent to " + email);
    }

    private CosmoResponse changePassword(Req r) throws IOException {
        ChangePassRequest q = r.body(ChangePassRequest.class);
        require(r.user.password.equals(q.getPassword()), "The current password is wrong");
        require(!blank(q.getNew_password()), "Please enter a new password");
        require(q.getNew_password().equals(q.getNew_password_confirmation()), "The new passwords do not match");
        r.user.password = q.getNew_password();
        r.user.user.setFirstLogin(1);
        return ok(new CosmoResponse(), "Your password has been changed");
    }

    private CosmoResponse logout(Req r) {
        store.tokens.remove(r.token);
        if (r.token != null && r.token.equals(r.user.user.getToken())) {
            r.user.user.setToken(null);
        }
        return ok(new CosmoResponse(), "You have logged out");
    }

    private CosmoResponse setLanguage(Req r) {
        if (!blank(r.language)) {
            r.user.language = r.language;
        }
        return ok(new CosmoResponse(), "The language has been changed");
    }

    private CosmoResponse editProfile(Req r) throws IOException {
        EditRequest q = r.body(EditRequest.class);
        Store.Account a = r.user;
        require(!blank(q.getFullname()), "Please enter your full name");
        String phone = checkPhone(q.getPhone(), a, true);
        String email = checkEmail(q.getEmail(), a);
        a.user.setFullname(q.getFullname().trim());
        a.user.setPhone(phone);
        a.user.setEmail(email);
        a.user.setAddress(q.getAddress());
        List<LocaitonItem> locations = a.user.getLocaitonItems();
        LocaitonItem home = locations.isEmpty() ? null : locations.get(0);
        // The client's screen sends its first address back as it shows it; only a changed one replaces it.
        if (a.isClient() && !blank(q.getAddress()) && (home == null || !q.getAddress().equals(home.getFullAddress()))) {
            LocaitonItem l = location(q.getAddress(), q.getHouseStreetNumber(), q.getBuilding(), q.getBlock(),
                    q.getUnitNumber(), q.getCompanyName(), q.getNotes(), q.getLat(), q.getLng());
            if (home == null) {
                store.addLocation(a, l);
            } else {
                l.setId(home.getId());
                l.setDefault_flag(1);
                l.setFullAddress(Store.fullAddress(l));
                locations.set(0, l);
            }
        }
        return ok(new EditResponse(), "Your profile has been updated");
    }

    private CosmoResponse uploadAvatar(Req r) {
        Multipart.Part part = r.form().file("avatar");
        require(part != null, "Please choose a picture");
        String name = store.saveUpload("avatar-" + r.user.user.getId(), part);
        r.user.user.setAvatar(r.baseUrl + "/uploads/" + name);
        return ok(new CosmoResponse(), "Your avatar has been updated");
    }

    private CosmoResponse shipperLocation(Req r) throws IOException {
        UpdateLocationRequest q = r.body(UpdateLocationRequest.class);
        try {
            Double.parseDouble(q.getLat());
            Double.parseDouble(q.getLng());
        } catch (NullPointerException | NumberFormatException e) {
            throw new ApiError(400, "Invalid position");
        }
        r.user.lat = q.getLat();
        r.user.lng = q.getLng();
        return ok(new CosmoResponse(), "Your position has been saved");
    }

    // ---- addresses and contacts ----

    private CosmoResponse locations(Req r) {
        List<LocaitonItem> list = r.user.user.getLocaitonItems();
        LocationResponse res = new LocationResponse();
        res.setData(list);
        return ok(res, "OK");
    }

    private CosmoResponse addLocation(Req r) throws IOException {
        AddAddressRequest q = r.body(AddAddressRequest.class);
        require(!blank(q.getAddress()), "Please choose an address");
        store.addLocation(r.user, location(q.getAddress(), q.getHouseStreetNumber(), q.getBuilding(), q.getBlock(),
                q.getUnitNumber(), q.getCompanyName(), q.getNotes(), q.getLat(), q.getLng()));
        return ok(new CosmoResponse(), "The address has been added");
    }

    private CosmoResponse removeLocation(Req r) throws IOException {
        int id = r.body(RemoveLocationRequest.class).getLocation_id();
        for (LocaitonItem l : r.user.user.getLocaitonItems()) {
            if (l.getId() == id) {
                require(l.getDefault_flag() != 1, "The default address can't be removed");
                r.user.user.getLocaitonItems().remove(l);
                return ok(new CosmoResponse(), "The address has been removed");
            }
        }
        throw new ApiError(404, "Address not found");
    }

    private CosmoResponse addTrader(Req r) throws IOException {
        AddTraderRequest q = r.body(AddTraderRequest.class);
        require(!blank(q.getTrader_name()), "Please enter the contact's name");
        TradersItem t = new TradersItem();
        t.setId(store.nextTraderId());
        t.setType(q.getTrader_type_id());
        t.setName(q.getTrader_name().trim());
        t.setTraderAddressName(t.getName());
        t.setTraderAddressPhone(checkPhone(q.getTrader_phone(), null, false));
        r.user.user.getTraders().add(t);
        return ok(new CosmoResponse(), "The contact has been added");
    }

    private CosmoResponse removeTrader(Req r) throws IOException {
        int id = r.body(RemoveTradersRequest.class).getTrader_id();
        for (TradersItem t : r.user.user.getTraders()) {
            if (t.getId() == id) {
                r.user.user.getTraders().remove(t);
                return ok(new CosmoResponse(), "The contact has been removed");
            }
        }
        throw new ApiError(404, "Contact not found");
    }

    /** The trader types, each with the caller's contact saved for it. */
    private CosmoResponse traderTypes(Req r) {
        List<TradersItem> list = new ArrayList<>();
        for (TradersItem type : store.traderTypes) {
            TradersItem t = new TradersItem();
            t.setId(type.getId());
            t.setType(type.getType());
            t.setName(type.getName());
            TradersItem contact = r.user.contacts.get(type.getId());
            if (contact != null) {
                t.setTraderAddressName(contact.getTraderAddressName());
                t.setTraderAddressPhone(contact.getTraderAddressPhone());
            }
            list.add(t);
        }
        TraderResponse res = new TraderResponse();
        res.setData(list);
        return ok(res, "OK");
    }

    private CosmoResponse traderAddress(Req r) throws IOException {
        CreateAddressTraderRequest q = r.body(CreateAddressTraderRequest.class);
        TradersItem type = traderType(q.getTraderTypeId());
        require(type.getType() != 2 || !blank(q.getName()), "Please enter the contact's name");
        TradersItem contact = new TradersItem();
        contact.setId(type.getId());
        contact.setType(type.getType());
        contact.setTraderAddressName(type.getType() == 2 ? q.getName().trim() : type.getName());
        contact.setTraderAddressPhone(checkPhone(q.getPhone(), null, false));
        r.user.contacts.put(type.getId(), contact);
        return ok(new CosmoResponse(), "The contact has been saved");
    }

    // ---- booking ----

    /** The next days from today, then the last tile: empty (the app opens its date picker) or the picked day. */
    private CosmoResponse dates(Req r) {
        LocalDate today = LocalDate.now();
        LocalDate picked = null;
        if (!r.q("current_date").isEmpty()) {
            picked = isoDay(r.q("current_date"));
            require(!picked.isBefore(today), "Please choose a day from today on");
        }
        List<Date> list = new ArrayList<>();
        for (int i = 0; i < DATE_TILES; i++) {
            list.add(dateTile(today.plusDays(i), r));
        }
        if (picked != null) {
            list.add(dateTile(picked, r));
        } else {
            Date other = new Date();
            other.setDate("");
            other.setDayOffWeek("...");
            other.setFullDate("");
            list.add(other);
        }
        DateResponse res = new DateResponse();
        res.setData(list);
        return ok(res, "OK");
    }

    private static Date dateTile(LocalDate day, Req r) {
        Date d = new Date();
        d.setDate(day.format(DateTimeFormatter.ofPattern("dd/MM")));
        d.setDayOffWeek(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, r.locale()));
        d.setFullDate(day.toString());
        return d;
    }

    private CosmoResponse createOrder(Req r) throws IOException {
        BookingRequest q = r.body(BookingRequest.class);
        Store.Account a = r.user;
        LocalDate day = blank(q.getOrderDate()) ? null : isoDay(q.getOrderDate());
        require(day != null, "Please choose a day");
        require(!day.isBefore(LocalDate.now()), "Please choose a day from today on");
        OrderTime slot = null;
        for (OrderTime t : store.slots) {
            slot = t.getId() == q.getOrderTimeId() ? t : slot;
        }
        require(slot != null, "Please choose a time");
        Category category = null;
        for (Category c : store.categories) {
            category = c.getId() == q.getCateId() ? c : category;
        }
        require(category != null, "Please choose a category");
        LocaitonItem place = null;
        for (LocaitonItem l : a.user.getLocaitonItems()) {
            place = l.getId() == q.getLocationId() ? l : place;
        }
        require(place != null, "Please choose one of your addresses");
        TradersItem type = traderType(q.getTraderId());
        String traderPhone = checkPhone(q.getTrader_phone(), null, false);
        String now = LocalDateTime.now().format(Store.STAMP);

        Order o = new Order();
        o.setId(store.nextOrderId());
        o.setCode(String.format("CS%06d", o.getId()));
        o.setUser_id(a.user.getId());
        o.setUser_name(a.user.getFullname());
        o.setCategory_id(category.getId());
        o.setOrder_time_id(slot.getId());
        o.setTrader_id(type.getId());
        o.setTrader_name(blank(q.getTrader_name()) ? type.getName() : q.getTrader_name());
        o.setOrder_date(day.toString());
        o.setDescription(q.getDescription());
        o.setCreated_at(now);
        o.setUpdated_at(now);
        o.setCreatedDate(now);
        o.setStatus(0);
        o.setPaymentStatus(0);
        DetailItem d = new DetailItem();
        d.setId(o.getId());
        d.setOrder_id(o.getId());
        d.setUser_fullname(a.user.getFullname());
        d.setUser_email(a.user.getEmail());
        d.setUser_phone(a.user.getPhone());
        d.setUser_address(a.user.getAddress());
        d.setLocation_address(place.getDescription());
        d.setFullAddress(place.getFullAddress());
        d.setNoteAddress(place.getNotes());
        d.setLat(place.getLat());
        d.setLng(place.getLng());
        d.setTrader_name(o.getTrader_name());
        d.setTraderPhone(traderPhone);
        d.setCategory_name(category.getName());
        d.setAmount_order(store.prices.get(category.getId()));
        d.setOrder_date(day.format(DAY));
        d.setTime_order_session(slot.getDay());
        d.setTime_order_from(slot.getFromTime());
        d.setTime_order_to(slot.getToTime());
        d.setApartment_number(q.getApartment_number());
        d.setNote(q.getDescription());
        d.setCreated_at(now);
        d.setUpdated_at(now);
        o.setDetail(d);

        Store.OrderRec rec = new Store.OrderRec(o, a);
        store.orders.add(rec);
        int offered = 0;
        for (Store.Account shipper : store.accounts) {
            if (!shipper.isClient()) {
                rec.offers.put(shipper, store.notify(shipper, o, 3, "New order " + o.getCode(),
                        place.getFullAddress() + " - " + slot.getFromTime() + "-" + slot.getToTime() + ", " + d.getOrder_date()));
                offered++;
            }
        }
        store.notify(a, o, 4, "Order " + o.getCode() + " placed",
                "Your order has been placed and offered to " + offered + " shipper(s).");
        CreateOrderITem item = new CreateOrderITem();
        item.setId(o.getId());
        item.setCode(o.getCode());
        CreateOrderResponse res = new CreateOrderResponse();
        res.setData(item);
        return ok(res, "Your order " + o.getCode() + " has been placed");
    }

    private CosmoResponse setContactType(Req r) throws IOException {
        ContactTypeRequest q = r.body(ContactTypeRequest.class);
        Store.OrderRec rec = store.orderByCode(trim(q.getOrder_code()));
        if (rec == null || rec.client != r.user) {
            throw new ApiError(404, "Order not found");
        }
        for (ContactTypeItem item : store.contactTypes) {
            if (item.getId() == q.getContact_type_id()) {
                ContactType type = new ContactType();
                type.setId(item.getId());
                type.setName(item.getName());
                rec.order.setContact_type(type);
                return ok(new CosmoResponse(), "We will contact you by " + item.getName());
            }
        }
        throw new ApiError(400, "Please choose how we contact you");
    }

    // ---- orders ----

    /** The client's orders of a tab: 1 = status 0-1, 2 = status 2-3, 3 = status 4-5; newest first. */
    private CosmoResponse history(Req r) {
        int tab = r.qInt("status", 0);
        List<Order> list = new ArrayList<>();
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            Store.OrderRec rec = store.orders.get(i);
            int s = rec.order.getStatus();
            if (rec.client == r.user && tab >= 1 && tab <= 3 && (s == 2 * tab - 2 || s == 2 * tab - 1)) {
                list.add(view(rec, r.user));
            }
        }
        return orderPage(list, r);
    }

    /** The shipper's tabs: 1 = offers not yet answered, 2 = taken orders with status 1-3, 3 = status 4-5. */
    private CosmoResponse historyShipper(Req r) {
        int tab = r.qInt("status", 0);
        List<Order> list = new ArrayList<>();
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            Store.OrderRec rec = store.orders.get(i);
            int s = rec.order.getStatus();
            NotificaitonItem offer = rec.offers.get(r.user);
            boolean show = tab == 1 ? s == 0 && offer != null && offer.getStatus() == 0
                    : rec.shipper == r.user && (tab == 2 ? s >= 1 && s <= 3 : tab == 3 && s >= 4);
            if (show) {
                list.add(view(rec, r.user));
            }
        }
        return orderPage(list, r);
    }

    private CosmoResponse detail(Req r) {
        Store.OrderRec rec = store.orderById(r.qInt("history_id", 0));
        if (rec == null || (rec.client != r.user && rec.shipper != r.user && !rec.offers.containsKey(r.user))) {
            throw new ApiError(404, "Order not found");
        }
        DetailHistoryResponse res = new DetailHistoryResponse();
        res.setOrder(view(rec, r.user));
        return ok(res, "OK");
    }

    private CosmoResponse orderPage(List<Order> list, Req r) {
        OrderPage page = new OrderPage();
        page.setData(page(list, r));
        OrderResponse res = new OrderResponse();
        res.setData(page);
        return ok(res, "OK");
    }

    /** The order as this caller sees it: its own offer, and the shipper's avatar once a shipper has it. */
    private static Order view(Store.OrderRec rec, Store.Account viewer) {
        Order o = rec.order;
        o.setNotificaitonItem(rec.offers.get(viewer));
        ShipperAvatarItem shipperAvatar = null;
        TransferAvatar transferAvatar = null;
        if (rec.shipper != null) {
            shipperAvatar = new ShipperAvatarItem();
            shipperAvatar.setAvatar(rec.shipper.user.getAvatar());
            // From status 3 on the same shipper brings the order back.
            if (o.getStatus() >= 3 && o.getStatus() != 5) {
                transferAvatar = new TransferAvatar();
                transferAvatar.setAvatar(rec.shipper.user.getAvatar());
            }
        }
        o.setShipper_avatar(shipperAvatar);
        o.setTransfer_avatar(transferAvatar);
        return o;
    }

    private CosmoResponse shipperAnswer(Req r) throws IOException {
        AnswerOrderRequest q = r.body(AnswerOrderRequest.class);
        Store.OrderRec rec = store.orderById(q.getOrderId());
        NotificaitonItem offer = rec == null ? null : rec.offers.get(r.user);
        if (offer == null || (q.getNotificationId() != 0 && q.getNotificationId() != offer.getId())) {
            throw new ApiError(404, "This order is not offered to you");
        }
        require(q.getAnswer() != 2 || !blank(q.getComment()), "Please give a reason");
        return answerOffer(rec, offer, r.user, q.getAnswer(), q.getComment());
    }

    /** A shipper takes (1) or declines (2) the order offered to him; a decline may come without a reason. */
    private CosmoResponse answerOffer(Store.OrderRec rec, NotificaitonItem offer, Store.Account shipper, int answer,
            String comment) {
        require(offer.getStatus() == 0, "You have already answered this offer");
        Order o = rec.order;
        if (answer == 1) {
            require(o.getStatus() == 0 && rec.shipper == null, "Order " + o.getCode() + " has already been taken");
            User s = shipper.user;
            rec.shipper = shipper;
            rec.acceptedAt = LocalDateTime.now();
            offer.setStatus(1);
            o.setShipper_id(String.valueOf(s.getId()));
            o.getDetail().setShipper_name(s.getFullname());
            o.getDetail().setShipper_email(s.getEmail());
            o.getDetail().setShipper_phone(s.getPhone());
            o.getDetail().setTime_to_take(rec.acceptedAt.format(Store.STAMP));
            setStatus(rec, 1);
            store.notify(rec.client, o, 1, "Shipper found for " + o.getCode(),
                    s.getFullname() + " (" + s.getPhone() + ") will pick up your order. Do you agree?");
            return ok(new CosmoResponse(), "You have taken order " + o.getCode());
        }
        require(answer == 2, "Unknown answer");
        offer.setStatus(2);
        rec.offers.remove(shipper);
        rec.denials.add(shipper.user.getFullname() + (blank(comment) ? "" : ": " + comment.trim()));
        return ok(new CosmoResponse(), "You have declined order " + o.getCode());
    }

    private CosmoResponse updateStatus(Req r) throws IOException {
        UpdateStatusRequest q = r.body(UpdateStatusRequest.class);
        Store.OrderRec rec = shippersOrder(q.getOrderCode(), r);
        require(q.getStatus() >= 1 && q.getStatus() <= 5, "Unknown status " + q.getStatus());
        require(rec.order.getStatus() < 4, "Order " + rec.order.getCode() + " is already closed");
        if (q.getStatus() == 4) {
            rec.completedAt = LocalDateTime.now();
            rec.order.getDetail().setTime_complited(rec.completedAt.format(Store.STAMP));
        }
        if (q.getStatus() >= 3) {
            rec.order.setTransfer_name(rec.shipper.user.getFullname());
            rec.order.getDetail().setTransfer_name(rec.shipper.user.getFullname());
        }
        setStatus(rec, q.getStatus());
        store.notify(rec.client, rec.order, 5, "Order " + rec.order.getCode(),
                "Your order is " + STATUS_TEXT[q.getStatus()] + ".");
        return ok(new CosmoResponse(), "Order " + rec.order.getCode() + " is now " + STATUS_TEXT[q.getStatus()]);
    }

    private CosmoResponse setPaid(Req r) throws IOException {
        Store.OrderRec rec = shippersOrder(r.body(UpdateStatusPaymentRequest.class).getOrderCode(), r);
        require(rec.order.getStatus() == 4, "Order " + rec.order.getCode() + " is not completed yet");
        require(rec.order.getPaymentStatus() == 0, "Order " + rec.order.getCode() + " is already paid");
        rec.order.setPaymentStatus(1);
        rec.order.setUpdated_at(LocalDateTime.now().format(Store.STAMP));
        store.notify(rec.client, rec.order, 5, "Order " + rec.order.getCode(), "Your payment has been received.");
        return ok(new CosmoResponse(), "Order " + rec.order.getCode() + " has been paid");
    }

    private Store.OrderRec shippersOrder(String code, Req r) {
        Store.OrderRec rec = store.orderByCode(trim(code));
        if (rec == null || rec.shipper != r.user) {
            throw new ApiError(404, "Order " + trim(code) + " is not one of yours");
        }
        return rec;
    }

    private static void setStatus(Store.OrderRec rec, int status) {
        rec.order.setStatus(status);
        rec.order.setStatusType(STATUS_TEXT[status]);
        rec.order.setUpdated_at(LocalDateTime.now().format(Store.STAMP));
        rec.order.getDetail().setUpdated_at(rec.order.getUpdated_at());
    }

    private CosmoResponse rate(Req r) throws IOException {
        FeedBackOrderRequest q = r.body(FeedBackOrderRequest.class);
        Store.OrderRec rec = store.orderByCode(trim(q.getOrder_code()));
        if (rec == null || rec.client != r.user) {
            throw new ApiError(404, "Order not found");
        }
        require(rec.order.getStatus() == 4, "Only a completed order can be rated");
        require(rec.order.getRating() == null, "This order has already been rated");
        require(q.getRating() >= 1 && q.getRating() <= 5, "Please give 1 to 5 stars");
        require(q.getRating() > 3 || !blank(q.getComment()), "Please tell us what went wrong");
        rec.order.setRating(q.getRating());
        rec.ratingComment = q.getComment();
        return ok(new CosmoResponse(), "Thank you for rating your order");
    }

    // ---- notifications ----

    private CosmoResponse notifications(Req r) {
        NotificaitonParent parent = new NotificaitonParent();
        parent.setData(page(r.user.notifications, r));
        NotificationResponse res = new NotificationResponse();
        res.setData(parent);
        return ok(res, "OK");
    }

    /**
     * The client agrees (1) or cancels (2) what a notification asks; cancelling cancels its order. A shipper answering
     * his own offer takes (1) or declines (2) that order.
     */
    private CosmoResponse clientAnswer(Req r) throws IOException {
        ClientAnswerRequest q = r.body(ClientAnswerRequest.class);
        NotificaitonItem n = null;
        for (NotificaitonItem item : r.user.notifications) {
            n = item.getId() == q.getNotification_id() ? item : n;
        }
        if (n == null) {
            throw new ApiError(404, "Notification not found");
        }
        Store.OrderRec rec = store.orderById(n.getOrderId());
        if (rec != null && rec.offers.get(r.user) == n) {
            return answerOffer(rec, n, r.user, q.getAnswer(), null);
        }
        require(n.getType() < 4 && n.getStatus() == 0, "This notification has already been answered");
        require(q.getAnswer() == 1 || q.getAnswer() == 2, "Unknown answer");
        n.setStatus(q.getAnswer());
        if (q.getAnswer() == 1 || rec == null) {
            return ok(new CosmoResponse(), "Thank you for your answer");
        }
        require(rec.order.getStatus() < 4, "Order " + rec.order.getCode() + " is already closed");
        setStatus(rec, 5);
        if (rec.shipper != null) {
            store.notify(rec.shipper, rec.order, 5, "Order " + rec.order.getCode() + " cancelled",
                    "The client has cancelled this order.");
        }
        return ok(new CosmoResponse(), "Your order " + rec.order.getCode() + " has been cancelled");
    }

    // ---- reports ----

    /**
     * The shipper's orders over a period (week = the last 7 days, month = the days of a month of this year, year =
     * its months): type 0 counts the orders taken per day or month, type 1 sums the minutes from taking to
     * completing them; avg, min and max are over those totals.
     */
    private CosmoResponse report(Req r) {
        LocalDate today = LocalDate.now();
        String by = r.q("report_by");
        int type = r.qInt("report_type", 0);
        require(type == 0 || type == 1, "Unknown report type " + type);
        List<String> keys = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (by.equals("week")) {
            for (int i = 6; i >= 0; i--) {
                keys.add(today.minusDays(i).toString());
                labels.add(today.minusDays(i).format(DateTimeFormatter.ofPattern("dd/MM")));
            }
        } else if (by.equals("month")) {
            int month = r.qInt("month", today.getMonthValue());
            require(month >= 1 && month <= 12, "Unknown month " + month);
            LocalDate first = LocalDate.of(today.getYear(), month, 1);
            for (LocalDate d = first; d.getMonthValue() == month; d = d.plusDays(1)) {
                keys.add(d.toString());
                labels.add(String.valueOf(d.getDayOfMonth()));
            }
        } else {
            require(by.equals("year"), "Please choose a week, a month or a year");
            int year = r.qInt("year", today.getYear());
            for (int m = 1; m <= 12; m++) {
                keys.add(year + "-" + m);
                labels.add(LocalDate.of(year, m, 1).getMonth().getDisplayName(TextStyle.SHORT, r.locale()));
            }
        }
        Map<String, Integer> index = new HashMap<>();
        for (int i = 0; i < keys.size(); i++) {
            index.put(keys.get(i), i);
        }
        float[] totals = new float[keys.size()];
        for (Store.OrderRec rec : store.orders) {
            LocalDateTime at = type == 0 ? rec.acceptedAt : rec.completedAt;
            if (rec.shipper != r.user || at == null) {
                continue;
            }
            LocalDate day = at.toLocalDate();
            Integer i = index.get(by.equals("year") ? day.getYear() + "-" + day.getMonthValue() : day.toString());
            if (i != null) {
                totals[i] += type == 0 ? 1 : Duration.between(rec.acceptedAt, rec.completedAt).toMinutes();
            }
        }
        DateReportData data = new DateReportData();
        List<DateReport> report = new ArrayList<>();
        float sum = 0, min = Float.MAX_VALUE, max = 0;
        for (int i = 0; i < totals.length; i++) {
            DateReport point = new DateReport();
            point.setDate(labels.get(i));
            point.setTotal(totals[i]);
            report.add(point);
            sum += totals[i];
            min = Math.min(min, totals[i]);
            max = Math.max(max, totals[i]);
        }
        data.setReport(report);
        data.setAvg(number(sum / totals.length));
        data.setMin(number(min));
        data.setMax(number(max));
        DateReportResponse res = new DateReportResponse();
        res.setData(data);
        return ok(res, "OK");
    }

    private static String number(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value);
    }

    // ---- pages and feedback ----

    private CosmoResponse page(Req r) {
        HtmlPage page = store.pages.get(r.q("type"));
        if (page == null) {
            throw new ApiError(404, "Unknown page: " + r.q("type"));
        }
        HtmlPageResponse res = new HtmlPageResponse();
        res.setData(page);
        return ok(res, "OK");
    }

    /** JSON {title, content}, or multipart with title, content and the image as img. */
    private CosmoResponse feedback(Req r) throws IOException {
        String title, content, image = null;
        if (r.isMultipart()) {
            Multipart form = r.form();
            title = form.field("title");
            content = form.field("content");
            Multipart.Part img = form.file("img");
            if (img != null && !blank(title) && !blank(content)) {
                image = store.saveUpload("feedback-" + r.user.user.getId(), img);
            }
        } else {
            FeedBackRequest q = r.body(FeedBackRequest.class);
            title = q.getTitle();
            content = q.getContent();
        }
        require(!blank(title), "Please enter a title");
        require(!blank(content), "Please enter your feedback");
        store.feedbacks.add(new Store.Feedback(r.user, title.trim(), content.trim(), image));
        return ok(new FeedbackResponse(), "Thank you for your feedback");
    }

    // ---- helpers ----

    private TradersItem traderType(int id) {
        for (TradersItem t : store.traderTypes) {
            if (t.getId() == id) {
                return t;
            }
        }
        throw new ApiError(400, "Please choose a contact");
    }

    private static LocaitonItem location(String address, String house, String building, String block, String unit,
                                         String company, String notes, String lat, String lng) {
        LocaitonItem l = new LocaitonItem();
        l.setDescription(address.trim());
        l.setHouseStreetNumber(house);
        l.setBuilding(building);
        l.setBlock(block);
        l.setUnitNumber(unit);
        l.setCompanyName(company);
        l.setNotes(notes);
        l.setLat(lat);
        l.setLng(lng);
        return l;
    }

    /**
     * A phone of 9-16 digits (a leading + allowed). An account's own phone (accountPhone) must not belong to another
     * account than owner (null for a new one); a contact's phone may be anyone's.
     */
    private String checkPhone(String phone, Store.Account owner, boolean accountPhone) {
        String p = trim(phone);
        require(!p.isEmpty(), "Please enter a phone number");
        require(p.matches("\\+?[0-9]{9,16}"), "The phone number must have 9 to 16 digits");
        Store.Account other = store.findAccount(p);
        require(!accountPhone || other == null || other == owner, "The phone number " + p + " is already registered");
        return p;
    }

    /** An optional email (null when empty), unique among accounts other than owner. */
    private String checkEmail(String email, Store.Account owner) {
        String e = trim(email);
        if (e.isEmpty()) {
            return null;
        }
        require(e.matches("[^@\\s]+@[^@\\s]+"), "The email address " + e + " is not valid");
        Store.Account other = store.findByEmail(e);
        require(other == null || other == owner, "The email address " + e + " is already registered");
        return e;
    }

    private static LocalDate isoDay(String text) {
        try {
            return LocalDate.parse(text.trim(), ISO_DAY);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "Invalid day: " + text);
        }
    }

    /** Page n (from 1; less counts as 1) of PAGE_SIZE items; past the last page an empty list. */
    private static <T> List<T> page(List<T> all, Req r) {
        int from = (Math.max(r.qInt("page", 1), 1) - 1) * PAGE_SIZE;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static <R extends CosmoResponse> R ok(R response, String msg) {
        return reply(response, 200, msg);
    }
}
