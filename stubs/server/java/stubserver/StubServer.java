/*
 * Stand-in for the interview server the app talks to (the /capi-integration/ endpoints, the
 * questionnaire files and the APK download). Not the real server: a small replacement that keeps its
 * seed data (stubs/server/data, or -Dstub.data=DIR) in memory together with what the app sends it.
 * Start: StubServer.start(port) from a test, or main(args) with the port as args[0] (default 8090).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	private static final String API = "/capi-integration/";
	/** parameters each endpoint needs (non-empty) */
	private static final Map<String, String[]> REQUIRED = new HashMap<>();
	static {
		REQUIRED.put("login.action", new String[]{"username", "password"});
		REQUIRED.put("interviewer/modifyInterviewerPassword.action", new String[]{"interviewerId", "oldPassword", "newPassword"});
		REQUIRED.put("getSurveys.action", new String[]{"interviewerId"});
		REQUIRED.put("getSamples.action", new String[]{"interviewerId", "surveyId"});
		REQUIRED.put("getNotices.action", new String[]{"interviewerId"});
		REQUIRED.put("getMessages.action", new String[]{"interviewerId"});
		REQUIRED.put("getAppVersion.action", new String[]{});
		REQUIRED.put("survey/syncQuota.action", new String[]{"surveyId"});
		REQUIRED.put("submitResponse.action", new String[]{"surveyId", "responseId"});
		REQUIRED.put("submitResponseAudio.action", new String[]{"responseId", "audioName"});
		REQUIRED.put("submitResponsePic.action", new String[]{"fileName"});
		REQUIRED.put("submitResponsePos.action", new String[]{"responseId"});
		REQUIRED.put("submitInterviewerPos.action", new String[]{"interviewerId"});
		REQUIRED.put("sample/submitSample.action", new String[]{"surveyId", "sampleId"});
		REQUIRED.put("notice/submitNoticeReadStatus.action", new String[]{"noticeId"});
	}

	private final HttpServer server;
	private final File data;
	private final File store;
	private final JSONArray interviewers, surveys, samples, notices, messages, quotas;
	private final JSONObject version;
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();
	/** surveyId -> responseId -> responseType of every response received */
	private final Map<String, Map<String, String>> responses = new HashMap<>();

	private StubServer(int port) throws Exception {
		data = new File(System.getProperty("stub.data", "stubs/server/data"));
		interviewers = new JSONArray(read("interviewers.json"));
		surveys = new JSONArray(read("surveys.json"));
		samples = new JSONArray(read("samples.json"));
		notices = new JSONArray(read("notices.json"));
		messages = new JSONArray(read("messages.json"));
		quotas = new JSONArray(read("quotas.json"));
		version = new JSONObject(read("version.json"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new File("target/stub-server/" + server.getAddress().getPort());
		server.createContext("/", this::handle);
		server.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException("stub server seed data: " + e, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("stub server at " + s.getBaseUrl() + " (data " + s.data.getAbsolutePath() + ")");
		Thread.currentThread().join();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** form fields of each request to the endpoint (last path segment without ".action"), in order */
	public synchronized List<Map<String, String>> received(String endpointName) {
		return new ArrayList<>(received.getOrDefault(endpointName, new ArrayList<>()));
	}

	/** a file received by submitResponseAudio / submitResponsePic, or null */
	public File storedFile(String name) {
		File f = new File(store, new File(name).getName());
		return f.isFile() ? f : null;
	}

	public synchronized void setAppVersion(int appVersion) {
		try {
			version.put("appUpdateVersion", appVersion);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), UTF_8);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(API) && REQUIRED.containsKey(path.substring(API.length()))) {
				api(ex, path.substring(API.length()));
			} else if (path.startsWith("/questionnaire/") || path.startsWith("/apk/")) {
				File root = new File(data, path.substring(1, path.indexOf('/', 1)));
				File f = new File(data, path.substring(1));
				if (f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
					send(ex, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
				} else {
					send(ex, 404, "text/plain", "404 Not Found".getBytes(UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", "404 Not Found".getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static String type(String name) {
		if (name.endsWith(".html")) return "text/html; charset=utf-8";
		if (name.endsWith(".js")) return "application/javascript; charset=utf-8";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void api(HttpExchange ex, String action) throws Exception {
		Map<String, String> p = new LinkedHashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		boolean hasFile = false;
		if (type != null && type.startsWith("multipart/form-data")) {
			hasFile = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
		} else {
			form(new String(body, UTF_8), p);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
		JSONObject reply;
		synchronized (this) {
			String name = action.substring(action.lastIndexOf('/') + 1).replace(".action", "");
			received.computeIfAbsent(name, k -> new ArrayList<>()).add(p);
			reply = answer(action, p, hasFile, base, ex);
		}
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(UTF_8));
	}

	private JSONObject answer(String action, Map<String, String> p, boolean hasFile, String base, HttpExchange ex) throws Exception {
		for (String key : REQUIRED.get(action)) {
			if (p.get(key) == null || p.get(key).isEmpty()) return fail("缺少参数 " + key);
		}
		String interviewerId = p.get("interviewerId");
		if (interviewerId != null && find(interviewers, "id", interviewerId) == null) {
			return fail("访问员不存在");
		}
		switch (action) {
		case "login.action": {
			JSONObject u = find(interviewers, "username", p.get("username"));
			if (u == null || !u.getString("password").equals(p.get("password"))) return fail("用户名或密码错误");
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
			return ok().put("extras", new JSONObject().put("interviewer_id", u.getString("id")).put("interviewer_name", u.getString("name")));
		}
		case "interviewer/modifyInterviewerPassword.action": {
			JSONObject u = find(interviewers, "id", interviewerId);
			if (!u.getString("password").equals(p.get("oldPassword"))) return fail("原密码错误");
			u.put("password", p.get("newPassword"));
			return ok();
		}
		case "getSurveys.action": {
			JSONArray list = new JSONArray();
			for (JSONObject s : assigned(interviewerId)) {
				JSONObject o = new JSONObject(s.toString());
				o.remove("interviewer_ids");
				String id = s.getString("id"), dir = id + "-v" + s.getString("questionnaire_version");
				int[] counts = counts(id);
				o.put("submit_response_quantity", counts[0]).put("valid_response_quantity", counts[1]);
				StringBuilder res = new StringBuilder();
				File[] images = new File(data, "questionnaire/" + dir + "/images").listFiles();
				if (images != null) Arrays.sort(images);
				for (int i = 0; images != null && i < images.length; i++) {
					res.append(res.length() > 0 ? "," : "").append(base).append("/questionnaire/").append(dir).append("/images/").append(images[i].getName());
				}
				list.put(o.put("questionnaire_resources", res.toString()));
			}
			return ok().put("data", list);
		}
		case "getSamples.action":
			return ok().put("data", isAssigned(interviewerId, p.get("surveyId")) ? ofSurvey(samples, p.get("surveyId")) : new JSONArray());
		case "getNotices.action":
			return ok().put("data", notices);
		case "getMessages.action": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < messages.length(); i++) {
				JSONObject o = new JSONObject(messages.getJSONObject(i).toString());
				if (interviewerId.equals(o.remove("interviewer_id"))) list.put(o);
			}
			return ok().put("data", list);
		}
		case "getAppVersion.action":
			return ok().put("appUpdateVersion", version.getInt("appUpdateVersion"))
					.put("appUpdateUrl", base + "/apk/" + version.getString("appUpdateFile"))
					.put("appUpdateDesc", version.getString("appUpdateDesc"));
		case "survey/syncQuota.action":
			return ok().put("data", ofSurvey(quotas, p.get("surveyId")));
		case "submitResponse.action": {
			String surveyId = p.get("surveyId");
			responses.computeIfAbsent(surveyId, k -> new LinkedHashMap<>()).put(p.get("responseId"), String.valueOf(p.get("responseType")));
			int[] counts = counts(surveyId);
			return ok().put("extras", new JSONObject().put("submit_response_quantity", counts[0]).put("valid_response_quantity", counts[1]));
		}
		case "submitResponseAudio.action":
		case "submitResponsePic.action":
			if (!hasFile) return fail("缺少文件");
			return ok();
		case "notice/submitNoticeReadStatus.action": {
			JSONObject n = find(notices, "id", p.get("noticeId"));
			if (n == null) n = find(messages, "id", p.get("noticeId"));
			if (n == null) return fail("公告不存在");
			if (p.get("status") != null && !p.get("status").isEmpty()) n.put("is_read", p.get("status"));
			return ok();
		}
		default: // submitResponsePos, submitInterviewerPos, sample/submitSample: stored above
			return ok();
		}
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("success", true).put("msg", "");
	}

	private static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("success", false).put("msg", msg);
	}

	private static JSONObject find(JSONArray list, String key, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
		}
		return null;
	}

	/** the rows of the list that belong to the survey */
	private static JSONArray ofSurvey(JSONArray list, String surveyId) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("survey_id").equals(surveyId)) rows.put(list.getJSONObject(i));
		}
		return rows;
	}

	private List<JSONObject> assigned(String interviewerId) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < surveys.length(); i++) {
			JSONArray ids = surveys.getJSONObject(i).getJSONArray("interviewer_ids");
			for (int j = 0; j < ids.length(); j++) {
				if (ids.getString(j).equals(interviewerId)) list.add(surveys.getJSONObject(i));
			}
		}
		return list;
	}

	private boolean isAssigned(String interviewerId, String surveyId) throws Exception {
		for (JSONObject s : assigned(interviewerId)) {
			if (s.getString("id").equals(surveyId)) return true;
		}
		return false;
	}

	/** {submitted, valid} responses of a survey; a re-sent responseId counts once */
	private int[] counts(String surveyId) {
		Map<String, String> types = responses.getOrDefault(surveyId, new HashMap<>());
		int valid = 0;
		for (String t : types.values()) {
			if ("valid".equals(t)) valid++;
		}
		return new int[]{types.size(), valid};
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}

	/** text parts become fields; the part with a filename is stored and its field holds the file name */
	private boolean multipart(byte[] body, String boundary, Map<String, String> p) throws IOException {
		boolean hasFile = false;
		byte[] delim = ("--" + boundary).getBytes(UTF_8);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF after the boundary
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF_8), start);
			String head = new String(body, start, headEnd - start, UTF_8);
			int from = headEnd + 4, to = next - 2; // content ends before CRLF--boundary
			String name = attr(head, "name"), fileName = attr(head, "filename");
			if (fileName != null) {
				fileName = new File(fileName.replace('\\', '/')).getName();
				store.mkdirs();
				Files.write(new File(store, fileName).toPath(), Arrays.copyOfRange(body, from, to));
				p.put(name, fileName);
				hasFile = true;
			} else if (name != null) {
				p.put(name, new String(body, from, to - from, UTF_8));
			}
			pos = next;
		}
		return hasFile;
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) return null;
		i += key.length() + 4;
		return head.substring(i, head.indexOf('"', i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
