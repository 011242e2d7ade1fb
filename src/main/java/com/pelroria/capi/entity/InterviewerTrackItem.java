/*
 * Holds one interviewer location fix, with coordinates, time, address and source kept as strings;
 * is_upload starts at 0.
 */
package com.pelroria.capi.entity;

/**
 * 访员轨迹数据
 */
public class InterviewerTrackItem {

     public String id=null;
     public String interviewer_id = null;
     public String latitude = null;
     public String longitude = null;
     public String pos_time   = null;
     public String address  = null;
     public String pos_type   = null;
     public int is_upload=0;

}
