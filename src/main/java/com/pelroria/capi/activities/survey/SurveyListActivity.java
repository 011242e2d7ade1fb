/*
 * Lists all surveys stored on the device and opens SurveyDetailActivity for the one tapped. On
 * every resume, the shared static surveyListData is refilled from SurveyDao. When that yields
 * nothing, or the refresh button is tapped, a download task fetches surveys for the saved
 * interviewer id into its own list and swaps them in only on success. The adapter is built once
 * over surveyListData and also shows per-survey counts of responses not yet uploaded.
 */
package com.pelroria.capi.activities.survey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.adapter.SurveyAdapter;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.SurveyDao;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.framework.pushview.XListView;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.view.AlertDialogUtil;
import com.pelroria.capi.view.CommonToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    public static final String LOG_TAG = "SurveyProjectListActivity";
    /**
     * Shared static list. The adapter is created over this object, so it is cleared and refilled
     * in place rather than replaced.
     */
    public static List<SurveyItem> surveyListData = new ArrayList<SurveyItem>();

    private String surveyStatus = "ALL";
    private XListView refeshProjectListView = null;
    private TextView tvNoData = null;
    private TextView tvTitle = null;
    private SurveyAdapter adapter;
    private ImageView refreshBtn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurveyApplication.getInstance().addActivity(this);
        setContentView(R.layout.common_list_activity);
        setupViews();
        refeshProject();

    }

    private void setupViews() {
        refreshBtn = (ImageView) findViewById(R.id.btn_title_right);
        refreshBtn.setImageResource(R.drawable.refresh_nor);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(this);
        refeshProjectListView = (XListView) findViewById(R.id.listview);
        tvNoData = (TextView) findViewById(R.id.no_data);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("全部项目");
    }

    private void refeshProject() {
        // Pull gestures are turned off, and refreshing goes through the title-bar button instead.
        refeshProjectListView.setPullRefreshEnable(false);
        refeshProjectListView.setPullLoadEnable(false);
        adapter = new SurveyAdapter(this, surveyListData);
        refeshProjectListView.setAdapter(adapter);
        refeshProjectListView.setXListViewListener(this);
        refeshProjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(SurveyListActivity.this, SurveyDetailActivity.class);
                // The position is shifted down by one before indexing, so the row reported as
                // position 1 opens the first survey.
                mIntent.putExtra("surveyData", surveyListData.get(position - 1));
                SurveyListActivity.this.startActivity(mIntent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        setDataList();
    }

    /**
     * 方法描述：项目数据初始化
     */
    private void setDataList() {
        surveyListData.clear();
        surveyListData.addAll(SurveyDao.getInstance(this).getSurveyDataList(surveyStatus));
        // Per-survey counts of responses not yet uploaded, which the adapter reads when it draws
        // each row.
        adapter.responseNoUploadData = ResponseDao.getInstance(this).getNoUploadResonse4Survey();

        // An empty local list triggers a download; otherwise the adapter just redraws the freshly
        // loaded rows.
        if (surveyListData != null && surveyListData.size() == 0) {
            new downLoadProjectDataAsyncTask(SurveyListActivity.this, "正在获取项目...").execute();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 方法描述：button的click事件监听
     */
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_title_left:
                // Asks before closing, and only the positive button finishes the activity.
                new android.app.AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("系统通知").setMessage("是否退出程序?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SurveyListActivity.this.finish();
                    }

                }).setNegativeButton("取消", null).show();

                break;
            case R.id.btn_title_right://刷新按钮
                new downLoadProjectDataAsyncTask(SurveyListActivity.this, "正在更新项目...").execute();
                break;
        }

    }

    /**
     * 方法描述：从服务器拉取项目数据列表网络访问异步线程
     */
    private class downLoadProjectDataAsyncTask extends ProgressAsyncTask {
        String message = "项目下载失败！";
        // filled off the UI thread, handed to the shown list in onPostExecute
        private List<SurveyItem> downloaded = new ArrayList<SurveyItem>();

        public downLoadProjectDataAsyncTask(Activity activity, String message) {

            super(activity, message, ProgressAsyncTask.PROGRESS_BAR_TYPE_PROGRESS_DIALOG);
        }

        protected int doTask() {
            super.setProgressDlgMessage("正在下载项目...");

            String interviewer_id = PreferencesUtil.getString(activity, "interviewer_id");

            Map<String, String> params = new HashMap<String, String>();
            params.put("interviewerId", interviewer_id);


            // downLoadSurveyData fills downloaded and returns an error message, where a blank
            // message means success.
            message = SurveyDao.getInstance(activity).downLoadSurveyData(params, downloaded);

            return StringUtil.isBlank(message) ? ProgressAsyncTask.RESULT_OK : ProgressAsyncTask.RESULT_ERROR;
        }

        protected void onPostExecute(final Integer result) {

            // Only a successful result replaces the shown surveys, so a failed download leaves the
            // current list untouched.
            if (result == ProgressAsyncTask.RESULT_OK) {
                surveyListData.clear();
                surveyListData.addAll(downloaded);
                // surveyItems is pointed at the same shared list the adapter already uses.
                adapter.surveyItems = surveyListData;
                adapter.notifyDataSetChanged();
                CommonToast.makeText(activity, "项目下载成功").show();
            } else if (result == ProgressAsyncTask.RESULT_ERROR) {
                AlertDialogUtil.showDialog(activity, "提示", message, null);
            } else if (result == ProgressAsyncTask.RESULT_OTHER) {
                AlertDialogUtil.showDialog(activity, "提示", "项目下载失败，请检查网络是否正常！", null);
            }
            super.onPostExecute(result);

        }

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Clicks are handled by the anonymous listener set in refeshProject, so this callback stays
     * empty.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }


}
