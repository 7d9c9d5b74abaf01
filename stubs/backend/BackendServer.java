/*
 * Serves every request from one handler and checks no credential beyond the app's own user id and
 * token headers. The object-storage and speech-recognition paths accept any caller. The payment
 * step hands back parameters made up on this machine.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * Stands in for the app's backend and the outside services it calls, all on one local origin
 * (127.0.0.1, a free port): the app's API (sign-in, membership, points, orders, feedback, the
 * music-to-text time, the separation tasks), the ad switch and weights, the web pages, Baidu's
 * object storage (PUT/GET by key) and Baidu's long-audio speech recognition.
 * <ul>
 * <li>State lives in its data folder: {@code state.json} (read and written per request while
 * holding this class's lock), {@code sms/<phone>.txt} (the code an SMS would carry), {@code files/}
 * (uploads and results).</li>
 * <li>Billing: orders are created unpaid and no path marks them paid or grants points or
 * membership.</li>
 * <li>Separation: ffmpeg takes the centre (vocals) and the sides (accompaniment) of the upload.</li>
 * <li>Speech recognition: Debian's pocketsphinx with its English model, whatever language is
 * asked.</li>
 * </ul>
 * Run alone: {@code java -cp <classes and gson> backend.BackendServer <data folder>}.
 */
public class BackendServer {

    private static final Gson GSON = new Gson();
    /** The plans the member screen shows: name, days (-1 permanent), payType (= the order's buyType), price in fen. */
    private static final Object[][] PLANS = {
            {"一天会员", 1, 4, 100}, {"半年会员", 183, 0, 1800}, {"一年会员", 365, 1, 3000}, {"永久会员", -1, 3, 9800}};
    /** Music-to-text time one point buys, in ms (10 minutes). */
    private static final int POINT_TXT_TIME = 600_000;
    private static final Map<String, String> PAGES = Map.of("", "音乐剪辑", "explain/yinyue_sysm", "使用说明",
            "explain/yinyue_cjwt", "常见问题", "yinsi/music", "隐私政策", "yinsi/music2", "隐私政策",
            "yonghu/music", "用户协议", "show/yinyuexiutan", "嗅探大师", "music/share", "分享音乐");

    private final File dir;
    private final HttpServer http;

    /** What state.json holds. */
    static class State {
        int nextId = 1;
        List<User> users = new ArrayList<>();
        List<Point> points = new ArrayList<>();
        List<Flow> flows = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Map<String, String>> feedback = new ArrayList<>();
        List<Task> tasks = new ArrayList<>();
        List<Asr> asr = new ArrayList<>();
    }

    static class User {
        String userId, userToken, userPhone;
        /** Seconds; 0 not a member, -1 permanent. */
        long memberTimeEnd;
        /** Music-to-text time left, ms. */
        long txtTime;
    }

    /** A batch of points (pointType 0 paid, 1 member); pointStatus 0 in use, 1 used up, 2 refund asked. */
    static class Point {
        int id, point, pointAll, pointType, pointStatus;
        String userId, createAt, updateAt;
    }

    /**
     * One point used; pointId (its own id) is what a refund names; payType as the app's PointTypeEnum
     * reads it (1 a paid point, 0 any other); payStatus 1 once refunded.
     */
    static class Flow {
        int id, pointId, rowId, point = 1, pointBefor, pointBalance, payType, payStatus;
        String userId, createAt;
    }

    static class Order {
        int id, buyType, buyTimeLength, payState, payMoney;
        long createTime;
        String userId, userPhone, tradeNo;
    }

    static class Task {
        Integer id, taskType = 0, taskStatus = 0, createTime, finishTime, isMember;
        String taskId, inputUrl, outputUrl, taskRemarks;
    }

    static class Asr {
        String task_id, task_status = "Running";
        JsonObject task_result;
    }

    /** An answer the app's envelope reads as an error. */
    static class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    private BackendServer(File dir) throws IOException {
        this.dir = dir;
        new File(dir, "sms").mkdirs();
        new File(dir, "files").mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/", exchange -> {
            System.out.println("backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
    }

    /** Starts a server on the data folder, on 127.0.0.1 and a free port. */
    public static BackendServer start(File dir) throws IOException {
        return new BackendServer(dir);
    }

