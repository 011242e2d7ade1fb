/*
 * Location captured for one response and tied to its survey and questionnaire, with coordinates,
 * time, address and source as strings; is_upload starts at 0.
 */
package com.pelroria.capi.entity;

/**
 * 作答位置数据
 */
public class ResponseLocationItem {

     public String response_id = null;
     public String questionnaire_id   = null;
     public String survey_id   = null;
     public String latitude  = null;
     public String longitude  = null;
     public String pos_time  = null;
     public String address   = null;
     public String pos_type   = null;
     public String create_time   = null;
     public int is_upload=0;

}
