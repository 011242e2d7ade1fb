/*
 * Provides the "more" screen of the survey app, whose buttons open the password, settings, about
 * and feedback screens, check the server for a newer APK, upload answer sheets still stored
 * locally, or log the interviewer out. Each click becomes a Message whose what is the clicked
 * view's id, and mHandler routes it. The same handler receives result codes posted from background
 * work, so dialogs and toasts are updated on the main thread. The version check runs in an
 * AsyncTask that shares the description field with its callback, and an accepted download runs on
 * a plain thread that reports back with DOWM_INSTALL_APK. Uploads run in the inner
 * submitResponseData task, which posts each pending response and flags it on a success reply.
 */
package com.pelroria.capi.activities.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.activities.LoginActivity;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.SampleDao;
import com.pelroria.capi.dbAction.SurveyDao;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.services.BaiduLocationService;
import com.pelroria.capi.services.SubmitDataService;
import com.pelroria.capi.services.SyncNoticteDataService;
import com.pelroria.capi.utils.CommonUtil;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.AlertDialogUtil;
import com.pelroria.capi.view.CommonToast;
import com.pelroria.capi.view.ProcedureVersionUpdateUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    public static boolean isBind = false;

    private Button pwdManamge;

    private Button upload_recordBtn;

    private Button syncBtn;

    private Button check_update;

    private Button submitResponseBtn;

    private Button aboutBtn;

    private Button feedbackBtn;

    private Button logoutBtn;

    private ProgressDialog progress;

    private ProgressDialog pd;

    private String TAG = "MoreActivity";

    /**
     * Message codes handled by mHandler alongside the view ids. Layout ids are large generated
     * resource values, so they never meet these small numbers in the same switch.
     */
    private final int REMOVE = 10;
    private final int ERROR = 11;
    private final int DISMISS = 12;
    private final int DOWNERROR = 13;
    private final int SUCCESS = 14;
    private final int UPLOADERRORSUCCESS = 15;
    private final int UPLOADERRORFAIL = 16;
    private final int DOWM_INSTALL_APK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires a window feature to be requested before setContentView; requesting it
        // afterwards throws because the window decor already exists.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registers this activity with the application object, whose exit() is called by the
        // logout branch.
        SurveyApplication.getInstance().addActivity(this);
        setContentView(R.layout.more_main_activity);
        setupViews();
    }

    /**
     * setup controls in views
     */
    private void setupViews() {
        pwdManamge = (Button) findViewById(R.id.pwd);
        pwdManamge.setOnClickListener(this);

        upload_recordBtn = (Button) findViewById(R.id.services);
        upload_recordBtn.setOnClickListener(this);

        check_update = (Button) findViewById(R.id.check_update);
        check_update.setOnClickListener(this);

        submitResponseBtn = (Button) findViewById(R.id.submit_response);
        submitResponseBtn.setOnClickListener(this);
        aboutBtn = (Button) findViewById(R.id.btn_about);
        aboutBtn.setOnClickListener(this);

        feedbackBtn = (Button) findViewById(R.id.feedbackBtn);
        feedbackBtn.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("更多");

        logoutBtn = (Button) findViewById(R.id.btn_logout);
        logoutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id becomes the message code, so handleMessage's button cases must
        // match the ids wired up in setupViews. An id with no case is silently ignored.
        int id = view.getId();
        Message msg = mHandler.obtainMessage(id);
        if (msg != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Created on the main thread, so messages sent from the download thread are handled where
     * dialogs and toasts may be shown.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            int what = msg.what;
            Intent mIntent;
            switch (what) {
                case R.id.submit_response:

                    getNotUploadResponseData();
                    break;

                case R.id.pwd:
                    mIntent = new Intent(MoreActivity.this,
                            ChangePassWordActivity.class);
                    startActivity(mIntent);
                    break;

                case R.id.services:
                    mIntent = new Intent(MoreActivity.this,
                            SettingsActivity.class);
                    startActivity(mIntent);
                    break;
                case R.id.check_update:
                    checkVersion();
                    break;

                case R.id.btn_about:
                    mIntent = new Intent(MoreActivity.this, AboutActivity.class);
                    startActivity(mIntent);
                    break;

                case R.id.feedbackBtn:
                    mIntent = new Intent(MoreActivity.this,
                            FeedbackActivity.class);
                    startActivity(mIntent);
                    break;

                // Background services are stopped and autologin is cleared in preferences before
                // the app-wide exit, cookie clearing and database re-initialisation. Only after
                // that is the login screen started and this one finished.
                case R.id.btn_logout:
                    stopService(new Intent(MoreActivity.this,
                            SubmitDataService.class));
                    stopService(new Intent(MoreActivity.this,
                            BaiduLocationService.class));
                    stopService(new Intent(MoreActivity.this,
                            SyncNoticteDataService.class));
                    PreferencesUtil.putBoolean(MoreActivity.this, "autologin", false);
                    SurveyApplication.getInstance().exit();
                    SurveyApplication.getInstance().cleanCookie();
                    DBOperation.getInstance(MoreActivity.this).initInstance();
                    Intent intent = new Intent();
                    intent.setClass(MoreActivity.this, LoginActivity.class);
                    MoreActivity.this.startActivity(intent);
                    MoreActivity.this.finish();
                    break;

                // 提醒已经是最新版本
                case REMOVE:
                    pd.dismiss();
                    CommonToast.makeText(MoreActivity.this, "已是最新版本!")
                            .show();
                    break;
                case ERROR:
                    Toast.makeText(MoreActivity.this, "获取版本失败!",
                            Toast.LENGTH_LONG).show();
                    break;
                case DISMISS:
                    break;

                case DOWNERROR:
                    pd.dismiss();
                    Toast.makeText(MoreActivity.this, "下载失败!", Toast.LENGTH_LONG)
                            .show();
                    break;
                case SUCCESS:
                    pd.dismiss();

                    break;

                // msg.obj carries the Boolean boxed by the download thread. The progress dialog is
                // closed either way, and a toast appears only when downAndInstallApk returned
                // false.
                case DOWM_INSTALL_APK:
                    boolean isSuccess = (Boolean) msg.obj;
                    if (progress != null) {
                        progress.dismiss();
                    }
                    if (!isSuccess) {
                        Toast.makeText(MoreActivity.this, "新版本下载失败!",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case UPLOADERRORSUCCESS:
                    pd.dismiss();
                    Toast.makeText(MoreActivity.this, "上传成功!",
                            Toast.LENGTH_LONG).show();
                    break;
                case UPLOADERRORFAIL:
                    pd.dismiss();
                    Toast.makeText(MoreActivity.this, "上传失败!",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }

        ;

    };

    /**
     * Written by checkVersion's background step and read by its onPostExecute as the dialog text.
     * AsyncTask runs onPostExecute only after doInBackground returns, so the callback sees the
     * value just written.
     */
    private String description = "";

    /**
     * check the server for a newer version of the APK
     */
    private void checkVersion() {

        AsyncTask<String, String[], String[]> asyncTask = new AsyncTask<String, String[], String[]>() {

            @Override
            protected String[] doInBackground(String... params) {

                String status = "default";
                // get version of application info
                String[] versionInfo = null;
                String versionData = HttpRequest.getHttpContentStr(SurveyApplication.getInstance().getHostUrl()
                        + "/capi-integration/getAppVersion.action?");
                Map<String, Object> map = JsonUtil.jsonStrToMap(versionData);
                // A null map from the parse is what marks the whole check as failed below.
                if (map != null) {
                    versionInfo = new String[3];
                    // Concatenating with an empty string turns a missing key into the text "null"
                    // rather than a null reference.
                    versionInfo[0] = map.get("appUpdateVersion") + "";
                    versionInfo[1] = map.get("appUpdateUrl") + "";
                    versionInfo[2] = map.get("appUpdateDesc") + "";
                }

                // The version defaults to 1 and the URL to null, so the result array is still
                // complete on the error path.
                int version = 1;
                String downUrl = null;
                // update version of application info
                if (versionInfo == null) {
                    status = "error";
                } else {
                    // get version
                    version = StringUtil.String2Int(versionInfo[0], 1);
                    // get apk down load url
                    downUrl = versionInfo[1];
                    description = versionInfo[2];
                    if (StringUtil.isBlank(description)) {
                        description = "请下载最新版本";
                    }
                    int currentVersion = CommonUtil
                            .getCurrentVersionCode(MoreActivity.this);
                    // compare version of application
                    if (version > currentVersion) {
                        status = "update";
                    } else {
                        status = "donotUpdate";
                    }
                }

                // Index 0 holds the status, 1 the server version as text, and 2 the download URL.
                // onPostExecute and the download thread read these positions.
                return new String[]{status, version + "", downUrl};
            }

            @Override
            protected void onPostExecute(final String[] strArr) {
                // Closes a progress dialog left over from an earlier download, if one exists.
                if (progress != null) {
                    progress.dismiss();
                }
                String status = strArr[0];
                // Only "update" offers the download. "error" goes through mHandler's ERROR case,
                // and anything else shows the up-to-date toast directly.
                if ("update".equals(status)) {
                    // The dialog is not cancelable and has only the download button, so pressing
                    // it is the one way to close the dialog.
                    new AlertDialog.Builder(MoreActivity.this)
                            .setCancelable(false)
                            .setTitle("系统提示")
                            .setMessage(description)
                            .setPositiveButton("下载",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            progress = new ProgressDialog(
                                                    MoreActivity.this);
                                            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                            progress.setTitle("提示");
                                            progress.setMessage("正在下载新版本，请稍后...");
                                            progress.setIndeterminate(false);
                                            progress.setCancelable(false);
                                            progress.show();
                                            // downAndInstallApk receives the progress dialog and
                                            // runs off the main thread. Its outcome is posted to
                                            // mHandler rather than shown here, because this thread
                                            // must not touch views.
                                            new Thread() {
                                                public void run() {
                                                    boolean isSuccess = ProcedureVersionUpdateUtil
                                                            .downAndInstallApk(
                                                                    MoreActivity.this,
                                                                    strArr[2],
                                                                    strArr[1],
                                                                    progress);
                                                    Message msg = mHandler
                                                            .obtainMessage(DOWM_INSTALL_APK);
                                                    msg.obj = isSuccess;
                                                    msg.sendToTarget();
                                                }
                                            }.start();
                                        }
                                    }).show();
                } else if ("error".equals(status)) {
                    mHandler.sendEmptyMessage(ERROR);
                } else {
                    Toast.makeText(MoreActivity.this, "当前已经是最新版本！", Toast.LENGTH_LONG).show();
                }
            }

        };
        asyncTask.execute();
    }

    /**
     * 没有上传的答卷数据上传
     */

    private void getNotUploadResponseData() {
        // The list is read here only to decide whether to ask the user. The upload task reads it
        // again when it runs.
        List<ResponseItem> uploadList = ResponseDao.getInstance(this)
                .getNoUpLoadResponseData();
        // A null list and an empty list both count as everything uploaded.
        if (uploadList != null && uploadList.size() > 0) {

            AlertDialogUtil
                    .confirm(this,
                            "当前有答卷数据未提交，请在网络好的情况下进行提交 ！",
                            "返回",
                            "提交", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new submitResponseData(MoreActivity.this).execute();
                                }
                            }
                    );
        } else {
            Toast.makeText(this, "答卷数据都已上传", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs the upload through ProgressAsyncTask, whose integer result code from doTask arrives in
     * onPostExecute.
     */
    private class submitResponseData extends ProgressAsyncTask {

        public submitResponseData(Activity activity) {
            super(activity);

        }

        /**
         * Posts each pending response in turn as a form body built from its stored fields. A
         * failed item does not stop the loop, so later items are still tried, but it turns the
         * overall result into RESULT_ERROR. For example, with three pending responses where the
         * second reply lacks success=true, the first and third are flagged and the task reports an
         * error.
         */
        protected int doTask() {// 耗时的方法

            super.setProgressDlgMessage("正在上传答卷数据...");
            boolean isSuccess = true;
            System.gc();
            try {
                List<ResponseItem> responseList = ResponseDao.getInstance(
                        activity).getNoUpLoadResponseData();

                for (int i = 0; i < responseList.size(); i++) {
                    //提交答卷数据
                    ResponseItem resposeItem = responseList.get(i);

                    String serverurl = SurveyApplication.getInstance().getHostUrl()
                            + "/capi-integration/submitResponse.action?";
                    Map<String, String> params = new HashMap<>();
                    params.put("surveyId", resposeItem.survey_id);
                    params.put("responseId", resposeItem.response_id);
                    params.put("questionnaireId", resposeItem.questonnaire_id);
                    params.put("interviewerId",
                            SurveyApplication.getInstance().getInterviewerId());
                    // Sample ids that String2Int cannot parse are sent as 0, the fallback passed
                    // to it.
                    params.put("sampleId", ""
                            + StringUtil.String2Int(resposeItem.sample_id, 0));
                    params.put("startTime", resposeItem.start_time);
                    params.put("endTime", resposeItem.end_time);
                    params.put("responseDuration", ""
                            + resposeItem.response_duration);

                    params.put("responseType", resposeItem.response_type);
                    params.put("responseStatus", resposeItem.response_status);

                    params.put("answeredCurrent", resposeItem.answeredCurrent);
                    params.put("answeredQuestions", resposeItem.answeredQuestions);


                    params.put("comments", resposeItem.remark);
                    params.put("surveyStatus", StringUtil.isBlank(resposeItem.survey_status) ? "" : resposeItem.survey_status);
                    // The upload time is stamped on the device for each request, not taken from
                    // the stored response.
                    params.put("clientUploadTime", DateUtil.getCurrentFullString());

                    params.put("responseJsonData", resposeItem.responseJsonData);
                    params.put("questionJsonData", resposeItem.questionJsonData);
                    params.put("signaturePicName", StringUtil.isBlank(resposeItem.signPhotoName) ? "" : resposeItem.signPhotoName);

                    String msgB = HttpRequest.postHttpContentStr(
                            serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
                    //获取成功后处理
                    if (StringUtil.isNotBlank(msgB)) {

                        Log.e(TAG, msgB);
                        Map<String, Object> responseMap = JsonUtil.jsonStrToMap(msgB);
                        // Only the exact text "true" counts as success. A missing key becomes
                        // "null" through the concatenation, and it falls to the failure branch
                        // along with false.
                        String success = responseMap.get("success") + "";
                        if (success != null && success.equals("true")) {
                            String extras = responseMap.get("extras") + "";
                            // The survey quantity is updated with the extras text before the
                            // response is flagged. isSuccess is and-ed with the flag result, so a
                            // failed local update also reports an error.
                            SurveyDao.getInstance(activity).updateSurveyQuantity(resposeItem.survey_id, extras);
                            isSuccess &= ResponseDao.getInstance(activity).updateResponseUploadStatus(resposeItem.response_id);
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        // a blank reply (no network) leaves its response pending too
                        isSuccess = false;
                    }
                }
                return isSuccess ? ProgressAsyncTask.RESULT_OK : ProgressAsyncTask.RESULT_ERROR;
            } catch (Exception ex) {
                MobclickAgent.onError(activity, "提交答卷数据时出错==" + String.valueOf(ex.getMessage()));
                return ProgressAsyncTask.RESULT_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The error branch offers a retry that starts a fresh task. That task re-reads the
            // list from ResponseDao rather than reusing this run's items.
            if (result.intValue() == ProgressAsyncTask.RESULT_OK) {
                CommonToast.makeText(activity, "提交成功!").show();
            } else if (result.intValue() == ProgressAsyncTask.RESULT_ERROR) {
                AlertDialogUtil.confirm(activity, "提交失败,请重新提交答卷数据 ！", "返回",
                        "提交答卷数据", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                new submitResponseData(MoreActivity.this)
                                        .execute();
                            }
                        }
                );

            }
            // The base class's onPostExecute is called after the toast or dialog has been shown.
            super.onPostExecute(result);

        }
    }

    /**
     * Removes local responses listed as uploaded together with their samples, collecting the
     * sample names for one closing notice. For two items whose samples are named A and B, the
     * notice shows "A,B".
     */
    private void deleteUploadResponseData() {
        //删除已上传数据
        String names = "";
        List<ResponseItem> uploadList = ResponseDao.getInstance(this).getUpLoadResponseData();
        for (ResponseItem item : uploadList) {
            HashMap<String, Object> sampleMap = SampleDao.getInstance(this).getSampleDataBySampleId(item.survey_id, item.sample_id);
            // The first name is stored without a leading comma, and each later one is appended
            // after a comma.
            if (StringUtil.isBlank(names)) {
                names = sampleMap.get("name") + "";
            } else {
                names = names + "," + sampleMap.get("name");
            }
            // The sample name is read before any deletion, so it is still available for the
            // notice.
            boolean isSuccess = ResponseDao.getInstance(this).deleteResponseData(item.response_id);
            // The sample is deleted only when its response row was deleted, so a failed response
            // deletion keeps the sample.
            if (isSuccess) {
                SampleDao.getInstance(this).deleteSample(item.survey_id, item.sample_id);
            }
        }

        // No notice is shown when the uploaded list is empty.
        if (uploadList.size() > 0) {
            AlertDialogUtil.showDialog(this, "样本:" + names + "的答卷数据已上传，本地的数据将进行删除！");
        }

    }
}