    /** The origin, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(new File(args.length > 0 ? args[0] : "backend-data")).url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String method = ex.getRequestMethod();
        File file = new File(new File(dir, "files"), path);
        // Any PUT is stored under its path with no Authorization header checked, unlike Baidu's
        // object storage, which rejects uploads that lack a valid signed Authorization header.
        if (method.equals("PUT")) {
            file.getParentFile().mkdirs();
            try (InputStream in = ex.getRequestBody()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            reply(ex, 200, "text/plain", new byte[0]);
        } else if (method.equals("GET") && PAGES.containsKey(path)) {
            String url = query(ex.getRequestURI()).get("url");
            String body = "<html><head><meta charset=\"utf-8\"><title>" + PAGES.get(path) + "</title></head><body><h1>"
                    + PAGES.get(path) + "</h1><p>本页由本机的后台替身提供。</p>"
                    + (url == null ? "" : "<audio controls src=\"" + url.replace("\"", "") + "\"></audio>") + "</body></html>";
            reply(ex, 200, "text/html;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && file.isFile() && !path.isEmpty()) {
            serveFile(ex, file);
        } else if (method.equals("POST")) {
            Map<String, String> params = params(ex);
            String answer;
            // Speech-recognition requests are answered without reading the access_token query
            // parameter, which Baidu's AI APIs require on every call.
            if (path.startsWith("rpc/2.0/aasr/")) {
                answer = asr(path, params);
            } else {
                try {
                    JsonObject envelope = new JsonObject();
                    envelope.addProperty("code", 0);
                    envelope.add("data", GSON.toJsonTree(api(path, params, ex.getRequestHeaders().getFirst("X_USER_ID"),
                            ex.getRequestHeaders().getFirst("X_TOKEN"))));
                    answer = envelope.toString();
                } catch (Refused e) {
                    answer = "{\"code\":1,\"error\":" + GSON.toJson(e.getMessage()) + "}";
                }
            }
            reply(ex, 200, "application/json;charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The app's API, one path each; the returned value is the envelope's data. */
    private Object api(String path, Map<String, String> p, String userId, String token) throws Refused, IOException {
        synchronized (BackendServer.class) {
            State s = load();
            User user = s.users.stream().filter(u -> u.userId.equals(userId) && u.userToken.equals(token)).findFirst().orElse(null);
            if (path.startsWith("api/sign/") && user == null) {
                throw new Refused("请先登录");
            }
            Object data;
            switch (path) {
                case "api/user/code/send":
                    data = sendCode(p.get("phone"));
                    break;
                case "api/user/login": {
                    useCode(p.get("phone"), p.get("code"));
                    User found = s.users.stream().filter(u -> u.userPhone.equals(p.get("phone"))).findFirst().orElse(null);
                    if (found == null) {
                        found = new User();
                        found.userId = String.valueOf(s.nextId++);
                        found.userPhone = p.get("phone");
                        s.users.add(found);
                    }
                    found.userToken = UUID.randomUUID().toString();
                    data = found;
                    break;
                }
                case "api/sign/user/info":
                    data = user;
                    break;
                case "api/sign/user/checkTime":
                    data = String.valueOf(user.memberTimeEnd == -1 || user.memberTimeEnd > now());
                    break;
                case "api/order/member/price/music": {
                    List<Map<String, Object>> plans = new ArrayList<>();
                    for (Object[] plan : PLANS) {
                        plans.add(Map.of("productName", plan[0], "memberTime", plan[1], "payType", plan[2],
                                "realPrice", plan[3], "ratedPrice", (int) plan[3] * 2));
                    }
                    data = plans;
                    break;
                }
                case "api/sign/order/create/music/app1": {
                    Order order = new Order();
                    order.id = s.nextId++;
                    order.userId = user.userId;
                    order.userPhone = user.userPhone;
                    order.createTime = now();
                    order.buyType = Integer.parseInt(p.getOrDefault("type", "2"));
                    order.tradeNo = "T" + System.currentTimeMillis() + order.id;
                    Object[] plan = null;
                    for (Object[] each : PLANS) {
                        plan = order.buyType == (int) each[2] ? each : plan;
                    }
                    if (order.buyType == 2) {
                        order.buyTimeLength = Integer.parseInt(p.getOrDefault("point", "0"));
                        order.payMoney = order.buyTimeLength * 100;
                    } else if (plan != null) {
                        order.buyTimeLength = (int) plan[1];
                        order.payMoney = (int) plan[3];
                    } else {
                        throw new Refused("没有这个套餐");
                    }
                    s.orders.add(order);
                    // The prepay id is made up from the order id and the sign is empty, while
                    // WeChat app payment needs a prepay id issued by WeChat's servers and a
                    // signature over these fields, so the WeChat client cannot complete a payment
                    // from them.
                    data = Map.of("appId", "stand-in", "partnerid", "stand-in", "prepayid", "prepay" + order.id,
                            "packageVal", "Sign=WXPay", "nonceStr", UUID.randomUUID().toString(),
                            "timeStamp", String.valueOf(now()), "sign", "");
                    break;
                }
                case "sign/order/pay/success/music/app":
                    throw new Refused("没有收到这笔支付");
                case "api/sign/order/history":
                    data = s.orders.stream().filter(o -> o.userId.equals(user.userId)).collect(Collectors.toList());
                    break;
                case "api/sign/user/point/my":
                    data = Map.of("payPoint", balance(s, user, 0), "memberPoint", balance(s, user, 1));
                    break;
                case "api/sign/user/point/list":
                    data = s.points.stream().filter(x -> x.userId.equals(user.userId)).collect(Collectors.toList());
                    break;
                case "api/sign/user/point/use": {
                    Point row = s.points.stream().filter(x -> x.userId.equals(user.userId) && x.pointStatus == 0 && x.point > 0)
                            .min((a, b) -> b.pointType - a.pointType).orElseThrow(() -> new Refused("积分不足"));
                    Flow flow = new Flow();
                    flow.id = flow.pointId = s.nextId++;
                    flow.rowId = row.id;
                    flow.userId = user.userId;
                    flow.payType = row.pointType == 0 ? 1 : 0;
                    flow.pointBefor = balance(s, user, 0) + balance(s, user, 1);
                    flow.pointBalance = flow.pointBefor - 1;
                    flow.createAt = stamp();
                    row.point--;
                    row.pointStatus = row.point == 0 ? 1 : 0;
                    s.flows.add(flow);
                    data = flow;
                    break;
                }
                case "api/sign/user/use/point/refund": {
                    Flow flow = s.flows.stream().filter(f -> f.userId.equals(user.userId) && f.payStatus == 0
                            && String.valueOf(f.pointId).equals(p.get("pointId"))).findFirst().orElseThrow(() -> new Refused("没有这次使用"));
                    Point row = s.points.stream().filter(x -> x.id == flow.rowId).findFirst().orElseThrow(() -> new Refused("积分已不在"));
                    flow.payStatus = 1;
                    row.point++;
                    row.pointStatus = row.pointStatus == 1 ? 0 : row.pointStatus;
                    data = "true";
                    break;
                }
                case "api/sign/order/point/refund": {
                    Point row = s.points.stream().filter(x -> x.userId.equals(user.userId) && String.valueOf(x.id).equals(p.get("id"))
                            && x.pointType == 0 && x.pointStatus == 0).findFirst().orElseThrow(() -> new Refused("不能退款"));
                    row.pointStatus = 2;
                    data = "true";
                    break;
                }
                case "api/sign/user/delete/sms":
                    if (!user.userPhone.equals(p.get("phone"))) {
                        throw new Refused("手机号不符");
                    }
                    data = sendCode(user.userPhone);
                    break;
                case "api/sign/user/delete":
                    useCode(user.userPhone, p.get("code"));
                    s.users.remove(user);
                    data = "true";
                    break;
                case "api/feedback/add":
                    p.put("time", stamp());
                    s.feedback.add(p);
                    data = "true";
                    break;
                case "api/sign/user/txt/time":
                    data = Map.of("userId", user.userId, "appId", "1001", "roleName", "music_to_txt", "roleState", user.txtTime);
                    break;
                case "api/sign/user/point/convert/time": {
                    int use = Integer.parseInt(p.getOrDefault("useValue", "0"));
                    if (use <= 0 || balance(s, user, 0) < use) {
                        throw new Refused("积分不足");
                    }
                    for (Point row : s.points) {
                        while (use > 0 && row.userId.equals(user.userId) && row.pointType == 0 && row.pointStatus == 0 && row.point > 0) {
                            row.point--;
                            row.pointStatus = row.point == 0 ? 1 : 0;
                            user.txtTime += POINT_TXT_TIME;
                            use--;
                        }
                    }
                    data = "true";
                    break;
                }
                case "api/sign/user/txt/time/update": {
                    long time = user.txtTime + Long.parseLong(p.getOrDefault("time", "0"));
                    if (time < 0) {
                        throw new Refused("时长不足");
                    }
                    user.txtTime = time;
                    data = "true";
                    break;
                }
                case "app/music/editor/task/create": {
                    Task task = new Task();
                    task.id = s.nextId++;
                    task.taskId = UUID.randomUUID().toString();
                    task.inputUrl = p.get("inputUrl");
                    task.isMember = Integer.valueOf(p.getOrDefault("isMember", "0"));
                    task.createTime = (int) now();
                    s.tasks.add(task);
                    new Thread(() -> separate(task.taskId, task.inputUrl)).start();
                    data = task;
                    break;
                }
                case "app/music/editor/task/info":
                    data = s.tasks.stream().filter(t -> t.taskId.equals(p.get("taskId"))).findFirst().orElseThrow(() -> new Refused("没有这个任务"));
                    break;
                case "app/other/cheekAppAd1":
                    data = "true";
                    break;
                case "app/other/getAdWeight": {
                    int type = Integer.parseInt(p.getOrDefault("adType", "1"));
                    data = Map.of("appName", p.getOrDefault("appName", ""), "adType", type,
                            "weightTencent", type == 1 ? 30 : 10, "weightToutiao", type == 1 ? 70 : 90, "weightOppo", 0);
                    break;
                }
                default:
                    throw new Refused("没有这个接口：" + path);
            }
            save(s);
            return data;
        }
    }

