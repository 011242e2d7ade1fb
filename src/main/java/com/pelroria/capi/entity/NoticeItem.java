/*
 * Notice record with text fields; is_read starts as "UNREAD" and is_upload is kept as a string.
 */
package com.pelroria.capi.entity;

/**
 * 通知公告实体
 */
public class NoticeItem extends Model {
	 public String id;
     public String title;
     public String content;
     public String type;
     public String publish_time;
     public String expired_time;
     public String is_read = "UNREAD";
     public String is_upload;


}
