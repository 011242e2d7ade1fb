/*
 * Downloads the survey list from the server, stores each survey in the ws_survey table, and
 * fetches each survey's questionnaire page, script and media into the shared folder.
 * downLoadSurveyData drives the whole refresh: it clears the caller's list and the table, then for
 * each survey item it converts the JSON map with replaceMapToSurvey, inserts it with
 * insertSurveyData, downloads files, and passes on to SampleDao and SamplePropertyDao.
 * getSurveyDataList reads rows back through the same replaceMapToSurvey, since column names and
 * JSON keys are the same. One instance is kept, built with the first Context passed in.
 */
package com.pelroria.capi.dbAction;

import android.content.ContentValues;
import android.content.Context;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.entity.SurveyItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: 获取项目数据(来自服务端)
 */
public class SurveyDao {
	/**
	 * Single shared instance, created on the first getInstance call and not replaced afterwards.
	 */
	private static SurveyDao instance = null;
	/**
	 * Context from that first call, passed on to DBOperation, SampleDao and SamplePropertyDao.
	 */
	private Context context = null;

    /**
     * 构造函数
     */
	private SurveyDao(Context context) {
		this.context = context;
	}

	/**
	 * SurveyDao类只有一个实例
	 */
	public static synchronized SurveyDao getInstance(Context context) {
		// Synchronized so two threads can't both see null and build two instances; a later call
		// with a different Context still gets the first one.
		if (instance == null)
			instance = new SurveyDao(context);
		return instance;
	}

    /**
     * 下载项目数据，成功时返回null，否则返回提示信息
     */
    public String downLoadSurveyData(Map<String, String> params ,
                                                       List<SurveyItem> surveyListData){
        String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/getSurveys.action?";

        // Posts the params as the request body; a blank reply is treated as a network failure in
        // the else branch below.
        String projectData = HttpRequest.postHttpContentStr(serverurl,
                NetworkUtil.getRequestData(params).toString().getBytes());

        boolean isSuccess = true;
        String message = null;
        if (StringUtil.isNotBlank(projectData)) {
            Map<String, Object> map = JsonUtil.jsonStrToMap(projectData);

            // Concatenating with "" turns a missing key into the text "null", so a reply without
            // success fails the check below.
            String status = map.get("success") + "";

            message = map.get("msg") + "";

            // When success is not "true", message stays the server msg, so the caller still
            // receives a non-null prompt.
            if ((status != null) && status.equals("true")) {
                if (map.get("data") != null) {
                    // The caller's list and the table are both emptied only when data is present,
                    // so a reply with no data leaves the old surveys in place.
                    surveyListData.clear();
                    //请求刷新状态，先把原有项目删除
                    deleteALLSurveyData();


                    Map<String, Object> mapp;
                    List<Map<String, Object>> mapList = JsonUtil.stringToMapList(map
                            .get("data") + "");
                    for (int j = 0; j < mapList.size(); j++) {
                        mapp = mapList.get(j);
                        SurveyItem surveyItem = replaceMapToSurvey(mapp);
                        surveyListData.add(surveyItem);

                        //调查项目数据
                        if (isSuccess) {
                            isSuccess = insertSurveyData(surveyItem);
                        }

                        //下载对应的问卷文件
                        String filePath = surveyItem.surveyId + "-v" +
                                surveyItem.questionnaire_version;
                        // The folder is surveyId + "-v" + version, e.g. id 12 with version 3 gives
                        // 12-v3. The value -1 marks failure; it stays -1 when the path check
                        // fails, and then survey.js is not fetched and the item counts as failed.
                        int downStatus = -1;
                        if (isInsideShared(Configuration.FILE_SHARED + filePath + "/", "survey.js")) {
                            downStatus=HttpRequest.downFile(SurveyApplication.getInstance().getHostUrl()
                                    + "/questionnaire/" + filePath + "/survey.html",
                                    Configuration.FILE_SHARED + filePath + "/", "survey.html");
                        }
                        if (downStatus!=-1) {
                            HttpRequest.downFile(SurveyApplication.getInstance().getHostUrl()
                                            + "/questionnaire/" + filePath + "/survey.js",
                                    Configuration.FILE_SHARED + filePath + "/", "survey.js");
                        }else{
                            isSuccess=false;
                        }

                        //sample数据
                        Map<String, String> sampleParams=params;
                        // sampleParams is the caller's params map itself, so each pass overwrites
                        // surveyId in it and the caller sees the last survey's id afterwards.
                        sampleParams.put("surveyId",surveyItem.surveyId);
                        // The sample download runs regardless of isSuccess, and its outcome is not
                        // folded into the result.
                        SampleDao.getInstance(context).downLoadSampleData(sampleParams,surveyItem.surveyId);

                        //下载样本属性
                        List<Map<String, Object>> propertyMapList = JsonUtil.stringToMapList(mapp
                                .get("sample_propertys") + "");

                        // Properties are written only while earlier steps have succeeded and the
                        // list is non-empty.
                        if (isSuccess) {
                            if (propertyMapList.size() > 0) {
                                isSuccess = SamplePropertyDao.getInstance(context)
                                        .insertSampleProperty(surveyItem.surveyId,propertyMapList);
                            }
                        }

                        //下载问卷中的资源
                        String questionnaireResources = mapp
                                .get("questionnaire_resources") + "";
                        // A missing key yields the text "null", so that string is skipped as well
                        // as a blank value.
                        if (StringUtil.isNotBlank(questionnaireResources) && !questionnaireResources.equals("null")) {

                            String[] resourcesArray =StringUtil.splitString(questionnaireResources, ",");
                            for (String string : resourcesArray) {
                                //下载问卷中的资源文件(图片或视频)
                                String resourceName = string.substring(string.lastIndexOf("/") + 1);
                                // The resource file name is the text after the last slash, e.g.
                                // x/y/a.png gives a.png; the check drops names that would resolve
                                // outside the shared folder.
                                if (isInsideShared(Configuration.FILE_SHARED + filePath + "/images/", resourceName)) {
                                    HttpRequest.downFile(string, Configuration.FILE_SHARED + filePath + "/images/", resourceName);
                                }

                            }


                        }
                    }
                }

                // Reached only when success was "true": null means every step succeeded, otherwise
                // a retry prompt replaces the server msg.
                message = isSuccess ? null : "项目数据处理失败，请重新下载!";

            }

        } else {
            message = "项目数据下载失败，请检查网络是否正常！";
        }
        return message;

    }