    /** Long-audio speech recognition: create a task, query tasks, in Baidu's reply shape. */
    private String asr(String path, Map<String, String> p) throws IOException {
        synchronized (BackendServer.class) {
            State s = load();
            Asr task;
            if (path.endsWith("/create")) {
                task = new Asr();
                task.task_id = UUID.randomUUID().toString();
                s.asr.add(task);
                save(s);
                new Thread(() -> recognise(task.task_id, p.get("speech_url"))).start();
            } else {
                // Only one task is looked up, because params keeps just the first item of a
                // task_ids array, whereas Baidu's query takes a list of task ids and reports on
                // each of them.
                task = s.asr.stream().filter(t -> t.task_id.equals(p.get("task_ids"))).findFirst().orElse(null);
                if (task == null) {
                    return "{\"error_code\":336203,\"error_msg\":\"no such task\"}";
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("task_id", task.task_id);
            JsonArray infos = new JsonArray();
            infos.add(GSON.toJsonTree(task));
            answer.add("tasks_info", infos);
            return answer.toString();
        }
    }

    /** Vocals are the centre (left + right), the accompaniment the sides (left - right). */
    private void separate(String taskId, String inputUrl) {
        update(s -> task(s, taskId).taskStatus = 1);
        String name = "output/" + taskId;
        File out = new File(dir, "files/output");
        out.mkdirs();
        boolean ok = run("ffmpeg", "-y", "-v", "error", "-i", local(inputUrl).getPath(), "-filter_complex",
                "[0:a]asplit=2[m][s];[m]pan=mono|c0=0.5*c0+0.5*c1[voc];[s]pan=stereo|c0=c0-c1|c1=c1-c0[acc]",
                "-map", "[voc]", new File(dir, "files/" + name + "_vocals.mp3").getPath(),
                "-map", "[acc]", new File(dir, "files/" + name + "_accomp.mp3").getPath()) != null;
        update(s -> {
            Task task = task(s, taskId);
            task.taskStatus = ok ? 2 : 3;
            task.finishTime = (int) now();
            task.outputUrl = ok ? GSON.toJson(List.of(url() + name + "_vocals.mp3", url() + name + "_accomp.mp3")) : null;
            task.taskRemarks = ok ? "分离完成" : "分离失败";
        });
    }

    /** pocketsphinx's words, one sentence for each utterance it finds, with the start in ms. */
    private void recognise(String taskId, String speechUrl) {
        File wav = new File(dir, "files/asr-" + taskId + ".wav");
        String out = run("ffmpeg", "-y", "-v", "error", "-i", local(speechUrl).getPath(), "-ar", "16000", "-ac", "1", wav.getPath()) == null
                ? null : run("pocketsphinx_continuous", "-infile", wav.getPath(), "-time", "yes", "-logfn", "/dev/null");
        wav.delete();
        JsonObject result = new JsonObject();
        JsonArray detailed = new JsonArray();
        StringBuilder all = new StringBuilder();
        StringBuilder sentence = new StringBuilder();
        int begin = 0;
        for (String line : out == null ? new String[0] : out.split("\n")) {
            String[] w = line.trim().split("\\s+");
            if (w.length != 4 || !w[1].matches("[0-9.]+")) {
                continue;
            }
            if (w[0].equals("<s>")) {
                begin = (int) (Double.parseDouble(w[1]) * 1000);
                sentence.setLength(0);
            } else if (w[0].equals("</s>") && sentence.length() > 0) {
                JsonObject one = new JsonObject();
                one.addProperty("begin_time", begin);
                one.addProperty("end_time", (int) (Double.parseDouble(w[1]) * 1000));
                JsonArray res = new JsonArray();
                res.add(sentence.toString());
                one.add("res", res);
                detailed.add(one);
                all.append(all.length() > 0 ? " " : "").append(sentence);
            } else if (!w[0].startsWith("<") && !w[0].startsWith("[")) {
                sentence.append(sentence.length() > 0 ? " " : "").append(w[0].replaceAll("\\(\\d+\\)$", ""));
            }
        }
        JsonArray text = new JsonArray();
        text.add(all.toString());
        result.add("result", text);
        result.add("detailed_result", detailed);
        update(s -> s.asr.stream().filter(t -> t.task_id.equals(taskId)).forEach(t -> {
            t.task_status = out == null ? "Failure" : "Success";
            t.task_result = result;
        }));
    }

    /** The stored upload a public URL names (any host: the path is the key). */
    private File local(String url) {
        return new File(dir, "files/" + URI.create(String.valueOf(url)).getPath().replaceFirst("^/+", ""));
    }

    private static Task task(State s, String taskId) {
        return s.tasks.stream().filter(t -> t.taskId.equals(taskId)).findFirst().get();
    }

    private interface Change {
        void apply(State s);
    }

    private void update(Change change) {
        synchronized (BackendServer.class) {
            try {
                State s = load();
                change.apply(s);
                save(s);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static int balance(State s, User user, int type) {
        return s.points.stream().filter(x -> x.userId.equals(user.userId) && x.pointType == type && x.pointStatus == 0)
                .mapToInt(x -> x.point).sum();
    }

    /** A new six-digit code for the phone, written where the SMS would go. */
    private String sendCode(String phone) throws Refused, IOException {
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Refused("手机号不对");
        }
        String code = String.format("%06d", new Random().nextInt(1_000_000));
        Files.write(new File(dir, "sms/" + phone + ".txt").toPath(), code.getBytes(StandardCharsets.UTF_8));
        return "true";
    }

    /** The code sent to the phone, used up once it matches. */
    private void useCode(String phone, String code) throws Refused {
        File sms = new File(dir, "sms/" + phone + ".txt");
        try {
            if (code == null || !sms.isFile() || !code.equals(new String(Files.readAllBytes(sms.toPath()), StandardCharsets.UTF_8).trim())) {
                throw new Refused("验证码错误");
            }
        } catch (IOException e) {
            throw new Refused("验证码错误");
        }
        sms.delete();
    }

    private State load() throws IOException {
        File file = new File(dir, "state.json");
        return file.isFile() ? GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), State.class) : new State();
    }

    private void save(State s) throws IOException {
        File tmp = new File(dir, "state.json.tmp");
        Files.write(tmp.toPath(), GSON.toJson(s).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** The body's fields (JSON or form; an array gives its first item) and the query's. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = query(ex.getRequestURI());
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue().isJsonArray() && e.getValue().getAsJsonArray().size() > 0 ? e.getValue().getAsJsonArray().get(0) : e.getValue();
                if (v.isJsonPrimitive()) {
                    params.put(e.getKey(), v.getAsString());
                }
            }
        } else {
            params.putAll(form(body));
        }
        return params;
    }

    private static Map<String, String> query(URI uri) {
        return form(uri.getRawQuery());
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /** A stored file, or the part a Range header asks for. */
    private static void serveFile(HttpExchange ex, File file) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] se = range.substring(6).split("-", -1);
            start = se[0].isEmpty() ? Math.max(0, length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
            end = se[0].isEmpty() || se[1].isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(se[1]));
            ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().add("Accept-Ranges", "bytes");
        ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(range == null ? 200 : 206, Math.max(0, end - start + 1));
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[65536];
            for (long left = end - start + 1; left > 0; ) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs a program; its output, or null when it fails. */
    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return process.waitFor() == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
