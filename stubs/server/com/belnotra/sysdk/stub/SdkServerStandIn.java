// A plain stand-in for the game's server, which can't be had here: it answers every call of
// ApiService and AppApiService (and the URLs those hand out) from in-memory state, so the SDK's
// jobs run end to end under Robolectric tests and the host example. It is not a rebuild of the
// real server: answers are built from what the requests send, plus what a test sets up.
package com.belnotra.sysdk.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Routing: ApiService calls go to {@code /index.php?...&a=<action>} and are told apart by the
 * {@code a} parameter; AppApiService calls go to {@code /app/v1/...} (action = the path after
 * {@code /app/}); the URLs this server hands out live under {@code /web/<name>} (action =
 * {@code <name>}). {@link #requests()}, {@link #lastRequest(String)} and {@link #failNext} use
 * these action names.
 */
public class SdkServerStandIn {

    /** Success status of ApiService (BaseConverterFactory) and AppApiService (AppConverterFactory). */
    public static final int OK = 1;
    public static final int APP_OK = 200;
    /** Generic error status used for plain refusals (wrong password, bad code, ...). */
    public static final int ERR = 0;
    /** Codes the SDK screens handle (see ApiException and the pay/recharge error handlers). */
    public static final int TOKEN_OUT_DATE = 17;
    public static final int NOT_YET_OPEN = 30;
    public static final int NEED_REAL_NAME = 44;
    public static final int TRIAL_OVER = 55;
    public static final int UNDER_AGE_CANT_LOGIN = 66;
    public static final int UNDER_AGE_CANT_PAY = 77;

    private static final String PNG_1X1 =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    private static SdkServerStandIn shared;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer server;

    // ---------------------------------------------------------------- test controls (fields)
    /** Page size of every paged list (gifts, activities, open servers, pay history). */
    public int pageSize = 10;
    public String gameName = "测试游戏";
    public String userAgreement = "<p>用户协议</p>";
    public String privacyPolicy = "<p>隐私政策</p>";
    public String kfQq = "10000";
    public String kfMobile = "4000000000";
    public String kfWechat = "kf";
    public String kfWorkTime = "9:00-18:00";
    public String rebateText = "<p>返利说明</p>";
    public String vipText = "<p>VIP说明</p>";
    public String durationLimitNote = "未成年人仅可在规定时间内游戏";
    public String rechargeLimitNote = "未成年人充值受限";
    public String explainText = "1元=1平台币";
    /** Platform-coin recharge discount in tenths (9.5 = 95%); 0 means none. */
    public float rechargeDiscount = 0f;
    public int[] denominations = {6, 30, 68, 128, 328, 648};
    /** Pay types offered by user_center_pay: 10 coin, 4 WeChat, 3 WeChat QR, 2 Alipay, 1 Alipay QR. */
    public List<Integer> availablePayTypes = new ArrayList<>(List.of(10, 4, 3, 2, 1));
    /** Game discount promotion (init game_discount_off/game_discount); 0 means off. */
    public float gameDiscount = 0f;
    /** Every new account gets one sub-account, as it would on its first entry to a game; with none, the login reply has no list. */
    public boolean autoSubAccount = true;

    // ---------------------------------------------------------------- init switches
    private boolean initFails, serviceClosed, visitorMode, underAgeMode, forceRealName;
    private boolean h5PayMode = true, speedUp, toMwsy;
    private float speedUpBase = 1f, underAgeGameHours = 1f, trialHours = 1f;
    private int speedUpType = 0;
    private String[] durationLimit = {"1", "3", "20:00", "21:00"};
    private String taskId, taskTid;
    private int taskSampleSeconds;
    private boolean taskResetDaily;

    // ---------------------------------------------------------------- state
    private final List<Recorded> requests = new ArrayList<>();
    private final Map<String, Object[]> failNext = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by uid
    private final Map<String, String> smsCodes = new HashMap<>();        // mobile -> last code
    private final Map<String, String> authTokens = new HashMap<>();      // companion token -> uid
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, Object>> gifts = new ArrayList<>();
    private final Map<String, String> giftTabs = new LinkedHashMap<>(); // type -> tab name
    private final List<Map<String, Object>> activities = new ArrayList<>();
    private final List<Map<String, Object>> openServers = new ArrayList<>();
    private final List<Map<String, Object>> vouchers = new ArrayList<>();
    private final List<Map<String, Object>> cards = new ArrayList<>();
    private final List<Map<String, Object>> tasks = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> questions = new LinkedHashMap<>();
    private final List<Map<String, Object>> notices = new ArrayList<>(); // with "kind" 1/2/3
    private final Map<String, Map<String, String>> roles = new HashMap<>(); // "<uid>/<app_uid>" -> its last report_data
    private int nextUid = 10001, nextAppUid = 20001, nextId = 100, nextOrder = 1, nextTrial = 1;

    /** One received request: method, path, action and every field (query + form body). */
    public static final class Recorded {
        public final String method, path, action;
        public final Map<String, String> fields;

        Recorded(String method, String path, String action, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.action = action;
            this.fields = Collections.unmodifiableMap(fields);
        }

        @Override
        public String toString() {
            return method + " " + action + " " + fields;
        }
    }

    private static final class Account {
        String uid, username, password, mobile = "", token, nickName, setPwdToken;
        int realNameStatus = 2, age, platformMoney, integral, cancelStatus;
        long cancelAt, cardExpire, sessionStart;
        String realName, idCard, cardName;
        int playedSeconds;
        boolean taskComplete;
        final List<String[]> subs = new ArrayList<>(); // {app_uid, nick_name, token}
        final Set<String> read = new HashSet<>();       // "<type>:<id>"
        final Map<String, String> giftCodes = new HashMap<>();
        final Set<String> vouchers = new HashSet<>();   // received voucher ids
        final Set<String> usedVouchers = new HashSet<>();
    }

    private static final class Order {
        String id, uid, appUid, kind, amount, productName, payType, couponId, cardsId;
        int denomination;
        long created;
        boolean paid;
        final Map<String, String> fields = new LinkedHashMap<>();
    }

    // ================================================================ lifecycle

    public synchronized SdkServerStandIn start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String appBaseUrl() {
        return baseUrl() + "app/";
    }

    /**
     * Starts (once per class loader) a shared stand-in and points the SDK's base URLs at it through
     * the system properties RetrofitClient and AppRetrofitClient read. Call it before the SDK first
     * touches RetrofitClient; call {@link #reset()} between tests.
     */
    public static synchronized SdkServerStandIn pointSdkHere() {
        if (shared == null) shared = new SdkServerStandIn().start();
        System.setProperty("sysdk.base_url", shared.baseUrl());
        System.setProperty("sysdk.app_base_url", shared.appBaseUrl());
        return shared;
    }

    /** Forgets every account, order, request, content item and switch (fields keep their values). */
    public synchronized void reset() {
        requests.clear();
        failNext.clear();
        accounts.clear();
        smsCodes.clear();
        authTokens.clear();
        orders.clear();
        gifts.clear();
        giftTabs.clear();
        activities.clear();
        openServers.clear();
        vouchers.clear();
        cards.clear();
        tasks.clear();
        questions.clear();
        notices.clear();
        roles.clear();
        initFails = serviceClosed = visitorMode = underAgeMode = forceRealName = speedUp = toMwsy = false;
        h5PayMode = autoSubAccount = true;
        speedUpBase = underAgeGameHours = trialHours = 1f;
        speedUpType = 0;
        durationLimit = new String[]{"1", "3", "20:00", "21:00"};
        taskId = null;
    }

    // ================================================================ test controls

    public synchronized void setInitFails(boolean fails) { initFails = fails; }

    public synchronized void setServiceClosed(boolean closed) { serviceClosed = closed; }

    public synchronized void setVisitorMode(boolean on) { visitorMode = on; }

    /** Under-age mode (init under_age_model) and its play limit in hours (under_age_game_duration). */
    public synchronized void setUnderAgeMode(boolean on, float gameHours) {
        underAgeMode = on;
        underAgeGameHours = gameHours;
    }

    /** Forced real name (init name_auth_enabled). */
    public synchronized void setForceRealName(boolean on) { forceRealName = on; }

    /** H5 pay mode (init pay_mode=1, the default) or the native cashier (pay_mode=0). */
    public synchronized void setH5PayMode(boolean on) { h5PayMode = on; }

    /** Speed-up: init is_fast_forward, fast_forward_base (multiplier) and fast_forward_type. */
    public synchronized void setSpeedUp(boolean on, float base, int type) {
        speedUp = on;
        speedUpBase = base;
        speedUpType = type;
    }

    /** Companion app the SDK promotes: init jump_type 1 (com.shanling.mwgame) or 0 (com.shanling.mwzs). */
    public synchronized void setJumpToMwsy(boolean on) { toMwsy = on; }

    /** Visitor trial length in hours (init try_play_duration). */
    public synchronized void setTrialHours(float hours) { trialHours = hours; }

    /** Play-time limits (init duration_limit_pram, DurationLimit). */
    public synchronized void setDurationLimit(String weekdays, String holiday, String gameStart, String gameEnd) {
        durationLimit = new String[]{weekdays, holiday, gameStart, gameEnd};
    }

    /**
     * Activity play task handed to every user in UserInfo.activity_info; null id removes it. It is
     * complete for a user once v1/activity/send-complete-task arrives with that username.
     */
    public synchronized void setActivityTask(String id, int sampleSeconds, boolean resetDaily) {
        taskId = id;
        taskTid = id == null ? null : "t" + id;
        taskSampleSeconds = sampleSeconds;
        taskResetDaily = resetDaily;
        for (Account a : accounts.values()) a.taskComplete = false;
    }

    /** The next call of {@code action} answers this status and message (once). */
    public synchronized void failNext(String action, int status, String msg) {
        failNext.put(action, new Object[]{status, msg});
    }

    /**
     * Billing stand-in: marks an order paid. Only a test calls this; nothing the SDK sends can.
     * A platform-coin recharge then credits its coins (and savings card); a game order paid with
     * coins (payType 10) takes them; a voucher used by the order is consumed.
     */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (o.paid) return;
        o.paid = true;
        Account a = accounts.get(o.uid);
        if (a == null) return;
        if (o.kind.equals("platform")) {
            a.platformMoney += o.denomination;
            Map<String, Object> card = find(cards, o.cardsId);
            if (card != null) {
                a.cardName = (String) card.get("goods_name");
                a.platformMoney += (Integer) card.get("first_send_currency");
                long days = switch ((String) card.get("cards_type")) {
                    case "1" -> 7; case "2" -> 30; case "3" -> 90; default -> 365;
                };
                a.cardExpire = now() + days * 86400;
            }
        } else if ("10".equals(o.payType)) {
            a.platformMoney -= (int) Math.ceil(parse(o.amount));
        }
        if (o.couponId != null && !o.couponId.isEmpty() && !o.couponId.equals("0")) a.usedVouchers.add(o.couponId);
    }

    public synchronized boolean isPaid(String orderId) {
        Order o = orders.get(orderId);
        return o != null && o.paid;
    }

    /**
     * What the H5 pay page would do with the bridge's pay params: creates an unpaid game order for
     * the account {@code uid}, as sdk_pay_start does; returns its id.
     */
    public synchronized String createOrder(String uid, String appUid, String amount, String productName, String payType) {
        Account a = accounts.get(uid);
        if (a == null) throw new IllegalArgumentException("no account " + uid);
        Map<String, String> f = new LinkedHashMap<>();
        f.put("uid", uid);
        f.put("app_uid", appUid);
        f.put("amount", amount);
        f.put("productNAME", productName);
        f.put("payType", payType);
        Order o = newOrder("game", a, f);
        o.amount = amount;
        o.productName = productName;
        o.payType = payType;
        return o.id;
    }

    /** Order ids in creation order (game orders and platform-coin recharges). */
    public synchronized List<String> orderIds() { return new ArrayList<>(orders.keySet()); }

    /** Fields the order was created with. */
    public synchronized Map<String, String> order(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? null : new LinkedHashMap<>(o.fields);
    }

    public synchronized List<Recorded> requests() { return new ArrayList<>(requests); }

    /** Fields of the last request of {@code action}, or null. */
    public synchronized Map<String, String> lastRequest(String action) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).action.equals(action)) return requests.get(i).fields;
        }
        return null;
    }

    /** The last SMS code sent to {@code mobile} (what the player would read on the phone). */
    public synchronized String smsCode(String mobile) { return smsCodes.get(mobile); }

    /** Companion-app stand-in: a token it would broadcast for an authorised login of {@code username}. */
    public synchronized String issueAuthToken(String username) {
        Account a = byName(username);
        if (a == null) throw new IllegalArgumentException("no account " + username);
        String t = token();
        authTokens.put(t, a.uid);
        return t;
    }

    /** Seeds an account as register_by_user would; returns its uid. */
    public synchronized String addAccount(String username, String password) {
        return newAccount(username, password, "").uid;
    }

    /** Seeds an account with a bound mobile, as register_by_mobile would; returns its uid. */
    public synchronized String addAccount(String username, String password, String mobile) {
        return newAccount(username, password, mobile).uid;
    }

    /** Moves the account's pending cancel application {@code seconds} into the past (its 7-day window runs out sooner). */
    public synchronized void backdateCancel(String username, long seconds) { byName(username).cancelAt -= seconds; }

    public synchronized String uidOf(String username) {
        Account a = byName(username);
        return a == null ? null : a.uid;
    }

    /** Seconds the account has already played (SmallUserInfoEntity.game_duration, the trial clock). */
    public synchronized void setPlayedSeconds(String username, int seconds) { byName(username).playedSeconds = seconds; }

    /** The account as a real-name check of someone aged {@code age} left it (UserInfo.age at the next login). */
    public synchronized void setVerifiedAge(String username, int age) {
        Account a = byName(username);
        a.age = age;
        a.realNameStatus = 0;
    }

    public synchronized int platformMoney(String username) { return byName(username).platformMoney; }

    public synchronized void setPlatformMoney(String username, int coins) { byName(username).platformMoney = coins; }

    /** A gift pack under tab {@code type} ({@code tabName}) with {@code total} codes; returns its id. */
    public synchronized String addGift(int type, String tabName, String name, int total) {
        addGiftTab(type, tabName);
        return add(gifts, m("type", type, "pack_name", name, "pack_counts", total, "pack_used_counts", 0,
                "pack_logo", web("img.png"), "pack_abstract", name, "pack_method", "进入游戏兑换",
                "pack_rule", "每个账号限领一次", "pack_notice", "请在有效期内使用"));
    }

    /** A gift tab {@code type} with no gift packs in it. */
    public synchronized void addGiftTab(int type, String tabName) { giftTabs.put(String.valueOf(type), tabName); }

    /** An activity; level 0 ones (announcements) have no detail call and a dated add_time, leveled ones an epoch add_time. Returns its id. */
    public synchronized String addActivity(String title, String content, int level) {
        long t = now();
        return add(activities, m("title", title, "add_time", level == 0 ? date(t) : String.valueOf(t), "start_time", date(t), "level", level,
                "content", content, "end_time", date(t + 30 * 86400L)));
    }

    public synchronized void addOpenServer(String serverId, String serverName, long startTimeSeconds) {
        Date d = new Date(startTimeSeconds * 1000);
        openServers.add(m("server_id", serverId, "server_name", serverName, "start_time", startTimeSeconds,
                "ymd", new SimpleDateFormat("yyyy-MM-dd").format(d), "hi", new SimpleDateFormat("HH:mm").format(d)));
    }

    /** A voucher of this game worth {@code money} on orders from {@code orderMoney}; returns its id. */
    public synchronized String addVoucher(int money, float orderMoney) {
        return add(vouchers, m("money", money, "order_money", orderMoney, "type", 2, "remark", "满" + fmt(orderMoney) + "可用",
                "order_text", "满" + fmt(orderMoney) + "可用", "type_text", "代金券", "remark_text", "满" + fmt(orderMoney) + "元可用"));
    }

    /** Companion-app stand-in: the player receives voucher {@code voucherId}. */
    public synchronized void giveVoucher(String username, String voucherId) { byName(username).vouchers.add(voucherId); }

    /** A savings card (cards_type 1 week, 2 month, 3 season, 4 year); returns its id. */
    public synchronized String addSavingsCard(int cardsType, String goodsName, String price, int firstSend, int daySend) {
        return add(cards, m("goods_name", goodsName, "price", price, "description", goodsName, "first_send_currency", firstSend,
                "day_send_currency", daySend, "cards_type", String.valueOf(cardsType)));
    }

    /** A companion-app task (ids 18/19 are pay tasks); returns its id. */
    public synchronized String addTask(int id, String name, String amounts, String dailyRewardNums) {
        tasks.add(m("id", id, "task_name", name, "img_url", web("img.png"), "amounts", amounts,
                "daily_reward_nums", dailyRewardNums, "completion_status", 1, "complete_num", 0));
        return String.valueOf(id);
    }

    /** Sets a task's completion_status: 1 not done, 2 done but unclaimed, 3 claimed. */
    public synchronized void setTaskStatus(int id, int status) {
        for (Map<String, Object> t : tasks) if (t.get("id").equals(id)) t.put("completion_status", status);
    }

    public synchronized void addQuestion(String group, String question, String answer) {
        String id = String.valueOf(nextId++);
        questions.computeIfAbsent(group, g -> new ArrayList<>()).add(m("id", id, "name", question, "is_hot", "0",
                "created_at", date(now()), "content", answer, "question", question, "answer", answer));
    }

    /** A login notice: kind 1 (rebate reminder, one), 2 (system notices), 3 (marked read on the server). */
    public synchronized String addNotice(int kind, String title, String content) {
        String id = add(notices, m("title", title, "qq", kfQq, "content", content, "add_time", date(now())));
        notices.get(notices.size() - 1).put("kind", kind);
        return id;
    }

    // ================================================================ HTTP

    private void handle(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> f = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), f);
            try (InputStream in = ex.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), f);
            }
            String action = path.equals("/index.php") ? f.getOrDefault("a", "")
                    : path.startsWith("/app/") ? path.substring(5)
                    : path.startsWith("/web/") ? path.substring(5) : path;
            Object reply;
            synchronized (this) {
                requests.add(new Recorded(ex.getRequestMethod(), path, action, f));
                boolean app = path.startsWith("/app/");
                Object[] fail = failNext.remove(action);
                reply = fail != null ? resp((Integer) fail[0], (String) fail[1], null) : route(action, f, app);
            }
            if (reply instanceof byte[] bytes) {
                out = bytes;
                type = "image/png";
            } else if (reply instanceof String html) {
                out = html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            out = gson.toJson(resp(ERR, "stand-in error: " + e, null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String action, Map<String, String> f, boolean app) {
        Account a = accounts.get(f.getOrDefault("uid", ""));
        switch (action) {
            // ------------------------------------------------ common
            case "do_init":
                return initFails ? resp(ERR, "初始化失败", null) : ok(initData(f));
            case "user_agreement":
                return ok(userAgreement);
            case "privacy_agreement":
                return ok(privacyPolicy);
            case "map":
                return ok(m("H5_MOBILE_PAY", web("h5pay?v=0"), "REPORT_DATA", web("report_data"),
                        "H5_MOBILE_PAY1", web("h5pay?v=1"), "H5_MOBILE_PAY2", web("h5pay?v=2"), "PAY_QUERY", web("pay_query")));

            // ------------------------------------------------ login / register / sms
            case "send_message": {
                String mobile = f.getOrDefault("mobile", "");
                String smsType = f.getOrDefault("type", "");
                Account owner = byMobile(mobile);
                if (smsType.equals("1") && owner != null) return resp(ERR, "该手机号已注册", null);
                if (smsType.equals("4") && owner == null) return resp(ERR, "该手机号未注册", null);
                if (smsType.equals("2") && owner != null) return resp(ERR, "该手机号已绑定其他账号", null);
                if (smsType.equals("3") && owner == null) return resp(ERR, "该手机号未绑定", null);
                // No text message is sent. The code comes from the hash of the mobile number plus
                // a counter and is kept only in smsCodes, where codeOk and smsCode() read it. A
                // live SMS verification service would deliver the code to the phone instead.
                String code = String.format("%06d", Math.floorMod((mobile + nextId++).hashCode(), 1000000));
                smsCodes.put(mobile, code);
                return ok(null);
            }
            case "register_by_trial": {
                String username;
                do {
                    username = "sy" + String.format("%06d", nextTrial++);
                } while (byName(username) != null);
                return ok(login(newAccount(username, f.get("password"), "")));
            }
            case "register_by_user": {
                String username = f.getOrDefault("username", "");
                if (username.isEmpty() || byName(username) != null) return resp(ERR, "用户名已存在", null);
                return ok(login(newAccount(username, f.get("password"), "")));
            }
            case "register_by_mobile": {
                String mobile = f.getOrDefault("mobile", "");
                if (byMobile(mobile) != null || byName(mobile) != null) return resp(ERR, "该手机号已注册", null);
                if (!codeOk(f)) return resp(ERR, "验证码错误", null);
                return ok(login(newAccount(mobile, f.get("password"), mobile)));
            }
            case "code_login": {
                if (!codeOk(f)) return resp(ERR, "验证码错误", null);
                String mobile = f.get("mobile");
                Account acc = byMobile(mobile);
                if (acc == null) acc = newAccount(mobile, null, mobile);
                return ok(login(acc));
            }
            case "user_login": {
                Account acc = byName(f.getOrDefault("username", ""));
                if (acc == null) acc = byMobile(f.getOrDefault("username", ""));
                if (acc == null) return resp(ERR, "账号不存在", null);
                if (acc.password == null || !acc.password.equals(f.get("password"))) return resp(ERR, "密码错误", null);
                return ok(login(acc));
            }
            case "zs_login_verify": {
                String uid = authTokens.get(f.getOrDefault("token", ""));
                if (uid == null || !uid.equals(f.get("uid"))) return resp(TOKEN_OUT_DATE, "登录已失效，请重新登录", null);
                return ok(login(accounts.get(uid)));
            }
            case "modify_password_msg": {
                Account acc = byMobile(f.getOrDefault("mobile", ""));
                if (acc == null) return resp(ERR, "该手机号未注册", null);
                if (!codeOk(f)) return resp(ERR, "验证码错误", null);
                acc.password = f.get("password");
                return ok(null);
            }
            case "forget_password": {
                Account acc = accounts.get(f.getOrDefault("id", ""));
                if (acc == null || acc.setPwdToken == null || !acc.setPwdToken.equals(f.get("token")))
                    return resp(ERR, "设置失败", null);
                acc.password = f.get("password");
                acc.setPwdToken = null;
                return ok(null);
            }
            case "modify_password": {
                Account acc = accounts.get(f.getOrDefault("id", ""));
                if (acc == null) return resp(ERR, "用户不存在", null);
                if (acc.password == null || !acc.password.equals(f.get("password"))) return resp(ERR, "原密码错误", null);
                acc.password = f.get("newpassword");
                return ok(null);
            }

            // ------------------------------------------------ safety centre
            case "id_auth": {
                if (a == null) return resp(ERR, "用户不存在", null);
                String card = f.getOrDefault("id_card", "");
                String name = f.getOrDefault("real_name", "");
                // This is a format check only. Any 18 characters (17 digits, then a digit or X)
                // pass, the final check digit of the ID number is never verified, and nothing is
                // matched against an identity register as a real-name check does. An impossible
                // birth date in the digits makes LocalDate.of throw, and handle turns that into an
                // ERR reply.
                if (name.isEmpty() || !card.matches("\\d{17}[\\dXx]")) return resp(ERR, "身份证号码格式不正确", null);
                a.realName = name;
                a.idCard = card;
                a.realNameStatus = 0;
                LocalDate birth = LocalDate.of(Integer.parseInt(card.substring(6, 10)),
                        Integer.parseInt(card.substring(10, 12)), Integer.parseInt(card.substring(12, 14)));
                a.age = java.time.Period.between(birth, LocalDate.now()).getYears();
                return ok(a.realNameStatus);
            }
            case "bind_mobile": {
                if (a == null) return resp(ERR, "用户不存在", null);
                String mobile = f.getOrDefault("mobile", "");
                Account owner = byMobile(mobile);
                if (owner != null && owner != a) return resp(ERR, "该手机号已绑定其他账号", null);
                if (!codeOk(f)) return resp(ERR, "验证码错误", null);
                a.mobile = mobile;
                return ok(null);
            }
            case "unbind_mobile": {
                if (a == null) return resp(ERR, "用户不存在", null);
                if (!a.mobile.equals(f.get("mobile"))) return resp(ERR, "手机号与绑定的不一致", null);
                if (!codeOk(f)) return resp(ERR, "验证码错误", null);
                a.mobile = "";
                return ok(null);
            }

            // ------------------------------------------------ game centre
            case "customer_service":
                return ok(m("qq", kfQq, "mobile", kfMobile, "wechat", kfWechat, "work_time", kfWorkTime));
            case "report_data":
                roles.put(f.get("userID") + "/" + f.get("app_uid"), f);
                return ok(null);
            case "get_role_info":
            case "role_info": {
                Map<String, String> role = roles.getOrDefault(f.get("uid") + "/" + f.get("app_uid"), Map.of());
                String sub = a == null ? "" : a.subs.stream().filter(s -> s[0].equals(f.get("app_uid")))
                        .map(s -> s[1]).findFirst().orElse(a.username);
                return ok(m("id", f.getOrDefault("app_uid", ""), "server_name", role.getOrDefault("serverName", ""),
                        "role_id", role.getOrDefault("roleID", ""), "role_name", role.getOrDefault("roleName", ""),
                        "username", sub, "game_name", gameName));
            }
            case "add_appuid": {
                if (a == null) return resp(ERR, "用户不存在", null);
                if (a.subs.size() >= 10) return resp(ERR, "最多只能创建10个小号", null);
                String nick = f.getOrDefault("nick_name", "");
                if (nick.isEmpty()) return resp(ERR, "请输入小号名称", null);
                a.subs.add(new String[]{String.valueOf(nextAppUid++), nick, null});
                return ok(subsJson(a));
            }
            case "check_switch_user":
                return switchUser(a, f);
            case "pack_get_list_by_game": {
                String tab = f.getOrDefault("type", "1");
                List<Map<String, Object>> inTab = new ArrayList<>();
                for (Map<String, Object> g : gifts) if (String.valueOf(g.get("type")).equals(tab)) inTab.add(giftJson(g, a));
                List<Map<String, Object>> classify = new ArrayList<>();
                for (Map.Entry<String, String> t : giftTabs.entrySet()) {
                    boolean read = gifts.stream().filter(g -> String.valueOf(g.get("type")).equals(t.getKey()))
                            .allMatch(g -> a != null && a.read.contains("3:" + g.get("id")));
                    classify.add(m("type", Integer.parseInt(t.getKey()), "is_read", read ? 1 : 0, "name", t.getValue()));
                }
                return ok(m("list", page(inTab, f), "classify", classify, "count", inTab.size()));
            }
            case "pack_info": {
                Map<String, Object> g = find(gifts, f.get("pid"));
                if (g == null) return resp(ERR, "礼包不存在", null);
                return ok(giftJson(g, byName(f.getOrDefault("username", ""))));
            }
            case "pack_get_package_code": {
                Map<String, Object> g = find(gifts, f.get("pid"));
                if (a == null) return resp(ERR, "用户不存在", null);
                if (g == null) return resp(ERR, "礼包不存在", null);
                String code = a.giftCodes.get(f.get("pid"));
                if (code == null) {
                    int used = (Integer) g.get("pack_used_counts");
                    if (used >= (Integer) g.get("pack_counts")) return resp(ERR, "礼包已领完", null);
                    g.put("pack_used_counts", used + 1);
                    code = "G" + f.get("pid") + "-" + a.uid;
                    a.giftCodes.put(f.get("pid"), code);
                }
                return ok(code);
            }
            case "mark_game_activity": {
                if (a == null) return resp(ERR, "用户不存在", null);
                a.read.add(f.getOrDefault("type", "") + ":" + f.getOrDefault("target_id", ""));
                return ok(null);
            }
            case "voucher_list_by_game": {
                if (a == null) return resp(ERR, "用户不存在", null);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> v : vouchers) list.add(voucherJson(v, a, a.usedVouchers.contains((String) v.get("id"))));
                return ok(m("card", cards, "list", list, "is_card", a.cardExpire > now()));
            }
            case "new_info_tips": {
                if (a == null) return resp(ERR, "用户不存在", null);
                int act = newest(activities, a, "2", "1");
                int pack = newest(gifts, a, "3", null);
                int voucher = newest(vouchers, a, "4", null);
                return ok(m("new_activity_id", act, "new_package_id", pack, "new_voucher_id", voucher,
                        "new_voucher_status", voucher > 0 ? 1 : 0));
            }

            // ------------------------------------------------ pay
            case "pay_list_by_user": {
                if (a == null) return resp(ERR, "用户不存在", null);
                List<Map<String, Object>> list = new ArrayList<>();
                List<Order> mine = new ArrayList<>();
                for (Order o : orders.values()) if (o.uid.equals(a.uid) && o.kind.equals("game")) mine.add(0, o);
                for (Order o : mine) list.add(m("orderid", o.id, "create_time", date(o.created), "money", o.amount,
                        "productNAME", o.productName, "status", o.paid ? "1" : "0"));
                return ok(m("app_name", gameName, "count", String.valueOf(list.size()), "list", page(list, f)));
            }
            case "sdk_pay_start": {
                if (a == null) return resp(ERR, "用户不存在", null);
                if (a.realNameStatus != 0 && (visitorMode || forceRealName)) return resp(NEED_REAL_NAME, "根据国家规定，充值需要先进行实名认证", null);
                if ("10".equals(f.get("payType")) && a.platformMoney < parse(f.get("amount")))
                    return resp(ERR, "平台币余额不足", null);
                Order o = newOrder("game", a, f);
                o.amount = f.getOrDefault("amount", "0");
                o.productName = f.getOrDefault("productNAME", "");
                o.payType = f.getOrDefault("payType", "");
                o.couponId = f.get("coupon_id");
                // No payment channel is contacted here. The returned url is a local placeholder
                // page, and the order stays unpaid until a test calls markPaid, whereas a real
                // cashier would take the payment.
                return ok(m("url", web("pay?orderID=" + o.id), "orderID", o.id, "payType", o.payType));
            }
            case "platform_pay_start": {
                if (a == null) return resp(ERR, "用户不存在", null);
                if (a.realNameStatus != 0 && (visitorMode || forceRealName)) return resp(NEED_REAL_NAME, "根据国家规定，充值需要先进行实名认证", null);
                Order o = newOrder("platform", a, f);
                o.amount = f.getOrDefault("amount", "0");
                o.productName = "平台币";
                o.payType = f.getOrDefault("payType", "");
                o.denomination = (int) parse(f.get("denomination"));
                o.cardsId = f.get("cards_id");
                // As with game orders, no money moves. Coins and any savings card are credited
                // only when markPaid runs for this order.
                return ok(m("url", web("pay?orderID=" + o.id), "orderID", o.id, "payType", o.payType));
            }
            case "pay_query":
            case "sdk_pay_query": {
                Order o = orders.get(f.getOrDefault("orderID", ""));
                if (o == null) return resp(ERR, "订单不存在", null);
                return ok(m("order_status", o.paid ? 1 : 0, "url", web("pay_result?orderID=" + o.id)));
            }
            case "user_center_pay": {
                if (a == null) return resp(ERR, "用户不存在", null);
                double amount = parse(f.get("amount"));
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> v : vouchers) {
                    String id = (String) v.get("id");
                    if (!a.vouchers.contains(id) || a.usedVouchers.contains(id)) continue;
                    list.add(voucherJson(v, a, ((Number) v.get("order_money")).doubleValue() <= amount));
                }
                return ok(m("voucher_num", list.size(), "platform_money", a.platformMoney, "nick_name", a.nickName,
                        "is_card", a.cardExpire > now(), "username", a.username, "available_pay_type", availablePayTypes,
                        "voucher_list", list, "card", cards, "pay_platform_money", (int) Math.ceil(amount)));
            }
            case "sdk_pay_warning":
                return ok(null);
            case "refresh_platmoney":
                return a == null ? resp(ERR, "用户不存在", null) : ok(a.platformMoney);
            case "denomination_list": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 0; i < denominations.length; i++)
                    list.add(m("id", String.valueOf(i + 1), "amount", (float) denominations[i], "discount", rechargeDiscount));
                return ok(m("denomination", list, "explain_text", explainText));
            }

            // ------------------------------------------------ lists
            case "game_openserver":
                return ok(m("list", page(openServers, f), "count", openServers.size()));
            case "game_activity": {
                List<Map<String, Object>> all = new ArrayList<>();
                for (int i = activities.size() - 1; i >= 0; i--) all.add(activityJson(activities.get(i), a));
                boolean first = f.getOrDefault("page", "1").equals("1");
                int newest = a == null ? 0 : newest(activities, a, "2", "1");
                return ok(m("list", first ? null : page(all, f), "top", first ? page(all, f) : null, "count", all.size(),
                        "is_new_id", newest > 0 ? String.valueOf(newest) : ""));
            }
            case "game_activity_detail": {
                Map<String, Object> act = find(activities, f.get("activity_id"));
                return act == null ? resp(ERR, "活动不存在", null) : ok(activityJson(act, a));
            }
            case "task_list": {
                if (a == null) return resp(ERR, "用户不存在", null);
                return ok(m("current_integral", String.valueOf(a.integral),
                        "purchase_card", m("img_url", web("img.png"), "name", a.cardName == null ? "省钱卡" : a.cardName,
                                "receive_status", a.cardExpire > now() ? 1 : 0, "expire", a.cardExpire),
                        "task_list", tasks));
            }
            case "gameRebate":
                return ok(m("rebate", rebateText, "vip", vipText));

            // ------------------------------------------------ anti-addiction / account
            case "online_duration":
            case "report_offline": {
                if (a == null) return resp(ERR, "用户不存在", null);
                long t = System.currentTimeMillis();
                if (a.sessionStart > 0) a.playedSeconds += (int) ((t - a.sessionStart) / 1000);
                a.sessionStart = action.equals("online_duration") ? t : 0;
                return ok(null);
            }
            case "player_logout": {
                if (a == null) return resp(ERR, "用户不存在", null);
                a.cancelStatus = "1".equals(f.get("status")) ? 1 : 0;
                a.cancelAt = a.cancelStatus == 1 ? now() : 0;
                return ok(null);
            }
            case "player_logout_status": {
                if (a == null) return resp(ERR, "用户不存在", null);
                long left = a.cancelStatus == 1 ? Math.max(0, a.cancelAt + 7 * 86400L - now()) : 0;
                return ok(m("cancel_status", a.cancelStatus, "expire_time", left));
            }

            // ------------------------------------------------ AppApiService (status 200)
            case "v1/question/sdk-question": {
                List<Map<String, Object>> groups = new ArrayList<>();
                int i = 1;
                for (Map.Entry<String, List<Map<String, Object>>> g : questions.entrySet())
                    groups.add(m("id", String.valueOf(i++), "name", g.getKey(), "descript", g.getKey(),
                            "img", web("img.png"), "list", g.getValue()));
                return resp(APP_OK, "ok", groups);
            }
            case "v1/activity/send-complete-task": {
                Account acc = byName(f.getOrDefault("username", ""));
                if (acc == null || taskId == null || !taskId.equals(f.get("activity_id")))
                    return resp(ERR, "任务不存在", null);
                acc.taskComplete = true;
                return resp(APP_OK, "ok", null);
            }

            // ------------------------------------------------ pages handed out
            case "pay": {
                Order o = orders.get(f.getOrDefault("orderID", ""));
                return html("收银台", o == null ? "订单不存在" : "订单 " + o.id + "，金额 " + o.amount + " 元，"
                        + (o.paid ? "已支付" : "待支付"));
            }
            case "pay_result": {
                Order o = orders.get(f.getOrDefault("orderID", ""));
                return html("支付结果", o == null ? "订单不存在" : o.paid ? "支付成功" : "未支付");
            }
            case "h5pay":
                return html("充值中心", "H5 支付页面");
            case "box":
                return html("魔玩助手", "下载页面");
            case "img.png":
                return Base64.getDecoder().decode(PNG_1X1);
            default:
                return app ? resp(404, "unknown " + action, null) : resp(ERR, "unknown action " + action, null);
        }
    }

    private Object switchUser(Account a, Map<String, String> f) {
        if (a == null || a.token == null || !a.token.equals(f.get("token")))
            return resp(TOKEN_OUT_DATE, "登录已失效，请重新登录", null);
        String[] sub = null;
        for (String[] s : a.subs) if (s[0].equals(f.get("app_uid"))) sub = s;
        if (sub == null) return resp(ERR, "小号不存在", null);
        if (a.realNameStatus != 0 && !"0".equals(f.get("real_name_verify"))) {
            if (visitorMode && a.playedSeconds >= trialHours * 3600)
                return resp(TRIAL_OVER, "试玩时间已结束，请进行实名认证", null);
            if (forceRealName && !visitorMode) return resp(NEED_REAL_NAME, "根据国家规定，需要进行实名认证", null);
        }
        sub[2] = token();
        a.sessionStart = System.currentTimeMillis();
        List<Map<String, Object>> n2 = new ArrayList<>(), n3 = new ArrayList<>();
        Map<String, Object> n1 = null;
        for (Map<String, Object> n : notices) {
            Map<String, Object> copy = new LinkedHashMap<>(n);
            Object kind = copy.remove("kind");
            if (kind.equals(1)) n1 = copy;
            else if (kind.equals(2)) n2.add(copy);
            else if (!a.read.contains("1:" + copy.get("id"))) n3.add(copy);
        }
        return ok(m("uid", a.uid, "username", a.username, "app_uid", sub[0], "mobile", a.mobile, "token", sub[2],
                "platform_money", a.platformMoney, "question_contract_enabled", "0", "unread_msg", 0,
                "everyday_duration", a.playedSeconds, "si", String.valueOf(a.cancelStatus),
                "ct", a.cancelStatus == 1 ? String.valueOf(a.cancelAt + 7 * 86400L) : "",
                "notice_info1", n1, "notice_info2", n2.isEmpty() ? null : n2, "notice_info3", n3.isEmpty() ? null : n3,
                "game_duration", a.playedSeconds));
    }

    // ================================================================ builders

    private Map<String, Object> initData(Map<String, String> f) {
        Map<String, Object> promo = activities.isEmpty() ? null
                : m("id", activities.get(activities.size() - 1).get("id"));
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        return m("privacy_agreement", privacyPolicy, "update", "0", "udpate_url", "", "appid", f.getOrDefault("appid", ""),
                "channel", f.getOrDefault("channel", ""), "isdisplay_buoy", "1", "is_accelerate", 0, "isdisplay_ad", 0,
                "pay_mode", h5PayMode ? 1 : 0, "ad_pic", web("img.png"), "ad_url", "", "username", "", "qq", kfQq,
                "bind_mobile_enabled", 1, "name_auth_enabled", forceRealName ? 1 : 0, "platform_money_enabled", 1,
                "register_enabled", 1, "jump_type", toMwsy ? 1 : 0, "discount", fmt(rechargeDiscount), "rebate", 1,
                "visitor_mode", visitorMode ? 1 : 0, "under_age_model", underAgeMode ? 1 : 0, "verify_time", 0,
                "is_workday", day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY ? 0 : 1,
                "closing_time", serviceClosed ? 1 : 0, "is_fast_forward", speedUp ? 1 : 0, "fast_forward_type", speedUpType,
                "under_age_game_duration", underAgeGameHours, "fast_forward_base", speedUpBase, "try_play_duration", trialHours,
                "box_url", web("box"), "duration_limit_note", durationLimitNote, "recharge_limit_note", rechargeLimitNote,
                "duration_limit_pram", m("weekdays_duration", durationLimit[0], "holiday_duration", durationLimit[1],
                        "game_start", durationLimit[2], "game_end", durationLimit[3]),
                "recharge_limit_pram", m(), "activity_info", promo, "game_discount_off", gameDiscount > 0 ? 1 : 0,
                "game_discount", gameDiscount, "support_golden_ticket", 1);
    }

    /** A fresh session token on every login; the UserInfo of the account. */
    private Map<String, Object> login(Account a) {
        a.token = token();
        if (a.password == null) a.setPwdToken = token();
        Map<String, Object> task = taskId == null ? null : m("id", taskId, "tid", taskTid, "start_time", date(now()),
                "end_time", date(now() + 30 * 86400L), "sample_duration", taskSampleSeconds,
                "join_times", taskResetDaily ? "1" : "0", "complete", a.taskComplete ? 1 : 0, "check_duration", true);
        return m("uid", a.uid, "username", a.username, "nick_name", a.nickName, "mobile", a.mobile, "token", a.token,
                "game_name", gameName, "list", a.subs.isEmpty() ? null : subsJson(a),
                "set_password", a.password == null ? m("id", a.uid, "token", a.setPwdToken) : null,
                "real_name_status", a.realNameStatus, "age", a.age, "activity_info", task);
    }

    private Account newAccount(String username, String password, String mobile) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.username = username;
        a.password = password;
        a.mobile = mobile;
        a.nickName = username;
        if (autoSubAccount) a.subs.add(new String[]{String.valueOf(nextAppUid++), "小号1", null});
        accounts.put(a.uid, a);
        return a;
    }

    private Order newOrder(String kind, Account a, Map<String, String> f) {
        Order o = new Order();
        o.id = "SO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
        o.kind = kind;
        o.uid = a.uid;
        o.appUid = f.getOrDefault("app_uid", "");
        o.created = now();
        o.fields.putAll(f);
        orders.put(o.id, o);
        return o;
    }

    private List<Map<String, Object>> subsJson(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] s : a.subs) list.add(m("app_uid", s[0], "nick_name", s[1]));
        return list;
    }

    private Map<String, Object> giftJson(Map<String, Object> g, Account a) {
        Map<String, Object> j = new LinkedHashMap<>(g);
        j.remove("type");
        j.put("card", a == null ? null : a.giftCodes.get((String) g.get("id")));
        return j;
    }

    private Map<String, Object> activityJson(Map<String, Object> act, Account a) {
        Map<String, Object> j = new LinkedHashMap<>(act);
        boolean read = a != null && (a.read.contains("2:" + act.get("id")) || a.read.contains("1:" + act.get("id")));
        j.put("is_read", read ? 1 : 0);
        return j;
    }

    private Map<String, Object> voucherJson(Map<String, Object> v, Account a, boolean isUse) {
        boolean received = a.vouchers.contains((String) v.get("id"));
        Map<String, Object> j = new LinkedHashMap<>(v);
        j.put("receive_time", received ? now() : 0L);
        j.put("use_time", a.usedVouchers.contains((String) v.get("id")) ? now() : 0L);
        j.put("end_time", now() + 30 * 86400L);
        j.put("validity", date(now() + 30 * 86400L) + "前有效");
        j.put("create_time", date(now()));
        j.put("is_use", isUse ? 1 : 0);
        j.put("is_receive", received ? 1 : 0);
        j.put("game_name", gameName);
        j.put("game_id", "1");
        j.put("isClick", false);
        return j;
    }

    /** Id of the newest item the account has not marked read (under markType or altType), or 0. */
    private int newest(List<Map<String, Object>> items, Account a, String markType, String altType) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Object id = items.get(i).get("id");
            if (!a.read.contains(markType + ":" + id) && (altType == null || !a.read.contains(altType + ":" + id)))
                return Integer.parseInt((String) id);
        }
        return 0;
    }

    private List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> f) {
        int p = Math.max(1, (int) parse(f.getOrDefault("page", "1")));
        int from = Math.min(all.size(), (p - 1) * pageSize);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    // ================================================================ small helpers

    private boolean codeOk(Map<String, String> f) {
        String code = smsCodes.get(f.getOrDefault("mobile", ""));
        return code != null && code.equals(f.get("code"));
    }

    private Account byName(String username) {
        for (Account a : accounts.values()) if (a.username.equals(username)) return a;
        return null;
    }

    private Account byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        for (Account a : accounts.values()) if (mobile.equals(a.mobile)) return a;
        return null;
    }

    private String add(List<Map<String, Object>> list, Map<String, Object> item) {
        String id = String.valueOf(nextId++);
        Map<String, Object> withId = m("id", id);
        withId.putAll(item);
        list.add(withId);
        return id;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        for (Map<String, Object> item : list) if (item.get("id").equals(id)) return item;
        return null;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> resp(int status, String msg, Object data) {
        return m("status", status, "msg", msg, "data", data);
    }

    /** An answer without data still carries an empty "data": [] (the SDK runs a success block only on data). */
    private static Map<String, Object> ok(Object data) {
        return resp(OK, "成功", data == null ? List.of() : data);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3><p>" + body + "</p><p>(stand-in page)</p></body></html>";
    }

    private String web(String name) {
        return baseUrl() + "web/" + name;
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String fmt(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