    /**
     * 判断目标文件是否位于共享目录之内
     */
    private static boolean isInsideShared(String dir, String fileName) {
        // Canonical paths resolve "..", "." and links, so a name like ../../x under the shared
        // folder is caught. A trailing separator is added so that a base of /s does not accept
        // /s2/a; e.g. /s/a passes and /s2/a fails. An IOException while resolving counts as
        // outside.
        try {
            String base = new File(Configuration.FILE_SHARED).getCanonicalPath();
            String target = new File(dir, fileName).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取指定状态的项目数据
     */
    public List<SurveyItem> getSurveyDataList(String surveyStatus) {
        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        String sql;
        dataList.clear();

        // "ALL" selects every row; any other value, including null, goes to the status filter as
        // the bind argument.
        if (surveyStatus != null
                && surveyStatus.equals("ALL")) {
            sql = "select * From ws_survey";
            dataList.addAll(DBOperation.getInstance(context).selectRow(sql, null));

        } else {
            sql = "select * From ws_survey where status= ?";
            dataList.addAll(DBOperation.getInstance(context).selectRow(sql,
                    new String[]{surveyStatus}));

        }

        List<SurveyItem> modelList = new ArrayList<>();
        // Each row map is converted with the same mapping used for server JSON, since column names
        // and JSON keys coincide.
        for (HashMap<String, Object> mapp : dataList) {
            modelList.add(replaceMapToSurvey(mapp));
        }

        return modelList;

    }


    /**
     * map转换改变为SurveyItem
     */
    public SurveyItem replaceMapToSurvey(Map<String, Object> surveyMap) {
        // Every value is concatenated with "", so missing or null entries become the text "null"
        // rather than Java null; only quota is parsed, with 0 passed to String2Int as the
        // fallback.
        SurveyItem surveyItem = new SurveyItem();
        surveyItem.surveyId = surveyMap.get("id") + "";
        surveyItem.surveyName = surveyMap.get("name") + "";
        surveyItem.description = surveyMap.get("description") + "";
        surveyItem.quota = StringUtil.String2Int(surveyMap.get("quota") + "",
                0);
        surveyItem.sample_source = surveyMap.get("sample_source") + "";
        surveyItem.greeting = surveyMap.get("greeting") + "";
        surveyItem.end_time = surveyMap.get("end_time") + "";
        surveyItem.status = surveyMap.get("status") + "";
        surveyItem.questionnaire_version = surveyMap.get("questionnaire_version")
                + "";
        surveyItem.valid_response_quantity = surveyMap.get("valid_response_quantity") + "";
        surveyItem.submit_response_quantity = surveyMap.get("submit_response_quantity") + "";
        surveyItem.ending = surveyMap.get("ending") + "";
        surveyItem.questionnaireId = surveyMap.get("questionnaire_id") + "";
        surveyItem.forced_location = surveyMap.get("forced_location") + "";
        surveyItem.forced_record = surveyMap.get("forced_record") + "";
        surveyItem.random_interview = surveyMap.get("random_interview") + "";
        surveyItem.signature_pic = surveyMap.get("signature_pic") + "";
        surveyItem.random_interview_quota = surveyMap.get("random_interview_quota") + "";

        return surveyItem;
    }

    /**
     * 插入一项项目数据
     *
     */
    public boolean insertSurveyData(SurveyItem surveyItem) {

        // Column names mirror the keys read in replaceMapToSurvey, which keeps inserted rows
        // readable by getSurveyDataList.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", surveyItem.surveyId);
        contentValues.put("name", surveyItem.surveyName);
        contentValues.put("description", surveyItem.description);
        contentValues.put("quota", surveyItem.quota);
        contentValues.put("end_time", surveyItem.end_time);
        contentValues.put("status", surveyItem.status);
        contentValues.put("sample_source", surveyItem.sample_source);
        contentValues.put("greeting", surveyItem.greeting);
        contentValues.put("questionnaire_version", surveyItem.questionnaire_version);
        contentValues.put("valid_response_quantity", surveyItem.valid_response_quantity);
        contentValues.put("submit_response_quantity", surveyItem.submit_response_quantity);
        contentValues.put("ending", surveyItem.ending);
        contentValues.put("questionnaire_id", surveyItem.questionnaireId);
        contentValues.put("forced_location", surveyItem.forced_location);
        contentValues.put("forced_record", surveyItem.forced_record);
        contentValues.put("random_interview", surveyItem.random_interview);
        contentValues.put("signature_pic", surveyItem.signature_pic);
        contentValues.put("random_interview_quota", surveyItem.random_interview_quota);

        // The result comes straight from insertTableData and feeds isSuccess in
        // downLoadSurveyData.
        return DBOperation.getInstance(context).insertTableData("ws_survey", contentValues);
    }

    /**
     * 修改项目数量信息(回写)
     *
     */
    public boolean updateSurveyQuantity(String survey_id, String extras) {
        String sql = " id = ? ";
        // extras is JSON holding the two counts; an absent count is stored as the text "null".
        Map<String, Object> map = JsonUtil.jsonStrToMap(extras);

        ContentValues contentValues = new ContentValues();
        contentValues.put("submit_response_quantity",
                map.get("submit_response_quantity") + "");
        contentValues.put("valid_response_quantity",
                map.get("valid_response_quantity") + "");

        // Only the row whose id equals survey_id is changed.
        return DBOperation.getInstance(context).updateTableData("ws_survey", sql,
                new String[]{survey_id}, contentValues);

    }


    /**
     * 删除所有项目数据
     */
    public void deleteALLSurveyData() {
        // No where clause is given, so every ws_survey row is targeted; downLoadSurveyData calls
        // this before reinserting the fresh list.
        DBOperation.getInstance(context).deleteTableData("ws_survey", null, new String[]{});


    }


}
