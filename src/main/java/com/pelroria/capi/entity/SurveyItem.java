/*
 * Serializable survey record, filled by SurveyDao.replaceMapToSurvey and stored by
 * insertSurveyData; quota is the only int field, and surveyId with questionnaire_version names the
 * questionnaire folder.
 */
package com.pelroria.capi.entity;

import java.io.Serializable;

public class SurveyItem  implements Serializable {

	public String surveyId;
	public String surveyName;
	public String description;
	public int quota;
	public String sample_source;
	public String questionnaireId;
	public String questionnaire_version;
	public String greeting;
	public String ending;
	public String end_time;
	public String status;
	public String valid_response_quantity;
	public String submit_response_quantity;
	public String forced_location;
	public String forced_record;
	public String signature_pic;
	public String random_interview = null;
    public String random_interview_quota;

}
