/*
 * One quota rule for a survey, with min and max bounds and the current count, all starting at 0.
 */
package com.pelroria.capi.entity;

/**
 * 配额数据实体
 */
public class QuotaItem {

     public String id=null;
     public String name = null;
     public String code = null;
     public String survey_id   = null;
     public String type   = null;
     public int min  = 0;
     public int max  = 0;
     public int current_count  = 0;
}
