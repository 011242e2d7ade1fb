/*
 * Shows one survey's detail screen. The header shows valid, submitted and locally held response
 * counts, a list shows the survey's samples, and buttons open the brief, the sample list or the
 * response list, or create a random sample and start an interview. onResume and the refresh task
 * both reload historyDataMH (responses keyed by sample id) before rebuilding dataList, because the
 * adapter reads both to draw rows. Tapping a sample opens the greeting screen or AnswerActivity;
 * long-pressing offers to delete a response still in temporary storage. The refresh task downloads
 * samples and then uploads pending data.
 */
package com.pelroria.capi.activities.survey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.activities.mobile.AnswerActivity;
import com.pelroria.capi.adapter.SurveyDetailSampleListAdapter;
import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.dbAction.ResponseDao;
import com.pelroria.capi.dbAction.SampleDao;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.framework.base.ProgressAsyncTask;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.utils.GUIDUtil;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.utils.StringUtil;
import com.pelroria.capi.utils.SubmitDataUtil;
import com.pelroria.capi.view.AlertDialogUtil;
import com.pelroria.capi.view.CommonToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "SurveyDetailActivity";
    private Button btnStart = null;
    private Button btnMySample = null;
    private Button btnMyAnswer = null;
    private Button btnSelectSample = null;
    private ImageView ivBack = null;
    private SurveyItem surveyItem = null;
    private ListView listView = null;
    private TextView tvNotData = null;
    private TextView surveyDescription = null;
    private SurveyDetailSampleListAdapter adapter = null;
    /**
     * Sample rows for the current survey. The adapter is built on this same list object, so it is
     * only cleared and refilled, never reassigned.
     */
    private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

    private TextView mypaper_validity_describe;

    /**
     * Responses of this survey keyed by sample id string, with values cast to ResponseItem.
     * getHistroData replaces the whole map, so the adapter's reference has to be updated after
     * each reload.
     */
    private HashMap<String, Object> historyDataMH = new HashMap<String, Object>();

    private String selectSampleId = null;
    private String selectSamppleName = null;
    /**
     * Parsed cap on random samples. It stays 0 when the survey has no quota text, and a value of 0
     * disables the cap in onClick.
     */
    private int random_interview_quota;
    private Button projcet_brief_bt;
    private ImageView refreshBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.survey_detail);
        // setupViews reads surveyItem straight away, so the starting intent must carry a
        // SurveyItem under "surveyData".
        surveyItem = (SurveyItem) this.getIntent().getSerializableExtra("surveyData");
        setupViews();

    }

    /**
     * 方法描述：初始化UI
     */
    private void setupViews() {
        ivBack = (ImageView) findViewById(R.id.btn_title_left);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(surveyItem.surveyName);
        // Map from survey id to the count of responses not yet uploaded; it feeds the red 暂存
        // number.
        HashMap<String, Object> responseNoUploadData = ResponseDao.getInstance(this).getNoUploadResonse4Survey();
        mypaper_validity_describe = (TextView) findViewById(R.id.mypaper_validity_describe);
        // Builds an HTML line such as 有效 12/提交 15/暂存 3, with each count in its own colour, and
        // renders it through Html.fromHtml.
        String surveyInfoStr = "有效 <b><font color =#2992CE>" + surveyItem.valid_response_quantity + " </font></b>";
        surveyInfoStr = surveyInfoStr + "/提交 <b><font color =#339933>" + surveyItem.submit_response_quantity + " </font></b>";
        // A survey missing from the map gives the text "null", which falls back to 0 here.
        int noUploadSum = StringUtil.String2Int(responseNoUploadData.get(surveyItem.surveyId) + "", 0);
        surveyInfoStr = surveyInfoStr + "/暂存 <b><font color =#FF0000>" + noUploadSum + " </font></b>";
        mypaper_validity_describe.setText(Html.fromHtml(surveyInfoStr));

        refreshBtn = (ImageView) findViewById(R.id.btn_title_right);
        refreshBtn.setImageResource(R.drawable.refresh_nor);
        refreshBtn.setVisibility(View.VISIBLE);
        refreshBtn.setOnClickListener(this);

        btnMySample = (Button) findViewById(R.id.my_sample_btn);
        btnMyAnswer = (Button) findViewById(R.id.my_answer_btn);
        btnStart = (Button) findViewById(R.id.btn_start_visit);
        surveyDescription = (TextView) findViewById(R.id.remark);
        projcet_brief_bt = (Button) findViewById(R.id.projcet_brief_bt);

        btnStart.setVisibility(View.VISIBLE);
        btnStart.setText("开始访问");
        btnMySample.setOnClickListener(this);
        btnMyAnswer.setOnClickListener(this);
        btnStart.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);
        projcet_brief_bt.setOnClickListener(this);

        tvNotData = (TextView) findViewById(R.id.not_history_data);
        listView = (ListView) findViewById(R.id.sample_list);
        adapter = new SurveyDetailSampleListAdapter(this, dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        Log.e(TAG, "setupViews: "+surveyItem.random_interview_quota );
        if (!TextUtils.isEmpty(surveyItem.random_interview_quota)) {
            // A quota that is not a number (the text "null" when the server sent none) counts as 0.
            random_interview_quota = StringUtil.String2Int(surveyItem.random_interview_quota, 0);
        }

        // The start button is shown only when the survey's random_interview flag is exactly "1".
        if (StringUtil.isNotBlank(surveyItem.random_interview) && surveyItem.random_interview.equals("1")) {
            btnStart.setVisibility(View.VISIBLE);
        } else {
            btnStart.setVisibility(View.GONE);
        }
    }

    /**
     * 方法描述：button的click事件监听
     */
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_title_left:
                this.finish();
                break;
            case R.id.btn_title_right://刷新按钮
                new downLoadProjectDataAsyncTask(SurveyDetailActivity.this, "正在更新项目...").execute();

                break;
            case R.id.projcet_brief_bt://项目简介按钮

                Intent intent = new Intent(this, SurveyDetail_ProjectBrief.class);
                intent.putExtra("surveyName", surveyItem.surveyName);
                intent.putExtra("description", surveyItem.description);
                this.startActivity(intent);
                break;
            case R.id.btn_start_visit:
                // Blocks a new random sample once the listed samples reach the quota. With quota
                // "5" and 5 rows in dataList, the dialog shows and nothing is created. A quota of
                // 0, or no quota text, never blocks.
                if (random_interview_quota <= dataList.size() && random_interview_quota != 0 && !TextUtils.isEmpty(surveyItem.random_interview_quota)) {
                    AlertDialogUtil.showDialog(SurveyDetailActivity.this, "提示", "当前项目只需要采集" + surveyItem.random_interview_quota + "份问卷", null);
                    return;
                }
                Log.e(TAG, "onClick: "+random_interview_quota +"  "+dataList.size() );
                // The new sample's name is 随机样本 followed by the number maxSampleId returns, so 7
                // gives 随机样本7. Its id is a fresh GUID string.
                int sampleCount = SampleDao.getInstance(SurveyDetailActivity.this).maxSampleId(surveyItem.surveyId);
                String sampleId = GUIDUtil.getGuidStr();
                String sampleName = "随机样本" + (sampleCount);
                boolean isSuccess = SampleDao.getInstance(this).insertRandomSample(sampleName, sampleId, surveyItem.surveyId);
                // A blank greeting or the literal text "null" goes straight to AnswerActivity, and
                // any other greeting goes through GreetingActivity first. If the insert failed,
                // neither screen opens and the click does nothing.
                if (isSuccess && (StringUtil.isBlank(surveyItem.greeting) || surveyItem.greeting.equals("null"))) {
                    Intent mIntent = new Intent(SurveyDetailActivity.this, AnswerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("sampleId", sampleId);
                    bundle.putSerializable("surveyData", surveyItem);
                    mIntent.putExtras(bundle);
                    SurveyDetailActivity.this.startActivity(mIntent);
                } else if (isSuccess && StringUtil.isNotBlank(surveyItem.greeting)) {
                    Intent intent1 = new Intent(SurveyDetailActivity.this, GreetingActivity.class);
                    intent1.putExtra("surveyData", surveyItem);
                    intent1.putExtra("sample_id", sampleId);
                    intent1.putExtra("sample_name", sampleName);
                    this.startActivity(intent1);
                }
                break;
            case R.id.my_sample_btn:
                Intent intent1 = new Intent(SurveyDetailActivity.this, SampleListActivity.class);
                // The extra key is spelled "hsitory", and a receiver has to read that exact
                // spelling.
                intent1.putExtra("hsitory", historyDataMH);
                intent1.putExtra("surveyData", surveyItem);
                SurveyDetailActivity.this.startActivity(intent1);
                break;
            case R.id.my_answer_btn:
                Intent intent2 = new Intent(SurveyDetailActivity.this, ResponseListActivity.class);
                intent2.putExtra("surveyData", surveyItem);
                SurveyDetailActivity.this.startActivity(intent2);
            default:
                break;
        }
    }

    /**
     * 方法描述：从服务器拉取项目数据列表网络访问异步线程
     */
    private class downLoadProjectDataAsyncTask extends ProgressAsyncTask {
        /**
         * Default error text. doTask overwrites it with what downLoadSampleData returns, where a
         * blank value means success.
         */
        String message = "项目下载失败！";

        public downLoadProjectDataAsyncTask(Activity activity, String message) {
            super(activity, message, ProgressAsyncTask.PROGRESS_BAR_TYPE_PROGRESS_DIALOG);
        }

        protected int doTask() {
            super.setProgressDlgMessage("刷新数据...");
            String interviewer_id = PreferencesUtil.getString(activity, "interviewer_id");

            Map<String, String> params = new HashMap<String, String>();
            params.put("interviewerId", interviewer_id);
            params.put("surveyId", surveyItem.surveyId);

            message = SampleDao.getInstance(activity).downLoadSampleData(params, surveyItem.surveyId);

            // Pending samples, responses and media are pushed after the download whether or not it
            // succeeded, so local work is still uploaded when the sample download fails.
            submitData();

            return StringUtil.isBlank(message) ? ProgressAsyncTask.RESULT_OK : ProgressAsyncTask.RESULT_ERROR;
        }

        /**
         * updateSurveyState reloads history and rows for every outcome, so changes from the upload
         * show even after a failed download. On success the rows are rebuilt once more before the
         * toast.
         */
        protected void onPostExecute(final Integer result) {
            updateSurveyState();
            if (result == ProgressAsyncTask.RESULT_OK) {//数据下载成功
                setSurveySampleData();
                CommonToast.makeText(activity, "刷新成功").show();
            } else if (result == ProgressAsyncTask.RESULT_ERROR) {
                AlertDialogUtil.showDialog(activity, "提示", message, null);
            } else if (result == ProgressAsyncTask.RESULT_OTHER) {
                AlertDialogUtil.showDialog(activity, "提示", "刷新失败，请检查网络是否正常！", null);
            }
            super.onPostExecute(result);

        }

    }

    /**
     * History must load before the rows, because setSurveySampleData hands the current
     * historyDataMH reference to the adapter.
     */
    private void updateSurveyState() {
        getHistroData();
        setSurveySampleData();
    }

    /**
     * Reloads each time the screen returns to the front, so the rows reflect responses saved while
     * it was hidden.
     */
    public void onResume() {
        super.onResume();
        getHistroData();
        setSurveySampleData();
    }

    /**
     * 方法描述：当项目中样本有数据并有保存时，刷新，将已经上传的样本进行删除
     */
    private void deleteUploadResponseData() {
        String sampleName = "";
        List<ResponseItem> responseList = ResponseDao.getInstance(this).getUploadResonse4Survey(surveyItem.surveyId);

        for (ResponseItem responseItem : responseList) {
            HashMap<String, Object> sampleHashMap = SampleDao.getInstance(this).getSampleDataBySampleId(surveyItem.surveyId, responseItem.sample_id);

            if (StringUtil.isBlank(sampleName)) {
                sampleName = "" + sampleHashMap.get("name");
            } else {
                sampleName += ("," + sampleHashMap.get("name"));
            }

            boolean isSuccess = ResponseDao.getInstance(this).deleteResponseData(responseItem.response_id);

            if (isSuccess) {
                SampleDao.getInstance(this).deleteSample(surveyItem.surveyId, responseItem.sample_id);

            }
        }

        if (responseList.size() > 0) {
            AlertDialogUtil.showDialog(this, "样本:" + sampleName + "的答卷数据已上传，本地的数据将进行删除！");
        }


    }

    /**
     * 方法描述：设置项目列表界面样本数据展示
     */
    private void setSurveySampleData() {
        // Cleared and refilled in place because the adapter holds this list object. The
        // empty-state text shows when the survey has no samples.
        dataList.clear();
        dataList.addAll(SampleDao.getInstance(this).getSampleData(surveyItem.surveyId));
        adapter.historyDataMH = historyDataMH;
        adapter.notifyDataSetChanged();

        if (dataList.size() == 0) {
            tvNotData.setVisibility(View.VISIBLE);
        } else {
            tvNotData.setVisibility(View.GONE);
        }

    }

    private void getHistroData() {
        historyDataMH = ResponseDao.getInstance(this).getSurveyAllResponse(surveyItem.surveyId);

    }

    @Override
    public void onItemClick(AdapterView<?> listView, View convertView, int position, long id) {
        // Clicks from any other AdapterView are ignored.
        if (listView == this.listView) {
            HashMap<String, Object> sampleData = dataList.get(position);
            String sampleId = "" + sampleData.get("id");
            // Null when this sample has no stored response yet.
            ResponseItem responseItem = (ResponseItem) historyDataMH.get(sampleId);

            // A sample with no response and a real greeting opens the greeting screen. A sample
            // with a response, or a survey without a greeting, opens AnswerActivity, which
            // receives the response (possibly null).
            if (responseItem == null && StringUtil.isNotBlank(surveyItem.greeting)&&!surveyItem.greeting.equals("null")) {
                Intent mIntent = new Intent(SurveyDetailActivity.this, GreetingActivity.class);
                mIntent.putExtra("surveyData", surveyItem);
                mIntent.putExtra("sample_id", sampleId);
                SurveyDetailActivity.this.startActivity(mIntent);
                return;
            }

            Intent mIntent = new Intent(SurveyDetailActivity.this, AnswerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("sampleId", sampleId);
            bundle.putSerializable("surveyData", surveyItem);
            bundle.putSerializable("responseItem", responseItem);
            mIntent.putExtras(bundle);
            SurveyDetailActivity.this.startActivity(mIntent);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View convertView, int position, long rowid) {
        final HashMap<String, Object> sampleData = dataList.get(position);
        final String sampleId = "" + sampleData.get("id");
        final ResponseItem responseItem = (ResponseItem) historyDataMH.get(sampleId);

        // Only samples that already have a response offer deletion. The method returns true in
        // every case, so the long press is always consumed.
        if (responseItem != null) {
            AlertDialogUtil.confirm(this, "是否删除该答卷数据", "取消", "删除", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only responses still in TEMP_STORAGE may be deleted; uploaded or queued ones
                    // are refused with a toast.
                    if (responseItem.is_upload != ConstantDef.UploadStatus.TEMP_STORAGE) {

                        Toast.makeText(SurveyDetailActivity.this, "该问题已经上传或处于待传状态、无法删除！", Toast.LENGTH_SHORT).show();

                        return;
                    }


                    boolean isSuccess = true;

                    // Sample ids that come back as the -100 fallback, such as the GUIDs given to
                    // random samples, also lose their sample row. Numeric ids keep the sample and
                    // lose only the response.
                    if (StringUtil.String2Int(sampleId, -100) == -100) {
                        isSuccess = SampleDao.getInstance(SurveyDetailActivity.this).deleteSample(surveyItem.surveyId, sampleId);
                    }


                    if (isSuccess) {
                        isSuccess = ResponseDao.getInstance(SurveyDetailActivity.this).deleteResponseData(responseItem.response_id);
                    }

                    // The history map is reloaded before the list for the same reason as in
                    // updateSurveyState.
                    if (isSuccess) {
                        getHistroData();
                        setSurveySampleData();
                        Toast.makeText(SurveyDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(SurveyDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        return true;
    }

    /**
     * 上传样本和答卷新数据
     */
    private void submitData() {
        SubmitDataUtil.submitSampleData(this);
        SubmitDataUtil.submitResponseData(this);
        SubmitDataUtil.submitInterviewerTrackData(this);

        boolean isWifiSubmitPic = SurveyApplication.getInstance().getWifiSubmitPic();

        if (isWifiSubmitPic) {
            boolean isWifi = NetworkUtil.isWifiActive(this);
            if (isWifi) {
                SubmitDataUtil.submitResponsePic(this);
            }
        } else {
            SubmitDataUtil.submitResponsePic(this);
        }

        boolean isWifiSubmitVoice = SurveyApplication.getInstance().getWifiSubmitVoice();

        if (isWifiSubmitVoice) {
            boolean isWifi = NetworkUtil.isWifiActive(this);
            if (isWifi) {
                SubmitDataUtil.submitResponseAudio(this);
            }
        } else {
            SubmitDataUtil.submitResponseAudio(this);
        }

        SubmitDataUtil.submitResponseLocationData(this);


    }
}
