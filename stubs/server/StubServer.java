// Stand-in for the app's servers (not to be had): one small program serving every address the app calls, on this machine:
// 5050 SunnyTask API, 8080 app update zip, 8089 reading (Account/Query/Pay/UserState.ashx, course zips), 7007 dub catalogue
// and share page, 7008 dub media, 9015 dub upload. It works from data.json and media/ in the folder named by the system
// property stubserver.dir (default stubs/server); state lives in memory for one run (a data.json changed meanwhile
// publishes its versions). Run: java server.StubServer, or from a test StubServer.start() / stop(); issued verify codes
// are printed and given by lastCode(phone).
package server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.*;
import java.text.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.crypto.Cipher;
import javax.crypto.spec.*;

public class StubServer implements HttpHandler {
  static final int[] PORTS = {5050, 8080, 8089, 7007, 7008, 9015};
  static final List<String> BIG = Arrays.asList("M2", "M5", "M8", "M9", "M10", "M11", "M16", "M17", "M18", "M19");
  static final Charset U = StandardCharsets.UTF_8, L = StandardCharsets.ISO_8859_1;
  static final List<HttpServer> servers = new ArrayList<>();
  static StubServer st;
  static ExecutorService pool;

  public static void main(String[] a) throws Exception {
    start();
    System.out.println("[StubServer] listening on 5050 8080 8089 7007 7008 9015");
  }

  /** Starts all ports once (later calls do nothing) and returns when they listen. */
  public static synchronized void start() throws IOException {
    if (st != null) return;
    StubServer s = new StubServer(new File(System.getProperty("stubserver.dir", "stubs/server")));
    pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
    InetAddress ad = InetAddress.getByName(System.getProperty("stubserver.bind", "127.0.0.1"));
    try {
      for (int p : PORTS) {
        HttpServer h = HttpServer.create(new InetSocketAddress(ad, p), 50);
        h.createContext("/", s);
        h.setExecutor(pool);
        h.start();
        servers.add(h);
      }
    } catch (IOException e) { stop(); throw e; }
    st = s;
  }

  /** Stops all ports; the next start() begins again from the data file. */
  public static synchronized void stop() {
    for (HttpServer h : servers) h.stop(0);
    servers.clear();
    if (pool != null) pool.shutdownNow();
    st = null;
  }

  /** The verify code last issued for a phone, not yet used (null if none). */
  public static synchronized String lastCode(String phone) {
    if (st == null) return null;
    synchronized (st) { return st.codes.get(phone); }
  }

  /** Publishes a newer version ("app", "readingApp" or a course ID) as a release would; GetNewAppVersion/CheckAPPUpdate/CheckUpdate then offer it. */
  public static synchronized void release(String what, String version) {
    synchronized (st) { st.publish(what, new JsonPrimitive(version)); }
  }

  void publish(String what, JsonElement version) {
    (what.equals("app") || what.equals("readingApp") ? d.getAsJsonObject(what) : course(what)).add("Version", version);
  }

  final Gson g = new GsonBuilder().disableHtmlEscaping().create();
  final File data;
  long read;
  final JsonObject d;
  final Random rnd = new Random();
  final List<JsonObject> us = new ArrayList<>(), feedback = new ArrayList<>();
  final Map<String, JsonObject> q = new LinkedHashMap<>(), tasks = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
  final Map<String, List<JsonObject>> kids = new HashMap<>();
  final Map<String, Map<String, JsonObject>> ans = new HashMap<>(); // StuTaskID -> QuestionID -> saved answer
  final Map<String, Set<String>> fixed = new HashMap<>(); // StuTaskID -> questions redone right
  final Map<String, String> codes = new HashMap<>(), done = new HashMap<>(), sessions = new HashMap<>(), binds = new HashMap<>(), md5 = new HashMap<>();
  final Map<String, byte[]> files = new HashMap<>(), media = new HashMap<>(); // files: port + path
  String rsa;
  int seq = 1000;

  StubServer(File dir) throws IOException {
    data = new File(dir, "data.json");
    read = data.lastModified();
    d = parse(data);
    for (String f : new String[]{"tone.mp3", "cover.jpg", "share.png", "full.mp4", "silent.mp4"}) media.put(f, Files.readAllBytes(new File(dir, "media/" + f).toPath()));
    for (JsonElement e : d.getAsJsonArray("users")) us.add(e.getAsJsonObject());
    for (JsonElement e : d.getAsJsonArray("tasks")) tasks.put(s(e.getAsJsonObject(), "StuTaskID"), e.getAsJsonObject());
    for (JsonElement e : d.getAsJsonArray("questions")) { // children are listed inside their parent: flatten
      JsonObject p = e.getAsJsonObject();
      JsonArray ch = (JsonArray) p.remove("children");
      List<JsonObject> l = new ArrayList<>();
      def(p, "");
      for (int n = 0; n < ch.size(); n++) {
        JsonObject c = ch.get(n).getAsJsonObject();
        for (String k : new String[]{"QuestionModel", "QuestionTitle", "UnitID", "Round"}) if (!c.has(k)) c.add(k, p.get(k));
        if (!c.has("Sort")) c.addProperty("Sort", n + 1);
        def(c, id(p));
        l.add(c);
      }
      kids.put(id(p), l);
    }
    for (JsonElement e : d.getAsJsonArray("courses")) {
      JsonObject c = e.getAsJsonObject();
      String id = s(c, "ID");
      c.addProperty("Description", s(c, "CourseName"));
      c.addProperty("Disable", false);
      c.addProperty("ImageURL", "Images/course" + id + ".jpg");
      files.put("8089/Images/course" + id + ".jpg", media.get("cover.jpg"));
      files.put("8089/Course/" + id + ".zip", courseZip(id));
      md5.put("c" + id, md5(files.get("8089/Course/" + id + ".zip")));
    }
    for (JsonElement e : d.getAsJsonArray("dub")) {
      JsonObject gr = e.getAsJsonObject();
      for (JsonElement ue : gr.getAsJsonArray("units")) {
        JsonObject u = ue.getAsJsonObject();
        String b = "dub/" + s(gr, "edition") + "/" + s(gr, "grade") + "/" + s(gr, "term") + "/" + s(u, "id") + "/";
        for (String[] k : new String[][]{{"faceimg", "face.jpg"}, {"fullvedio", "full.mp4"}, {"silentvedio", "silent.mp4"}, {"bgsound", "bg.mp3"}}) {
          u.addProperty(k[0], b + k[1]);
          files.put("7008/" + b + k[1], med(k[1]));
        }
        JsonArray si = u.getAsJsonArray("subinfo");
        for (int n = 0; n < si.size(); n++) si.get(n).getAsJsonObject().addProperty("pid", "" + (n + 1));
        u.addProperty("subnum", "" + si.size());
      }
    }
    files.put("7008/image/1.png", media.get("share.png"));
    JsonObject ap = d.getAsJsonObject("app");
    Map<String, byte[]> z = new LinkedHashMap<>();
    z.put(s(ap, "File"), ("SysLearning " + s(ap, "Version") + " (stand-in package)\n").getBytes(U));
    files.put("8080/test2.zip", zip(z));
    md5.put("app", md5(files.get("8080/test2.zip")));
    for (JsonElement e : d.getAsJsonArray("replay")) { // answers given before this run, made through the same calls
      Map<String, String> p = new HashMap<>();
      for (Map.Entry<String, JsonElement> en : e.getAsJsonArray().get(1).getAsJsonObject().entrySet()) p.put(en.getKey(), en.getValue().getAsString());
      sunny("StudentTask/" + e.getAsJsonArray().get(0).getAsString(), p, "127.0.0.1");
    }
  }

