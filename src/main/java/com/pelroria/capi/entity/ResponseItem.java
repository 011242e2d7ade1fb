/*
 * Serializable record of one interview answer set, linking survey, questionnaire and sample with
 * status, timing and answer data as strings. Only response_duration is a long, and is_upload is an
 * int starting at 0.
 */
package com.pelroria.capi.entity;

import java.io.Serializable;

/**
 * 作答
 */
public class ResponseItem implements Serializable{

	public String response_id;
    public String survey_id;
    public String questonnaire_id;
    public String sample_id;
    public String response_status;
    public String response_type;
    public String survey_status;
    public String start_time;
    public String end_time;
    public long response_duration;
    public String gotoQuestionId;
    public String questionJsonData;
    public String remark;
    public String answeredQuestions;
    public String answeredCurrent;
    public String signPhotoName;
    /**
     * 组装的JsonData:
     */
    public String responseData;
    public String responseJsonData;
    public String submit_time;
    public String create_time;
    public int is_upload=0;

}
