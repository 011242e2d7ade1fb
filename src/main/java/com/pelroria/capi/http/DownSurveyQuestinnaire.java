/*
 * Fetches a questionnaire's survey page from the application host over HTTP, through a lazily
 * created singleton that also keeps the last context it was given.
 */
package com.pelroria.capi.http;

import android.content.Context;

import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.utils.StringUtil;

public class DownSurveyQuestinnaire {
	private static DownSurveyQuestinnaire instance = null;	
	private static Context mContext=null;
	public static synchronized DownSurveyQuestinnaire getInstance(Context context) {
		// The stored context is replaced on every call, so it belongs to the most recent caller.
		mContext=context;
		if (null == instance) {
			instance = new DownSurveyQuestinnaire();
		}
		return instance;
	}

	/**
	 * 下载问卷数据，成功返回 null，失败返回错误提示
	 */
	public String downLoadSurveyData(String surveyId, String questionnaire_version) {
		// For example, surveyId "12" and version "3" give "12-v3", so the request goes to
		// questionnaire/12-v3/survey.html under the host URL.
		String surveyVersion = surveyId+"-v" + questionnaire_version;
        String serverurl = SurveyApplication.getInstance().getHostUrl() + "questionnaire/" + surveyVersion + "/survey.html";
        String projectData = HttpRequest.getHttpContentStr(serverurl);
        if (StringUtil.isNotBlank(projectData)) {
        	boolean isSuccess=true;
        	if(isSuccess){
        		return null;
        	}else{
        		return "项目数据处理失败，请重新下载!";
        	}
        } else {
        	return "项目数据下载失败，请检查网络是否正常！";
        	
        }
	}
}
