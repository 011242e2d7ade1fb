/*
 * Plain data holder linking one question of a response to its segment in a recording, together
 * with a submit time and a uri string.
 */
package com.pelroria.capi.entity;

import java.util.Date;

/**
 * 录音中每道题的起止位置（毫秒，相对录音开始）
 */
public class ResponseQuestionAudio {

	private String questionnaireId = null;
	private String responseId = null;
	private String questionId = null;
	/**
	 * Both offsets stay 0 until set. The segment length is endTime minus beginTime; for example,
	 * 12000 and 15500 give 3500 ms.
	 */
	private int beginTime = 0;
	private int endTime = 0;
	private Date submitTime = null;
	/**
	 * The uri is stored as a plain string and is never parsed or checked here.
	 */
	private String uri = null;

	public void setQuestionnaireId(String questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public String getResponseId() {
		return responseId;
	}

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public int getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setSubmitTime(Date submitTime) {
		this.submitTime = submitTime;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