  static JsonObject parse(File f) throws IOException {
    try (Reader r = new InputStreamReader(new FileInputStream(f), U)) { return JsonParser.parseReader(r).getAsJsonObject(); }
  }

  /** The data file changed since it was read: the versions in it (apps, courses) are published, as release() does. */
  void reread() throws IOException {
    if (data.lastModified() == read) return;
    read = data.lastModified();
    JsonObject n = parse(data);
    for (String a : new String[]{"app", "readingApp"}) publish(a, n.getAsJsonObject(a).get("Version"));
    for (JsonElement e : n.getAsJsonArray("courses")) publish(s(e.getAsJsonObject(), "ID"), e.getAsJsonObject().get("Version"));
  }

  void def(JsonObject c, String parent) {
    c.addProperty("ParentID", parent);
    for (String k : new String[]{"QuestionContent", "Mp3Url", "ImgUrl", "QuestionAnswer", "UnitID"}) if (s(c, k).isEmpty()) c.addProperty(k, "");
    if (s(c, "Round").isEmpty()) c.addProperty("Round", 1);
    if (!c.has("Sort")) c.addProperty("Sort", 1);
    JsonArray sl = arr(c, "SelectList"); // options are numbered in order; only the answer needs IsAnswer
    for (int n = 0; n < sl.size(); n++) {
      JsonObject o = sl.get(n).getAsJsonObject();
      for (String k : new String[]{"SelectItem", "ImgUrl"}) if (!o.has(k)) o.addProperty(k, "");
      if (!o.has("IsAnswer")) o.addProperty("IsAnswer", 0);
      o.addProperty("Sort", n + 1);
    }
    res(c, null);
    q.put(id(c), c);
  }

  /** Media names in questions: registers them (pre null) or makes them absolute URLs. */
  void res(JsonObject o, String pre) {
    for (String k : new String[]{"Mp3Url", "ImgUrl", "QuestionAnswer"}) {
      String v = s(o, k);
      if (!v.isEmpty() && !v.contains("://")) { if (pre == null) files.put("5050/SunnyTask/Res/" + v, med(v)); else o.addProperty(k, pre + v); }
    }
    for (JsonElement e : arr(o, "SelectList")) res(e.getAsJsonObject(), pre);
  }

  byte[] med(String name) {
    String n = name.toLowerCase();
    return media.get(n.endsWith(".mp3") ? "tone.mp3" : n.endsWith(".png") ? "share.png" : n.endsWith(".mp4") ? (n.contains("silent") ? "silent.mp4" : "full.mp4") : "cover.jpg");
  }

  /** Course package: root dir first, each dir before its files; JSON paths relative to Res/, page sounds to the course. */
  byte[] courseZip(String id) throws IOException {
    String r = "Course" + id + "/";
    byte[] jpg = media.get("cover.jpg"), mp3 = media.get("tone.mp3");
    Map<String, byte[]> z = new LinkedHashMap<>();
    JsonArray cat = new JsonArray();
    int page = 1, ui = 0;
    z.put(r, null);
    for (JsonElement ue : d.getAsJsonArray("courseUnits")) {
      JsonObject u = ue.getAsJsonObject();
      JsonArray secs = new JsonArray();
      int sp = page, si = 0;
      for (JsonElement pe : u.getAsJsonArray("pages")) {
        String pf = String.format("page%03d", page++), pd = r + pf + "/";
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<buttons>");
        z.put(pd, null);
        z.put(pd + pf + ".jpg", jpg);
        for (int k = 1; k <= pe.getAsJsonArray().size(); k++) {
          String snd = String.format("%s/%03d.mp3", pf, k);
          z.put(r + snd, mp3);
          x.append("<button id=\"").append(k).append("\"><width>0.4</width><height>0.08</height><x>0.1</x><y>").append((10 + 15 * (k - 1)) / 100.0)
              .append("</y><soundpath>").append(snd).append("</soundpath></button>");
        }
        z.put(pd + pf + ".xml", x.append("</buttons>\n").toString().getBytes(U));
      }
      z.put(r + (++ui) + "/", null);
      for (JsonElement se : u.getAsJsonArray("sections")) {
        JsonObject s = se.getAsJsonObject();
        JsonArray ters = new JsonArray();
        String sd = r + ui + "/" + (++si) + "/";
        z.put(sd, null);
        z.put(sd + "c.jpg", jpg);
        for (int k = 1; k <= 2; k++) { // tertiary 1 follow-reading, 2 role-play
          String td = sd + k + "/";
          JsonObject ter = o("ID", k, "Title", s(s, "Title") + (k == 1 ? " 跟读" : " 角色扮演"), "StartPage", sp, "Img", td + "t.jpg");
          JsonArray items = new JsonArray(), src = s.getAsJsonArray(k == 1 ? "follow" : "roles"), one = new JsonArray();
          z.put(td, null);
          z.put(td + "t.jpg", jpg);
          for (int j = 0; j < src.size(); j++) {
            String snd = td + String.format("%02d.mp3", j + 1);
            z.put(snd, mp3);
            if (k == 1) items.add(o("Sort", j + 1, "Text", src.get(j).getAsString(), "Sound", snd));
            else {
              JsonArray el = new JsonArray(), rl = src.get(j).getAsJsonArray();
              el.add(o("Text", rl.get(1).getAsString(), "Sound", snd));
              items.add(o("Sort", j + 1, "Role", rl.get(0).getAsString(), "Elements", el));
            }
          }
          z.put(td + (k == 1 ? "follow.json" : "roleAct.json"), g.toJson(items).getBytes(U));
          one.add(ter);
          z.put(sd + (k == 1 ? "tertiarys_follow.json" : "tertiarys_roleAct.json"), g.toJson(one).getBytes(U));
          ters.add(ter);
        }
        secs.add(o("ID", si, "Title", s(s, "Title"), "StartPage", sp, "EndPage", page - 1, "Img", sd + "c.jpg", "Tertiaries", ters));
      }
      cat.add(o("ID", ui, "Title", s(u, "Title"), "StartPage", sp, "EndPage", page - 1, "Secondaries", secs));
    }
    z.put(r + "catalogue.json", g.toJson(cat).getBytes(U));
    return zip(z);
  }

