package altarix.com.cosmo.server;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import altarix.com.cosmo.model.Category;
import altarix.com.cosmo.model.HtmlPage;
import altarix.com.cosmo.model.LocaitonItem;
import altarix.com.cosmo.model.News;
import altarix.com.cosmo.model.NotificaitonItem;
import altarix.com.cosmo.model.Order;
import altarix.com.cosmo.model.OrderTime;
import altarix.com.cosmo.model.SettingItem;
import altarix.com.cosmo.model.TradersItem;
import altarix.com.cosmo.model.User;
import altarix.com.cosmo.model.response.ContactTypeItem;

/**
 * The stand-in server's state, in memory: the seed's catalogues and accounts, plus everything the endpoints create
 * (tokens, locations, contacts, orders, notifications, feedback, uploaded files).
 */
public class Store {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    /** A user with what the server keeps beside the app's User model. */
    public static class Account {
        final User user;
        String password, pushToken, deviceId, language, lat, lng;
        /** The contact saved for each trader type (trader-address), by trader type id. */
        final Map<Integer, TradersItem> contacts = new HashMap<>();
        /** Newest first. */
        final List<NotificaitonItem> notifications = new ArrayList<>();

        Account(User user, String password) {
            this.user = user;
            this.password = password;
        }

        boolean isClient() {
            return user.getRole() == 2;
        }

        public User getUser() { return user; }
        public String getPassword() { return password; }
        public String getPushToken() { return pushToken; }
        public String getDeviceId() { return deviceId; }
        public String getLanguage() { return language; }
        public String getLat() { return lat; }
        public String getLng() { return lng; }
        public List<NotificaitonItem> getNotifications() { return notifications; }
    }

    /** An order with its client, its shipper and the offers still open to shippers. */
    public static class OrderRec {
        final Order order;
        final Account client;
        Account shipper;
        /** The offer notification of each shipper the order was offered to; a denied offer is dropped. */
        final Map<Account, NotificaitonItem> offers = new LinkedHashMap<>();
        final List<String> denials = new ArrayList<>();
        LocalDateTime acceptedAt, completedAt;
        String ratingComment;

        OrderRec(Order order, Account client) {
            this.order = order;
            this.client = client;
        }

        public Order getOrder() { return order; }
        public Account getClient() { return client; }
        public Account getShipper() { return shipper; }
        public List<String> getDenials() { return denials; }
        public String getRatingComment() { return ratingComment; }
    }

    public static class Feedback {
        final Account from;
        final String title, content, image;

        Feedback(Account from, String title, String content, String image) {
            this.from = from;
            this.title = title;
            this.content = content;
            this.image = image;
        }

        public Account getFrom() { return from; }
        public String getTitle() { return title; }
        public String getContent() { return content; }
        /** Name of the uploaded image under /uploads/, or null. */
        public String getImage() { return image; }
    }

    static class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    final List<Category> categories;
    final Map<Integer, String> prices = new HashMap<>();
    final List<OrderTime> slots;
    final List<TradersItem> traderTypes;
    final List<ContactTypeItem> contactTypes;
    final List<SettingItem> settings;
    final Map<String, HtmlPage> pages;
    final List<News> news;

    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> tokens = new HashMap<>();
    final List<OrderRec> orders = new ArrayList<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    private int nextUser = 1, nextLocation = 1, nextTrader = 1, nextOrder = 1, nextNotification = 1;

