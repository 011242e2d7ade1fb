/*
 * Supports in-app updates in two independent steps. getServerVersion fetches an XML update
 * description and returns its version, download URL and description text. downAndInstallApk
 * downloads a package from a URL to a fixed local file, reports progress on a ProgressDialog, then
 * hands the file to the system installer. The two methods share no state.
 */
package com.pelroria.capi.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.utils.FileUtil;
import com.pelroria.capi.utils.xml.kdom.Document;
import com.pelroria.capi.utils.xml.kdom.Element;
import com.pelroria.capi.utils.xml.parser.XmlParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class ProcedureVersionUpdateUtil {

    /**
     * Returns null when the body is empty or when any step throws, including a missing update,
     * version, url or description element, because the resulting exception is caught below.
     */
    public static String[] getServerVersion(String execurl) {
        String[] version_downurl = null;
        InputStream inStream = null;
        ByteArrayOutputStream bos = null;
        ByteArrayInputStream bis = null;
        InputStreamReader inputStreamReader = null;
        try {
            URL url = new URL(execurl);
            URLConnection con = url.openConnection();
            con.connect();
            inStream = con.getInputStream();
            bos = new ByteArrayOutputStream();
            int ch = -1;
            // Reads one byte per call until end of stream, so the whole response is buffered in
            // memory.
            while ((ch = inStream.read()) != -1) {
                bos.write(ch);
            }
            // The bytes are decoded with the platform default charset, then re-encoded as UTF-8
            // below for the parser's reader.
            String content = new String(bos.toByteArray());
            if (content == null || content.equals("") || content.length() == 0) {
                // The finally block still runs here and closes the streams opened so far.
                return null;
            } else {
                version_downurl = new String[3];
                bis = new ByteArrayInputStream(content.getBytes("UTF-8"));
                inputStreamReader = new InputStreamReader(bis, "UTF-8");
                XmlParser xmlParser = new XmlParser(inputStreamReader);
                Document document = new Document();
                document.parse(xmlParser);
                // Expects a root update element whose version, url and description children fill
                // indices 0, 1 and 2 of the result.
                Element elHead = document.getElement("update");
                String version = elHead.getElement("version").getText();
                String downUrl = elHead.getElement("url").getText();
                String desc = elHead.getElement("description").getText();
                version_downurl[0] = version;
                version_downurl[1] = downUrl;
                version_downurl[2] = desc;
            }
        } catch (Exception e) {
            e.printStackTrace();
            version_downurl = null;
        } finally {
            try {
                if (bis != null)
                    bis.close();
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (inStream != null)
                    inStream.close();
                if (bos != null)
                    bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return version_downurl;
    }

    /**
     * Returns false for an empty path, a non-200 response or any exception, and true once the
     * install screen has been requested. pbar is dereferenced on the 200 path, so it must not be
     * null.
     */
    public static boolean downAndInstallApk(Activity mActivity, String apkPath, String apkname, ProgressDialog pbar) {
        if ((apkPath == null) || (apkPath.length() == 0)) {
            return false;
        }
        String baseFilePath = Configuration.FILEROOT + "apk/";
        boolean isDownSuccess = true;
        try {
            // The file name is fixed, so each download replaces the previous one.
            String filePath = "wellsurvey-android-client.apk";
            File file = FileUtil.getCaptureFile(baseFilePath, filePath);
            // Any earlier copy is deleted and recreated, so writing starts from an empty file.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
            URL urlPath = new URL(apkPath);
            HttpURLConnection conn = (HttpURLConnection) urlPath.openConnection();
            // Only connecting is limited to 5000 ms; no read timeout is set here.
            conn.setConnectTimeout(5000);
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {

                int fileLength = conn.getContentLength();
                // getContentLength returns -1 when the server sends no length, which leaves the
                // bar without a usable maximum.
                pbar.setMax(fileLength);
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                // Progress is the running byte total: after three full 1024-byte reads, the bar
                // shows 3072 of fileLength.
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pbar.setProgress(total);
                }
                fos.close();
                bis.close();
                is.close();

                // Built from the same base path and name as the download target.
                File filePathNew = new File(baseFilePath + "" + filePath);

                Intent it = new Intent();
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setAction("android.intent.action.VIEW");
                it.setDataAndType(Uri.fromFile(filePathNew), "application/vnd.android.package-archive");

                // Request code 2 lets the activity identify the installer's return in
                // onActivityResult.
                mActivity.startActivityForResult(it, 2);
                return true;
            } else {
                isDownSuccess = false;
            }
            return isDownSuccess;
        } catch (Exception ex) {

            ex.printStackTrace();
            isDownSuccess = false;
            return isDownSuccess;
        }
    }

}