  @Override
  public void handle(HttpExchange x) throws IOException {
    try {
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = x.getRequestBody().read(buf)) > 0; ) bo.write(buf, 0, n);
      String path = x.getRequestURI().getPath(), h = x.getRequestHeaders().getFirst("Host"), ct = x.getRequestHeaders().getFirst("Content-Type");
      Map<String, String> p = new HashMap<>();
      Map<String, byte[]> up = new HashMap<>();
      form(x.getRequestURI().getRawQuery(), p);
      if (ct != null && ct.startsWith("multipart/")) multipart(bo.toByteArray(), ct, p, up); else form(bo.toString("UTF-8"), p);
      Object r;
      synchronized (this) { reread(); r = route(x.getLocalAddress().getPort(), path, p, up, h == null ? "127.0.0.1" : h.replaceAll(":\\d+$", "")); }
      if (r == null) send(x, 404, "text/plain", "Not Found".getBytes(U));
      else if (r instanceof String) send(x, 200, "text/html; charset=utf-8", ((String) r).getBytes(U));
      else if (r instanceof JsonElement) send(x, 200, "application/json; charset=utf-8", g.toJson((JsonElement) r).getBytes(U));
      else {
        byte[] b = (byte[]) r;
        String type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg"
            : path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip" : "text/plain; charset=utf-8";
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(nz(x.getRequestHeaders().getFirst("Range")));
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        // Only a single "bytes=from-" or "bytes=from-to" range gets a 206 reply. A suffix range
        // such as "bytes=-500", or a list of several ranges, gets the whole body with 200. HTTP
        // allows a server to answer a Range request that way, but a server that honours every
        // range form would answer a suffix range with 206.
        if (m.matches() && Long.parseLong(m.group(1)) < b.length) { // media players and resumed downloads ask for ranges
          int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? b.length - 1 : (int) Math.min(b.length - 1, Long.parseLong(m.group(2)));
          x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
          send(x, 206, type, Arrays.copyOfRange(b, from, to + 1));
        } else send(x, 200, type, b);
      }
    } catch (Exception e) {
      e.printStackTrace();
      send(x, 500, "text/plain", String.valueOf(e).getBytes(U));
    }
  }

  Object route(int port, String path, Map<String, String> p, Map<String, byte[]> up, String host) throws Exception {
    byte[] f = files.get(port + path);
    if (f != null) return f;
    if (port == 5050 && path.startsWith("/SunnyTask/Api/")) return sunny(path.substring(15), p, host);
    if (port == 5050 && path.equals("/SunnyTask/FileUploadHandler.ashx")) {
      if (!up.containsKey("File")) return fail("没有收到文件");
      String n = "/SunnyTask/Upload/" + (++seq) + ".jpg";
      files.put("5050" + n, up.get("File"));
      return ok("http://" + host + ":5050" + n);
    }
    JsonObject t = tasks.get(p.get("StuTaskID"));
    if (port == 5050 && path.equals("/SunnyTask/Preview.aspx") && t != null && "1".equals(s(t, "TaskType"))) { // opening it completes the preview
      if (!done.containsKey(s(t, "StuTaskID"))) done.put(s(t, "StuTaskID"), now());
      return "<html><head><meta charset=\"utf-8\"><title>" + s(t, "TaskTitle") + "</title></head><body>" + s(t, "Preview") + "</body></html>";
    }
    if (port == 8089 && path.equals("/UserState.ashx")) return state(p.get("unum"));
    if (port == 8089 && path.matches("/(Account|Query|Pay)\\.ashx")) return reading(path.substring(1, path.indexOf('.')), p, host);
    if (port == 7007 && path.equals("/index.aspx")) return dub(p);
    String v = "9015/upload/" + p.get("fileID") + ".mp4";
    if (port == 7007 && path.equals("/AppVideoShare.aspx") && files.containsKey(v))
      return "<html><head><meta charset=\"utf-8\"><title>趣配音</title></head><body><video controls src=\"http://" + host + ":" + v + "\"></video></body></html>";
    if (port == 9015 && path.equals("/upload/") && up.containsKey("file")) {
      String id = Long.toString(System.currentTimeMillis(), 36) + (++seq);
      files.put("9015/upload/" + id + ".mp4", up.get("file"));
      return o("ID", id);
    }
    return null;
  }

  // ---- SunnyTask (5050): form fields in (some with JSON in FormData), {Success, Message, Data} out ----
  JsonObject sunny(String fn, Map<String, String> p, String host) {
    JsonObject u = find("UserID", p.get("UserID")), t = tasks.get(p.get("StuTaskID")), x = null, f, c;
    JsonArray a = new JsonArray();
    List<JsonObject> l;
    String id = p.get("StuTaskID"), e;
    int n = 0;
    if (fn.matches("Account/(ModifyPassword|VerifyAndBind|ConfirmBind|SendFeedback|UploadAvatar)") && !tok(u, p)) return fail("登录已失效，请重新登录");
    switch (fn) {
    case "Account/LoginByUserName":
      return login(find("UserName", p.get("UserName")), p.get("Password"));
    case "Account/LoginByTrueName":
      for (JsonObject y : us) if (s(y, "SchoolID").equals(p.get("SchoolID")) && s(y, "TrueName").equals(p.get("TrueName")) && (x == null || s(y, "Password").equals(p.get("Password")))) x = y;
      return login(x, p.get("Password"));
    case "Account/ModifyPassword":
      if (!s(u, "Password").equals(p.get("OldPassword"))) return fail("原密码错误");
      u.addProperty("Password", p.get("Password"));
      return ok(pub(u));
    case "Account/SendVerifyCode":
      if (nz(p.get("Phone")).isEmpty()) return fail("请输入手机号码");
      issue(p.get("Phone"));
      return ok("");
    case "Account/VerifyAndGetUser":
      if (!check(p.get("Phone"), p.get("VerifyCode"), true)) return fail("验证码错误");
      l = users("SecurityPhone", p.get("Phone"));
      return ok(o("UserCount", "" + l.size(), "UserName", join(l), "UserID", l.size() == 1 ? s(l.get(0), "UserID") : ""));
    case "Account/GetUserByUserName":
      return who(find("UserName", p.get("UserName")));
    case "Account/GetUserByTrueName":
      for (JsonObject y : us) if (x == null && s(y, "SchoolID").equals(p.get("SchoolID")) && s(y, "TrueName").equals(p.get("TrueName"))) x = y;
      return who(x);
    case "Account/ResetPassword":
      if (u == null) return fail("用户不存在");
      pw(u, p.get("Password"));
      return ok("");
    case "Account/VerifyAndBind": // a phone bound elsewhere needs ConfirmBind
      if (!check(p.get("Phone"), p.get("VerifyCode"), true)) return fail("验证码错误");
      (l = users("SecurityPhone", p.get("Phone"))).remove(u);
      if (l.isEmpty()) { bind(u, p.get("Phone")); return ok(""); }
      binds.put(s(u, "UserID"), p.get("Phone"));
      return ok("该手机号已绑定账号" + join(l) + "，确定改为绑定当前账号吗？");
    case "Account/ConfirmBind":
      if (!nz(p.get("Phone")).equals(binds.remove(s(u, "UserID")))) return fail("请先验证手机号");
      for (JsonObject y : users("SecurityPhone", p.get("Phone"))) y.addProperty("SecurityPhone", "");
      bind(u, p.get("Phone"));
      return ok("绑定成功");
    case "Account/GetAreaListByGPS":
      return area(p.get("Province"), p.get("City"), p.get("District"), 0);
    case "Account/GetCities":
      return area(p.get("ProvinceID"), null, null, 1);
    case "Account/GetDistricts":
      return area(null, p.get("CityID"), null, 2);
    case "Account/GetSchools":
      return area(null, null, p.get("DistrictID"), 3);
    case "Account/GetTeachersByStuID":
      if (u == null) return fail("用户不存在");
      for (JsonElement y : d.getAsJsonArray("teachers")) if (s(y.getAsJsonObject(), "ClassID").equals(s(u, "ClassID"))) a.add(y);
      return ok(a);
    case "Account/SendFeedback":
      feedback.add(o("UserID", p.get("UserID"), "Feedback", p.get("Feedback"), "AppVersion", p.get("AppVersion"), "Date", now()));
      return ok("");
    case "Account/Logout":
      if (u == null) return fail("用户不存在");
      u.addProperty("Token", "");
      return ok("");
    case "Account/UploadAvatar":
      u.addProperty("AvatarUrl", p.get("AvatarUrl"));
      return ok(p.get("AvatarUrl"));
    case "StudentTask/GetSemester":
      Set<String> sem = new LinkedHashSet<>();
      for (JsonObject y : tasks.values()) if (s(y, "StudentID").equals(p.get("StudentID"))) sem.add(s(y, "Semester"));
      for (String y : sem) a.add(o("Semester", y));
      return ok(a);
    case "StudentTask/GetStuTasks": // StuTaskState "0": all; otherwise those not finished
      l = new ArrayList<>();
      for (JsonObject y : tasks.values()) {
        if (!s(y, "StudentID").equals(p.get("StudentID")) || !s(y, "Semester").equals(p.get("Semester"))) continue;
        String sy = state(y);
        if (!"2".equals(sy)) n++;
        if ("0".equals(p.get("StuTaskState")) || !"2".equals(sy)) l.add(o("StuTaskID", s(y, "StuTaskID"), "TaskTitle", s(y, "TaskTitle"), "TaskType", s(y, "TaskType"),
            "Deadline", s(y, "Deadline"), "StuTaskState", sy, "StuScore", "2".equals(sy) && "3".equals(s(y, "TaskType")) ? "" + score(y) : ""));
      }
      int pc = num(p.get("PageCount"), 20), pi = Math.max(1, num(p.get("PageIndex"), 1));
      for (int k = (pi - 1) * pc; k < Math.min(l.size(), pi * pc); k++) a.add(l.get(k));
      return ok(o("UnFinishCount", "" + n, "StuTaskList", a));
    case "StudentTask/GetStuPreview":
      if (t == null || !"1".equals(s(t, "TaskType"))) return fail("预习任务不存在");
      return ok("http://" + host + ":5050/SunnyTask/Preview.aspx?StuTaskID=" + enc(id));
    case "StudentTask/GetStuTaskDetails":
      if (t == null) return fail("作业不存在");
      for (String pid : qids(t)) add(a, pid, ++n, t, host, null);
      return ok(a);
    case "StudentTask/GetStuTaskReport":
      if (t == null) return fail("作业不存在");
      for (String pid : qids(t))
        a.add(o("QuestionTitle", s(q.get(pid), "QuestionTitle"), "QuestionScore", d1(pid) ? "" : "" + Math.round(pscore(t, pid)), "IsFinish", pdone(t, pid) ? "1" : "0"));
      for (JsonObject y : ans(t).values()) n += y.get("SpendTime").getAsInt();
      return ok(o("HasWrongQue", wrong(t).isEmpty() ? "0" : "1", "QuestionList", a, "StuTaskID", id, "TrueName", s(find("UserID", s(t, "StudentID")), "TrueName"),
          "SubmitDate", nz(done.get(id)), "SpendTime", "" + n, "StuScore", "" + score(t)));
    case "StudentTask/GetStuWrongQuestions": { // parents with wrong children; big models keep all their children
      if (t == null) return fail("作业不存在");
      List<String> w = wrong(t);
      for (String pid : qids(t)) {
        n++;
        for (JsonObject y : kids.get(pid)) if (w.contains(id(y))) { add(a, pid, n, null, host, BIG.contains(s(y, "QuestionModel")) ? null : w); break; }
      }
      return ok(a);
    }
    case "StudentTask/SaveStuAnswer":
      if ((e = own(t, p.get("StudentID"))) != null) return fail(e);
      if ((c = q.get(p.get("QuestionID"))) == null) return fail("试题不存在");
      boolean r = judge(c, nz(p.get("StuAnswer")), "1".equals(p.get("IsRight")));
      (x = slot(t, id(c))).add("StuAnswer", o("Answer", nz(p.get("StuAnswer")), "StuScore", r ? 100f : 0f, "IsRight", r ? 1 : 0));
      x.addProperty("SpendTime", num(p.get("SpendTime"), 0));
      return ok("");
    case "StudentTask/SubmitTask":
      if ((e = own(t, p.get("StudentID"))) != null) return fail(e);
      done.put(id, now());
      return ok("");
    case "StudentTask/AndroidSaveStuWrongQue":
    case "StudentTask/SaveStuWrongQue": // redo answers: a right one takes the question off the wrong list
      x = tasks.get(s(f = fd(p), "StuTaskID"));
      if (x != null && s(x, "StudentID").equals(s(f, "StudentID")) && "1".equals(s(f, "IsRight")))
        fixed.computeIfAbsent(s(x, "StuTaskID"), k -> new HashSet<>()).add(s(f, "QuestionID"));
      for (JsonElement y : arr(f, "UrlList")) if (!y.isJsonNull()) a.add(y);
      return ok(a);
    case "StudentTask/SaveReadRecord": // one read-aloud pass; once Round passes are in, the best counts
      t = tasks.get(s(f = fd(p), "StuTaskID"));
      if ((e = own(t, s(f, "StudentID"))) != null) return fail(e);
      if ((c = q.get(s(f, "QuestionID"))) == null) return fail("试题不存在");
      for (JsonElement y : arr(f, "ReadRecordList")) { // per sentence for M2, the word itself for M1
        JsonObject rr = y.getAsJsonObject();
        if (!s(rr, "QuestionID").equals(id(c)) && q.containsKey(s(rr, "QuestionID"))) slot(t, s(rr, "QuestionID")).add("StuAnswer", stu(s(rr, "StuAnswer"), flt(s(rr, "StuScore"))));
        a.add(o("AudioUrl", s(rr, "StuAnswer")));
      }
      JsonArray rl = arr(x = slot(t, id(c)), "ReadRecordList");
      x.add("ReadRecordList", rl);
      rl.add(o("StuAnswer", s(f, "StuAnswer"), "StuScore", flt(s(f, "StuScore")), "Round", num(s(f, "Round"), rl.size() + 1)));
      x.addProperty("SpendTime", x.get("SpendTime").getAsInt() + num(s(f, "SpendTime"), 0));
      JsonObject b = null;
      for (JsonElement y : rl) if (b == null || y.getAsJsonObject().get("StuScore").getAsFloat() > b.get("StuScore").getAsFloat()) b = y.getAsJsonObject();
      if (rl.size() >= c.get("Round").getAsInt()) x.add("StuAnswer", stu(s(b, "StuAnswer"), b.get("StuScore").getAsFloat()));
      return ok(a);
    case "TeacherTask/GetWrongQuestions": { // WrongRate over the class's answers, for questions someone got wrong
      String tid = tasks.containsKey(p.get("TaskID")) ? s(tasks.get(p.get("TaskID")), "TaskID") : nz(p.get("TaskID"));
      l = new ArrayList<>();
      for (JsonObject y : tasks.values()) if (s(y, "TaskID").equals(tid)) l.add(y);
      if (l.isEmpty()) return fail("作业不存在");
      for (String pid : qids(l.get(0))) {
        JsonArray g1 = new JsonArray();
        boolean any = false;
        add(g1, pid, ++n, null, host, null);
        for (int k = 1; k < g1.size(); k++) {
          int tot = 0, w = 0;
          for (JsonObject y : l) {
            JsonObject an = ans(y).get(id(g1.get(k).getAsJsonObject()));
            if (an != null && an.has("StuAnswer")) { tot++; w += 1 - an.getAsJsonObject("StuAnswer").get("IsRight").getAsInt(); }
          }
          int rate = tot == 0 ? 0 : Math.round(100f * w / tot);
          g1.get(k).getAsJsonObject().addProperty("WrongRate", "" + rate);
          any |= rate > 0;
        }
        if (any) a.addAll(g1);
      }
      return ok(a);
    }
    case "Question/GetQuestionInfo":
      if ((c = q.get(p.get("QuestionID"))) == null) return fail("试题不存在");
      add(a, s(c, "ParentID").isEmpty() ? id(c) : s(c, "ParentID"), 1, null, host, null);
      return ok(a);
    case "Question/GetUnitsByBookID":
    case "Question/GetUnitsByWhere":
      return units(p);
    case "App/GetNewAppVersion": // body Form={"ID","Function","Data"}; Data of the reply is JSON text
      JsonObject ap = d.getAsJsonObject("app");
      if (!"GetNewAppVersion".equals(s(JsonParser.parseString(nz(p.get("Form"))).getAsJsonObject(), "Function"))) return fail("未知的方法");
      return ok(g.toJson(o("UpdateURL", "http://" + host + ":8080/test2.zip", "Version", s(ap, "Version"), "UpdateMD5", md5.get("app"),
          "IsUpdate", ap.get("IsUpdate"), "Description", s(ap, "Description"))));
    }
    return null;
  }

  JsonObject login(JsonObject u, String pw) {
    if (u == null || !s(u, "Password").equals(pw)) return fail("用户名或密码错误");
    u.addProperty("Token", UUID.randomUUID().toString());
    u.addProperty("LastLoginDate", now());
    return ok(pub(u));
  }

  JsonObject who(JsonObject u) {
    return u == null ? fail("用户不存在") : ok(o("Phone", s(u, "SecurityPhone").isEmpty() ? null : s(u, "SecurityPhone"), "UserName", s(u, "UserName"), "UserID", s(u, "UserID")));
  }

  /** Area cascade: GPS (from 0) fills every level, matching names or taking the first; 1..3 start below the given ID or name. */
  JsonObject area(String pv, String cv, String dv, int from) {
    JsonObject r = new JsonObject(), pr = null, c = null, di = null;
    JsonArray ps = d.getAsJsonArray("areas");
    if (from == 0) r.add("Provinces", strip(ps));
    if (from <= 1) pr = pick(ps, "Province", pv, from == 0);
    if (pr != null) { r.add("Cities", strip(pr.getAsJsonArray("Cities"))); c = pick(pr.getAsJsonArray("Cities"), "City", cv, true); }
    if (from == 2) c = pick(all(ps, "Cities"), "City", cv, false);
    if (c != null) { r.add("Districts", strip(c.getAsJsonArray("Districts"))); di = pick(c.getAsJsonArray("Districts"), "District", dv, true); }
    if (from == 3) di = pick(all(all(ps, "Cities"), "Districts"), "District", dv, false);
    if (di == null) return fail("没有找到该地区");
    if (from == 3) return ok(di.get("Schools"));
    r.add("Schools", di.get("Schools"));
    return ok(r);
  }

  static JsonObject pick(JsonArray a, String lv, String v, boolean first) {
    String x = nz(v);
    for (JsonElement e : a) if (!x.isEmpty() && (x.equals(s(e.getAsJsonObject(), lv + "ID")) || x.startsWith(s(e.getAsJsonObject(), lv + "Name")))) return e.getAsJsonObject();
    return first && a.size() > 0 ? a.get(0).getAsJsonObject() : null;
  }

  static JsonArray all(JsonArray a, String k) {
    JsonArray r = new JsonArray();
    for (JsonElement e : a) r.addAll(e.getAsJsonObject().getAsJsonArray(k));
    return r;
  }

  static JsonArray strip(JsonArray a) { // without the nested lists
    JsonArray r = new JsonArray();
    for (JsonElement e : a) {
      JsonObject o = new JsonObject();
      for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) if (en.getValue().isJsonPrimitive()) o.add(en.getKey(), en.getValue());
      r.add(o);
    }
    return r;
  }

  JsonObject units(Map<String, String> p) {
    JsonArray ul = new JsonArray();
    Set<String> gs = new HashSet<>(), rs = new HashSet<>();
    for (JsonElement e : d.getAsJsonArray("units")) {
      JsonObject u = e.getAsJsonObject();
      JsonArray ql = new JsonArray();
      if (!s(u, "MOD_ED").equals(p.get("MOD_ED")) || !s(u, "EBName").equals(p.get("EBName"))) continue;
      gs.add(s(u, "GradeID"));
      rs.add(s(u, "BookReel"));
      if (!s(u, "GradeID").equals(p.get("GradeID")) || !s(u, "BookReel").equals(p.get("BookReel"))) continue;
      for (JsonObject x : q.values()) if (s(x, "ParentID").isEmpty() && s(x, "UnitID").equals(s(u, "UnitID")))
        ql.add(o("QuestionID", id(x), "QuestionTitle", s(x, "QuestionTitle"), "Section", s(x, "Section"), "UnitID", s(u, "UnitID"), "Sort", ql.size() + 1));
      ul.add(o("UnitID", s(u, "UnitID"), "KeyWord", s(u, "KeyWord"), "UnitName", s(u, "UnitName"), "QuestionList", ql));
    }
    if (ul.size() == 0) return fail("该教材暂无题目");
    return ok(o("GradeList", sel("grades", "GradeID", gs), "BookReelList", sel("bookReels", "BookReelID", rs),
        "EditionList", sel("editions", "EditionID", Collections.singleton(p.get("MOD_ED"))), "UnitList", ul));
  }

  JsonArray sel(String list, String k, Collection<String> v) {
    JsonArray a = new JsonArray();
    for (JsonElement e : d.getAsJsonArray(list)) if (v.contains(s(e.getAsJsonObject(), k))) a.add(e);
    return a;
  }

  /** Adds a parent and its children (only those in 'only', if given), with the answers saved in task t, if given. */
  void add(JsonArray a, String pid, int sort, JsonObject t, String host, Collection<String> only) {
    List<JsonObject> l = new ArrayList<>(Collections.singleton(q.get(pid)));
    for (JsonObject c : kids.get(pid)) if (only == null || only.contains(id(c))) l.add(c);
    for (JsonObject c : l) {
      JsonObject r = c.deepCopy(), an = t == null ? null : ans(t).get(id(c));
      r.addProperty("TaskQueSort", sort);
      res(r, "http://" + host + ":5050/SunnyTask/Res/");
      if (an != null) for (String k : new String[]{"StuAnswer", "ReadRecordList"}) if (an.has(k)) r.add(k, an.get(k));
      a.add(r);
    }
  }

  boolean judge(JsonObject c, String a, boolean client) { // choices and spelling are checked here; orderings as the page judged
    JsonArray b = arr(c, "BlankAnswer");
    String m = s(c, "QuestionModel");
    for (JsonElement e : arr(c, "SelectList")) if (e.getAsJsonObject().get("IsAnswer").getAsInt() == 1) return a.equals(s(e.getAsJsonObject(), "Sort"));
    if (c.has("SelectList")) return false;
    if (m.equals("M3") && b.size() > 0) return a.equals(s(b.get(b.size() - 1).getAsJsonObject(), "Answer").replaceAll("[^A-Za-z]", ""));
    if (!m.equals("M11") && !m.equals("M17")) return client;
    for (JsonElement e : b) if (a.equals(s(e.getAsJsonObject(), "Answer"))) return true;
    return false;
  }

  static JsonObject stu(String answer, float score) { return o("Answer", answer, "StuScore", score, "IsRight", score >= 60 ? 1 : 0); }

  List<String> wrong(JsonObject t) { // unanswered or wrong children, not yet redone right
    List<String> w = new ArrayList<>();
    Set<String> fx = fixed.containsKey(s(t, "StuTaskID")) ? fixed.get(s(t, "StuTaskID")) : Collections.<String>emptySet();
    for (String pid : qids(t)) if (!d1(pid) && !fx.contains(pid)) for (JsonObject c : kids.get(pid)) {
      JsonObject a = ans(t).get(id(c));
      if (!fx.contains(id(c)) && (a == null || !a.has("StuAnswer") || a.getAsJsonObject("StuAnswer").get("IsRight").getAsInt() == 0)) w.add(id(c));
    }
    return w;
  }

  float cscore(JsonObject t, String qid) {
    JsonObject a = ans(t).get(qid);
    float b = 0;
    if (a != null && a.has("StuAnswer")) return a.getAsJsonObject("StuAnswer").get("StuScore").getAsFloat();
    if (a != null) for (JsonElement x : arr(a, "ReadRecordList")) b = Math.max(b, x.getAsJsonObject().get("StuScore").getAsFloat());
    return b;
  }

  float pscore(JsonObject t, String pid) { // M2 scores the whole dialogue; others average their children
    float sum = 0;
    if (s(q.get(pid), "QuestionModel").equals("M2")) return cscore(t, pid);
    for (JsonObject c : kids.get(pid)) sum += cscore(t, id(c));
    return kids.get(pid).isEmpty() ? 0 : sum / kids.get(pid).size();
  }

  boolean pdone(JsonObject t, String pid) {
    List<JsonObject> l = s(q.get(pid), "QuestionModel").equals("M2") ? Collections.singletonList(q.get(pid)) : kids.get(pid);
    for (JsonObject c : l) if (!d1(pid) && (!ans(t).containsKey(id(c)) || !ans(t).get(id(c)).has("StuAnswer"))) return false;
    return true;
  }

  int score(JsonObject t) {
    float sum = 0;
    int n = 0;
    for (String pid : qids(t)) if (!d1(pid)) { sum += pscore(t, pid); n++; }
    return n == 0 ? 0 : Math.round(sum / n);
  }

  String state(JsonObject t) { // 0 new, 1 started, 2 finished, 3 past the deadline
    boolean late;
    if (done.containsKey(s(t, "StuTaskID"))) return "2";
    try { late = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s(t, "Deadline")).before(new Date()); } catch (ParseException e) { late = false; }
    return late ? "3" : "3".equals(s(t, "TaskType")) && !ans(t).isEmpty() ? "1" : "0";
  }

  String own(JsonObject t, String student) {
    return t == null ? "作业不存在" : !s(t, "StudentID").equals(student) ? "这不是你的作业" : done.containsKey(s(t, "StuTaskID")) ? "作业已提交" : null;
  }

  boolean d1(String pid) { return s(q.get(pid), "QuestionModel").equals("D1"); }

  List<String> qids(JsonObject t) {
    List<String> l = new ArrayList<>();
    for (JsonElement e : arr(t, "Questions")) l.add(e.getAsString());
    return l;
  }

  Map<String, JsonObject> ans(JsonObject t) { return ans.computeIfAbsent(s(t, "StuTaskID"), k -> new HashMap<>()); }

  JsonObject slot(JsonObject t, String qid) { return ans(t).computeIfAbsent(qid, k -> o("SpendTime", 0)); }

  static JsonObject fd(Map<String, String> p) { return JsonParser.parseString(nz(p.get("FormData"))).getAsJsonObject(); }

  // ---- accounts and verify codes ----
  JsonObject find(String k, String v) {
    List<JsonObject> l = users(k, v);
    return l.isEmpty() ? null : l.get(0);
  }

  List<JsonObject> users(String k, String v) {
    List<JsonObject> l = new ArrayList<>();
    for (JsonObject u : us) if (!nz(v).isEmpty() && v.equals(s(u, k))) l.add(u);
    return l;
  }

  JsonObject byPhone(String ph) { return find("UserName", ph) != null ? find("UserName", ph) : find("SecurityPhone", ph); }

  static JsonObject pub(JsonObject u) {
    JsonObject c = u.deepCopy();
    c.remove("Password");
    return c;
  }

  static boolean tok(JsonObject u, Map<String, String> p) { return u != null && !s(u, "Token").isEmpty() && s(u, "Token").equals(p.get("Token")); }

  void pw(JsonObject u, String pw) { // a reset signs the reading devices out
    u.addProperty("Password", pw);
    if (sessions.containsKey(s(u, "UserID"))) sessions.put(s(u, "UserID"), "kick");
  }

  static void bind(JsonObject u, String ph) {
    u.addProperty("SecurityPhone", ph);
    u.addProperty("TelPhone", ph);
  }

  void issue(String phone) {
    codes.put(phone, String.format("%06d", rnd.nextInt(1000000)));
    System.out.println("[StubServer] verify code for " + phone + ": " + codes.get(phone));
  }

  boolean check(String phone, String code, boolean use) {
    boolean r = phone != null && code != null && code.equals(codes.get(phone));
    if (r && use) codes.remove(phone);
    return r;
  }

  String next(String k) {
    long m = 0;
    for (JsonObject u : us) m = Math.max(m, Long.parseLong("0" + s(u, k).replaceAll("\\D", "")));
    return "" + (m + 1);
  }

  // ---- reading (8089): body Form={"ID","Function","data":"<JSON>"}, reply {"Success","Data","ErrorMsg"} ----
  JsonObject reading(String ashx, Map<String, String> p, String host) throws Exception {
    JsonObject f = JsonParser.parseString(nz(p.get("Form"))).getAsJsonObject(), a = new JsonObject();
    try { if (JsonParser.parseString(s(f, "data")).isJsonObject()) a = JsonParser.parseString(s(f, "data")).getAsJsonObject(); } catch (JsonParseException ignored) { }
    try {
      return o("Success", true, "Data", read(ashx + "/" + s(f, "Function"), a, host), "ErrorMsg", "");
    } catch (IllegalStateException e) {
      return o("Success", false, "Data", "", "ErrorMsg", e.getMessage());
    }
  }

  Object read(String fn, JsonObject a, String host) throws Exception {
    JsonObject u = find("UserID", s(a, "UserID")), x, c;
    JsonArray l = new JsonArray();
    String n = s(a, "UserName"), ph = s(a, "TelePhone");
    long now = System.currentTimeMillis();
    switch (fn) {
    case "Account/AppLogin":
      if ((x = byPhone(n)) == null) throw err("用户不存在或已被禁用");
      if (!s(x, "Password").equals(s(a, "PassWord"))) throw err("密码错误");
      sessions.put(s(x, "UserID"), "ok");
      return o("UserNum", s(x, "UserNum"), "UserID", s(x, "UserID"), "UserSchool", s(x, "UserSchool"), "UserGrade", s(x, "UserGrade"),
          "UserPhone", s(x, "SecurityPhone"), "UseInfo", useInfo(x));
    case "Account/CheckPhone": // Success means the phone is free
      if (byPhone(ph) != null) throw err("该手机号已注册");
      return "该手机号可以注册";
    case "Account/AppRegisterMessage":
      if (ph.isEmpty()) throw err("请输入手机号码");
      issue(ph);
      return "验证码已发送";
    case "Account/AppRegister":
      if (byPhone(n) != null) throw err("该手机号已注册");
      if (!check(n, s(a, "MessageCode"), true)) throw err("验证码错误");
      us.add(o("UserID", next("UserID"), "UserName", n, "Password", s(a, "PassWord"), "TrueName", "", "SchoolID", 0, "ClassID", "", "SecurityPhone", n, "TelPhone", n,
          "UserRoles", 11, "AvatarUrl", "", "BookList", new JsonArray(), "UserNum", next("UserNum"), "UserSchool", "", "UserGrade", ""));
      return "注册成功";
    case "Account/AppCheckPhoneCode":
      if (!check(ph, s(a, "MessageCode"), false)) throw err("验证码错误");
      return "验证成功";
    case "Account/AppResetPassWord":
      if ((x = byPhone(ph)) == null) throw err("用户不存在或已被禁用");
      if (!check(ph, s(a, "MessageCode"), true)) throw err("验证码错误");
      pw(x, s(a, "PassWord"));
      return "密码重置成功";
    case "Account/SetUserInfoByCode":
      need(u);
      if ((x = byPhone(s(a, "UserPhone"))) != null && x != u) throw err("该手机号已被其他账号绑定");
      if (!check(s(a, "UserPhone"), s(a, "MessageCode"), true)) throw err("验证码错误");
      bind(u, s(a, "UserPhone")); // then as SetUserInfo
    case "Account/SetUserInfo":
      if (u == null) u = find("UserName", n); // just registered: no UserID yet
      need(u);
      for (String k : new String[]{"UserSchool", "UserGrade"}) if (a.has(k)) u.add(k, a.get(k));
      return "修改成功";
    case "Account/AppLoginOut":
      need(u);
      sessions.remove(s(u, "UserID"));
      return "已退出登录";
    case "Account/AppModifyPassWord":
      need(u);
      if (!s(u, "Password").equals(s(a, "OldPasswrod"))) throw err("原密码错误");
      u.addProperty("Password", s(a, "PassWord"));
      return "密码修改成功";
    case "Query/CheckAPPUpdate":
      x = d.getAsJsonObject("readingApp");
      if (cmp(s(x, "Version"), s(a, "Version")) <= 0) return o("UpdateType", -1, "CourseList", l);
      l.add(o("ID", s(x, "ID"), "Version", s(x, "Version"), "UpdateURL", "http://" + host + ":8080/test2.zip", "UpdateMD5", md5.get("app"), "IsUpdate", x.get("IsUpdate")));
      return o("UpdateType", 1, "CourseList", l);
    case "Query/CheckUpdate":
      c = course(s(a, "CourseID"));
      if (cmp(s(c, "Version"), s(a, "Version")) <= 0) return o("UpdateType", -1, "TryUpdate", 0, "CourseList", l);
      x = (JsonObject) read("Query/QueryCourseData", a, host);
      l.add(o("Version", s(x, "Version"), "UpdateURL", x.get("UpdateURL"), "UpdateMD5", x.get("UpdateMD5"), "CompleteURL", x.get("UpdateURL"), "CompleteMD5", x.get("UpdateMD5")));
      return o("UpdateType", 1, "TryUpdate", 0, "CourseList", l);
    case "Query/QueryCourseData":
      c = course(s(a, "CourseID"));
      return o("UpdateURL", "http://" + host + ":8089/Course/" + s(c, "ID") + ".zip", "UpdateMD5", md5.get("c" + s(c, "ID")), "Version", s(c, "Version"));
    case "Query/QueryEdGradeList":
      return d.get("editions");
    case "Query/QueryCourseList":
      for (JsonElement e : d.getAsJsonArray("courses")) if (s(e.getAsJsonObject(), "EditionID").equals(s(a, "EditionID"))) l.add(e);
      return l;
    case "Query/QueryComboList":
      return d.get("combos");
    case "Query/QueryOrderDetails": // paid orders: UseState 0 in use, 1 not begun, 2 ended
      need(u);
      SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
      for (JsonObject od : orders.values()) if (od.get("Paid").getAsBoolean() && s(od, "UserID").equals(s(u, "UserID"))) {
        long b = od.get("Start").getAsLong(), e = od.get("End").getAsLong();
        l.add(o("UseState", now < b ? 1 : now > e ? 2 : 0, "StartDate", df.format(new Date(b)), "EndDate", df.format(new Date(e)), "TotalMoney", od.get("TotalMoney"), "PayWay", s(od, "PayWay")));
      }
      return l;
    case "Query/InsertFeedBack":
      if (s(a, "Content").trim().isEmpty()) throw err("请填写您的意见或建议");
      feedback.add(a);
      return "感谢您的反馈";
    case "Query/SetUserInfo":
      need(u);
      for (String k : new String[]{"ByCourseID", "ByEditionID"}) if (a.has(k)) u.add(k, a.get(k));
      return "设置成功";
    case "Pay/GetPayList":
      return d.get("payWays");
    case "Pay/GetOrderID": { // a new unpaid order; only PaySuccess with State 0001 makes it paid
      JsonObject m = d.getAsJsonObject("merchant");
      need(u);
      if ((c = combo(s(a, "FeeComboID"))) == null) throw err("套餐不存在");
      // In WeChat Pay's app flow, the merchant server gets the prepay id from WeChat's
      // unified-order call. Here it is "wx" plus the local order ID, made without any call, so
      // WeChat holds no order for it.
      String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++seq), nonce = Long.toHexString(rnd.nextLong()), ts = "" + now / 1000, pre = "wx" + id;
      orders.put(id, o("OrderID", id, "UserID", s(u, "UserID"), "FeeComboID", s(c, "ID"), "TotalMoney", c.get("FeePrice").getAsFloat(), "PayWay", s(a, "PayWay"), "Paid", false));
      if (rsa == null) {
        KeyPairGenerator k = KeyPairGenerator.getInstance("RSA");
        k.initialize(1024);
        rsa = Base64.getEncoder().encodeToString(k.generateKeyPair().getPrivate().getEncoded());
      }
      String sign = md5(("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + s(m, "partnerid") + "&prepayid=" + pre + "&timestamp=" + ts + "&key=" + s(m, "key")).getBytes(U));
      return o("orderid", id, "ProductName", s(c, "FeeName"), "TotalMoney", c.get("FeePrice").getAsFloat(), "partnerid", s(m, "partnerid"), "prepayid", pre, "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay",
          "sign", sign.toUpperCase(), "PartnerID", s(m, "PartnerID"), "AccountID", s(m, "AccountID"), "AppPrivateSecert", rsa, "NotifyUrl", "http://" + host + ":8089/Pay.ashx");
    }
    case "Pay/PaySuccess":
      if ((x = orders.get(s(a, "OrderID"))) == null) throw err("订单不存在");
      boolean paid = "0001".equals(s(a, "State"));
      if (paid && !x.get("Paid").getAsBoolean()) {
        x.addProperty("Paid", true);
        x.addProperty("Start", now);
        x.addProperty("End", now + combo(s(x, "FeeComboID")).get("Days").getAsLong() * 86400000L);
      }
      return o("Success", paid, "UseInfo", useInfo(find("UserID", s(x, "UserID"))));
    }
    throw err("未知的方法: " + fn);
  }

  /** UseInfo: JSON text of the fee modules the user has paid for and is in, [{FeeModuleID, TrialUnit}]. */
  String useInfo(JsonObject u) {
    JsonArray l = new JsonArray();
    for (JsonObject od : orders.values())
      if (u != null && od.get("Paid").getAsBoolean() && s(od, "UserID").equals(s(u, "UserID")) && System.currentTimeMillis() <= od.get("End").getAsLong()) {
        JsonObject c = combo(s(od, "FeeComboID"));
        l.add(o("FeeModuleID", c.get("FeeModuleID"), "TrialUnit", c.get("TrialUnit")));
      }
    return g.toJson(l);
  }

  JsonObject combo(String id) {
    for (JsonElement e : d.getAsJsonArray("combos")) if (s(e.getAsJsonObject(), "ID").equals(id)) return e.getAsJsonObject();
    return null;
  }

  JsonObject course(String id) {
    for (JsonElement e : d.getAsJsonArray("courses")) if (s(e.getAsJsonObject(), "ID").equals(id)) return e.getAsJsonObject();
    throw err("课程不存在");
  }

  static void need(JsonObject u) { if (u == null) throw err("用户不存在或已被禁用"); }

  static IllegalStateException err(String m) { return new IllegalStateException(m); }

  /** UserState: unum is Base64 AES/CBC(usernum|userid|time); hex reply 0 fine, 1000 log in again, 2000 signed out, C000 unreadable. */
  byte[] state(String unum) {
    int c;
    try {
      Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
      ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(s(d, "stateKey").getBytes(U), "AES"), new IvParameterSpec(s(d, "stateIv").getBytes(U)));
      String[] f = new String(ci.doFinal(Base64.getMimeDecoder().decode(URLDecoder.decode(nz(unum), "UTF-8"))), U).split("\\|");
      JsonObject u = find("UserID", f[1]);
      String se = sessions.get(f[1]);
      c = u == null || !s(u, "UserNum").equals(f[0]) || "kick".equals(se) ? 0x2000 : se == null ? 0x1000 : 0;
    } catch (Exception e) {
      c = 0xC000;
    }
    System.out.println("[StubServer] user state: " + Integer.toHexString(c));
    return Integer.toHexString(c).getBytes(U);
  }

  // ---- dub (7007): units of edition/grade/term; none made yet -> success "false" with the fallback book ----
  JsonObject dub(Map<String, String> p) {
    JsonObject gr = null, fb = null;
    for (JsonElement e : d.getAsJsonArray("dub")) {
      JsonObject x = e.getAsJsonObject();
      if (x.has("fallback")) fb = x;
      if (s(x, "edition").equals(p.get("edition")) && s(x, "grade").equals(p.get("grade")) && s(x, "term").equals(p.get("term"))) gr = x;
    }
    return o("success", gr != null ? "true" : "false", "togalinfo", (gr != null ? gr : fb).get("units"));
  }

  // ---- small helpers ----
  static String s(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString(); }

  static String id(JsonObject o) { return s(o, "QuestionID"); }

  static String nz(String v) { return v == null ? "" : v; }

  static JsonArray arr(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray(); }

  static int num(String v, int def) {
    try { return Integer.parseInt(v.trim()); } catch (Exception e) { return def; }
  }

  static float flt(String v) {
    try { return Float.parseFloat(v.trim()); } catch (Exception e) { return 0; }
  }

  static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }

  static String enc(String v) {
    try { return URLEncoder.encode(nz(v), "UTF-8"); } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
  }

  static String join(List<JsonObject> l) {
    StringBuilder b = new StringBuilder();
    for (JsonObject o : l) b.append(b.length() > 0 ? "," : "").append(s(o, "UserName"));
    return b.toString();
  }

  static int cmp(String a, String b) { // dotted version numbers; a leading "V" is ignored
    String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
    for (int n = 0, c; n < Math.max(x.length, y.length); n++) if ((c = Integer.compare(n < x.length ? num(x[n], 0) : 0, n < y.length ? num(y[n], 0) : 0)) != 0) return c;
    return 0;
  }

  static JsonObject ok(Object data) { return o("Success", true, "Message", "", "Data", data); }

  static JsonObject fail(String m) { return o("Success", false, "Message", m, "Data", ""); }

  static JsonObject o(Object... kv) {
    JsonObject r = new JsonObject();
    for (int n = 0; n < kv.length; n += 2) {
      Object v = kv[n + 1];
      r.add((String) kv[n], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
          : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
    }
    return r;
  }

  static String md5(byte[] b) {
    try { return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b))); } catch (NoSuchAlgorithmException e) { throw new RuntimeException(e); }
  }

  static byte[] zip(Map<String, byte[]> m) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(b)) {
      for (Map.Entry<String, byte[]> e : m.entrySet()) {
        z.putNextEntry(new ZipEntry(e.getKey()));
        if (e.getValue() != null) z.write(e.getValue());
        z.closeEntry();
      }
    }
    return b.toByteArray();
  }

  static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
    for (String kv : nz(s).split("&"))
      if (kv.indexOf('=') > 0) p.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
  }

  static void multipart(byte[] b, String ct, Map<String, String> f, Map<String, byte[]> files) {
    String bd = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
    for (String part : new String(b, L).split(Pattern.quote(bd))) {
      int h = part.indexOf("\r\n\r\n");
      Matcher m = Pattern.compile(" name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
      if (!m.find()) continue;
      String body = part.substring(h + 4);
      byte[] v = (body.endsWith("\r\n") ? body.substring(0, body.length() - 2) : body).getBytes(L);
      if (part.substring(0, h).contains("filename=")) files.put(m.group(1), v); else f.put(m.group(1), new String(v, U));
    }
  }

  static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
    x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
    try (OutputStream o = x.getResponseBody()) { o.write(b); }
  }
}
