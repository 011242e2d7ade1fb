/*
 * Stores interviewer location track points in ws_interviewer_track and follows which ones still
 * need uploading. getInstance must be called before any other method, because every query goes
 * through DBOperation with the context it last stored, and each call replaces that shared static
 * context. Points are written by insertTrackData and read back by getNoUpLoadTrackData while their
 * is_upload flag equals NOT_UPLOAD. updateTrackUploadStatus flips the flag to UPLOADED for one id.
 */
package com.pelroria.capi.dbAction;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.entity.InterviewerTrackItem;
import com.pelroria.capi.framework.db.DBOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InterviewerTrackDao {
    /**
     * 声明静态实例
     */
    private static InterviewerTrackDao instance = null;
    /**
     * Static and overwritten on every getInstance call, so the single instance always works with
     * the context of the most recent caller.
     */
    private static Context context = null;
    /**
     * 获取实例,静态方法
     */
    public static InterviewerTrackDao getInstance(Context mcontext) {
        if (instance == null) {
            instance = new InterviewerTrackDao();
        }
        context = mcontext;
        return instance;
    }

    /**
     * Copies all eight fields into one row, including the caller's own id and is_upload value, and
     * returns whatever DBOperation.insertTableData reports.
     */
    public boolean insertTrackData(InterviewerTrackItem interviewerTrackItem) {
        boolean isSuccess = false;
        ContentValues values = new ContentValues();
        values.put("id", interviewerTrackItem.id);
        values.put("interviewer_id", interviewerTrackItem.interviewer_id);
        values.put("latitude", interviewerTrackItem.latitude);
        values.put("longitude", interviewerTrackItem.longitude);
        values.put("pos_time", interviewerTrackItem.pos_time);
        values.put("address", interviewerTrackItem.address);
        values.put("pos_type", interviewerTrackItem.pos_type);
        values.put("is_upload", interviewerTrackItem.is_upload);
        isSuccess =  DBOperation.getInstance(context)
                .insertTableData("ws_interviewer_track", values);
        // Logs the outcome and the inserted values at error level, whether the insert succeeded or
        // not.
        Log.e("insertTrackData isSuccess ="+isSuccess, values.toString());
        return isSuccess;
    }

    /**
     * Changes only the row whose id matches and returns true when at least one row was affected,
     * so an unknown id gives false.
     */
    public boolean updateTrackUploadStatus(String tracked_id) {
        boolean isSuccess = false;
        ContentValues values = new ContentValues();
        values.put("is_upload", ConstantDef.UploadStatus.UPLOADED);
        isSuccess = DBOperation.getInstance(context)
                .update("ws_interviewer_track", values, " id = ? ", new String[]{tracked_id}) > 0;
        return isSuccess;
    }

    /**
     * 获取尚未上传的数据
     *
     * @return 未上传的轨迹数据
     */
    public List<InterviewerTrackItem> getNoUpLoadTrackData() {
        String sql = "select * From ws_interviewer_track where is_upload = ?";
        // NOT_UPLOAD + "" turns the constant into text because selection arguments are strings.
        ArrayList<HashMap<String, Object>> data = DBOperation.getInstance(context).selectRow(sql,new String[]{ConstantDef.UploadStatus.NOT_UPLOAD+""});
        List<InterviewerTrackItem> listData = new ArrayList<>();
        Iterator<HashMap<String, Object>> iterator = data.iterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> hashMap = iterator.next();
            InterviewerTrackItem interviewerTrackItem = new InterviewerTrackItem();
            // Each column is concatenated with "", so a missing or null column becomes the text
            // "null" instead of null; is_upload is not read back into the item.
            interviewerTrackItem.id = "" + hashMap.get("id");
            interviewerTrackItem.interviewer_id = "" + hashMap.get("interviewer_id");
            interviewerTrackItem.latitude = "" + hashMap.get("latitude");
            interviewerTrackItem.longitude ="" + hashMap.get("longitude");
            interviewerTrackItem.pos_time = "" + hashMap.get("pos_time");
            interviewerTrackItem.address = "" + hashMap.get("address");
            interviewerTrackItem.pos_type = "" + hashMap.get("pos_type");
            listData.add(interviewerTrackItem);
        }
        return listData;
    }

}
