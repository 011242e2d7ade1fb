/*
 * Sends GET, form POST and multipart upload requests through HttpURLConnection and downloads files
 * to disk. All of these use open, which applies the timeouts and attaches the session cookie held
 * by SurveyApplication. After a response is read, saveCookie stores the first name=value pair of a
 * Set-Cookie header back into SurveyApplication for later requests. Connection and I/O errors are
 * logged: request and uploadFileData return an empty string, and downFile returns -1.
 */
package com.pelroria.capi.http;

import android.util.Log;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.utils.FileUtil;
import com.pelroria.capi.utils.FileUtils;
import com.pelroria.capi.utils.GUIDUtil;
import com.pelroria.capi.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * HTTP 请求：返回应答正文（UTF-8），任何失败都返回 ""。保存服务器设置的会话 cookie，之后的请求都带上它
 */
public class HttpRequest {
	private static final String TAG = "HttpRequest";
	/**
	 * 30 seconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 30000;

	public HttpRequest() {
	}

	public static String getHttpContentStr(String url) {
		return request(url, null, null, 0);
	}

	public static String postHttpContentStr(String url, byte[] data) {
		// The body length is known up front, so request can send it in fixed-length mode.
		return request(url, "application/x-www-form-urlencoded", new ByteArrayInputStream(data), data.length);
	}

	/**
	 * 下载到 destDir + fileName，失败返回 -1，成功返回 0
	 */
	public static int downFile(String url, String destDir, String fileName) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// getInputStream sends the request and reads the response headers, so it must come
			// before saveCookie. An error status of 400 or above throws here, and the method
			// returns -1.
			InputStream in = conn.getInputStream();
			saveCookie(conn);
			// getCaptureFile creates the target directory if needed, and FileUtils.copy closes
			// both streams when it finishes.
			FileUtils.copy(in, new FileOutputStream(FileUtil.getCaptureFile(destDir, fileName)));
			return 0;
		} catch (Exception e) {
			Log.e(TAG, "downFile " + url, e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * multipart/form-data 上传：params 的每一项 {name, value} 为一个字段，文件字段名为 file，
	 * 文件取自 Configuration.FILE_IMAGE（图片）或 Configuration.FILE_AUDIO（录音）
	 */
	public static String uploadFileData(String url, String fileName, List<String[]> params, boolean isPicture) {
		// A GUID-based boundary is made per upload. Each field part is framed as --boundary, CRLF,
		// headers, a blank line, the value, and CRLF.
		String boundary = "----" + GUIDUtil.getGuidStr();
		StringBuilder head = new StringBuilder();
		for (String[] param : params) {
			head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(param[0])
					.append("\"\r\n\r\n").append(param[1]).append("\r\n");
		}
		head.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
				.append(fileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		// isPicture chooses the folder the file is read from; fileName is used both for this path
		// and for the filename in the part header.
		File file = new File(isPicture ? Configuration.FILE_IMAGE : Configuration.FILE_AUDIO, fileName);
		byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
		byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
		// A missing file throws FileNotFoundException before any connection opens, so the method
		// returns an empty string.
		try {
			// The body streams the head bytes, then the file, then the closing boundary, without
			// loading the file into memory.
			InputStream body = new SequenceInputStream(new ByteArrayInputStream(headBytes),
					new SequenceInputStream(new FileInputStream(file), new ByteArrayInputStream(tailBytes)));
			// The declared length must equal the bytes sent. For example, a 300-byte head, a
			// 10000-byte file and a 44-byte tail give 10344. If the file changes size before
			// sending, the fixed-length stream fails and the result is an empty string.
			return request(url, "multipart/form-data; boundary=" + boundary, body, headBytes.length + file.length() + tailBytes.length);
		} catch (IOException e) {
			Log.e(TAG, "uploadFileData " + fileName, e);
			return "";
		}
	}

	/**
	 * body 为 null 时 GET，否则以 contentType POST 长度为 length 的 body
	 */
	private static String request(String url, String contentType, InputStream body, long length) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length mode sends a Content-Length header and streams the body instead of
				// buffering it.
				conn.setFixedLengthStreamingMode(length);
				// FileUtils.copy closes both the source body stream and the connection's output
				// stream.
				FileUtils.copy(body, conn.getOutputStream());
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			FileUtils.copy(conn.getInputStream(), result);
			saveCookie(conn);
			// The response is always decoded as UTF-8, whatever charset the server declares.
			return result.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, url, e);
			return "";
		} finally {
			if (conn != null) {
				// Disconnecting in finally releases the connection on both success and failure.
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		String cookie = SurveyApplication.getInstance().getCookie();
		if (StringUtil.isNotBlank(cookie)) {
			conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	private static void saveCookie(HttpURLConnection conn) {
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (StringUtil.isNotBlank(setCookie)) {
			// Only the part before the first semicolon is kept; for example, a=1; Path=/ stores
			// a=1.
			SurveyApplication.getInstance().setCookie(setCookie.split(";")[0]);
		}
	}
}