    @SuppressWarnings("unchecked")
    Store(String seedPath) throws IOException {
        Map<String, Object> seed;
        try (InputStream in = new FileInputStream(seedPath)) {
            seed = LoganSquare.parseMap(in, Object.class);
        }
        categories = models(seed.get("categories"), Category.class);
        for (Object o : (List<Object>) seed.get("categories")) {
            Map<String, Object> m = (Map<String, Object>) o;
            prices.put(((Number) m.get("id")).intValue(), String.valueOf(m.get("price")));
        }
        slots = models(seed.get("time_slots"), OrderTime.class);
        traderTypes = models(seed.get("trader_types"), TradersItem.class);
        contactTypes = models(seed.get("contact_types"), ContactTypeItem.class);
        settings = models(seed.get("settings"), SettingItem.class);
        news = models(seed.get("news"), News.class);
        pages = LoganSquare.parseMap(LoganSquare.serialize((Map<String, Object>) seed.get("pages"), Object.class),
                HtmlPage.class);
        for (Object o : (List<Object>) seed.get("accounts")) {
            Map<String, Object> m = (Map<String, Object>) o;
            User user = LoganSquare.parse(LoganSquare.serialize(m, Object.class), User.class);
            List<LocaitonItem> locations = user.getLocaitonItems();
            Account account = addAccount(user, (String) m.get("password"));
            if (locations != null) {
                for (LocaitonItem location : locations) {
                    addLocation(account, location);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> models(Object list, Class<T> type) throws IOException {
        return LoganSquare.parseList(LoganSquare.serialize((List<Object>) list, Object.class), type);
    }

    /** Adds an account; the seed's ids are kept, new accounts get the next free one. */
    Account addAccount(User user, String password) {
        if (user.getId() == 0) {
            user.setId(nextUser);
        }
        nextUser = Math.max(nextUser, user.getId() + 1);
        user.setLocaitonItems(new ArrayList<LocaitonItem>());
        user.setTraders(new ArrayList<TradersItem>());
        Account account = new Account(user, password);
        accounts.add(account);
        return account;
    }

    /** Finds an account by its phone, email or username. */
    Account findAccount(String login) {
        if (login == null || login.trim().isEmpty()) {
            return null;
        }
        String key = login.trim();
        for (Account a : accounts) {
            User u = a.user;
            if (key.equals(u.getPhone()) || key.equalsIgnoreCase(u.getEmail()) || key.equalsIgnoreCase(u.getUsername())) {
                return a;
            }
        }
        return null;
    }

    Account findByEmail(String email) {
        for (Account a : accounts) {
            if (email.equalsIgnoreCase(a.user.getEmail())) {
                return a;
            }
        }
        return null;
    }

    /** A new token for the account; its earlier tokens stay valid until logout. */
    String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        account.user.setToken(token);
        return token;
    }

    /** Stores a location; the default one (the first an account gets) is kept at the head of the list. */
    void addLocation(Account account, LocaitonItem location) {
        List<LocaitonItem> list = account.user.getLocaitonItems();
        location.setId(nextLocation++);
        location.setDefault_flag(list.isEmpty() ? 1 : 0);
        location.setFullAddress(fullAddress(location));
        list.add(location);
    }

    /** The address text shown by the app: the detail fields, then the picked place. */
    static String fullAddress(LocaitonItem l) {
        StringBuilder b = new StringBuilder();
        for (String part : new String[]{l.getHouseStreetNumber(), l.getBuilding(), l.getBlock(), l.getUnitNumber(),
                l.getDescription()}) {
            if (part != null && !part.trim().isEmpty()) {
                b.append(b.length() > 0 ? ", " : "").append(part.trim());
            }
        }
        return b.toString();
    }

    int nextTraderId() {
        return nextTrader++;
    }

    int nextOrderId() {
        return nextOrder++;
    }

    /** Adds a notification about an order to the head of the account's list. */
    NotificaitonItem notify(Account to, Order order, int type, String title, String description) {
        NotificaitonItem n = new NotificaitonItem();
        n.setId(nextNotification++);
        n.setOrderId(order.getId());
        n.setTitle(title);
        n.setDescription(description);
        n.setCreatedDate(LocalDateTime.now().format(STAMP));
        n.setType(type);
        n.setStatus(0);
        to.notifications.add(0, n);
        return n;
    }

    OrderRec orderById(int id) {
        for (OrderRec rec : orders) {
            if (rec.order.getId() == id) {
                return rec;
            }
        }
        return null;
    }

    OrderRec orderByCode(String code) {
        for (OrderRec rec : orders) {
            if (rec.order.getCode().equals(code)) {
                return rec;
            }
        }
        return null;
    }

    /** Keeps an uploaded file under a new name and returns that name. */
    String saveUpload(String prefix, Multipart.Part part) {
        String ext = ".jpg";
        if (part.filename != null && part.filename.lastIndexOf('.') > 0) {
            ext = part.filename.substring(part.filename.lastIndexOf('.')).toLowerCase();
        }
        String name = prefix + "-" + (uploads.size() + 1) + ext;
        String type = part.contentType != null ? part.contentType : ext.equals(".png") ? "image/png" : "image/jpeg";
        uploads.put(name, new Upload(type, part.data));
        return name;
    }
}
