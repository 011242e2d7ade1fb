/*
 * Saves and reads the location of a response in ws_response_location. insertLocationData writes a
 * row only when getResponseLocation finds none for that response_id, so a later location for the
 * same response does not replace the first. The upload side reads the rows whose is_upload is "0",
 * and updateLocationUploadStatus later marks them uploaded by response_id.
 */
package com.pelroria.capi.dbAction;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.entity.ResponseLocationItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseLocationDao {
    private static ResponseLocationDao instance = null;
    private Context context;

    /**
     * Keeps the Context from the first call; later calls get the same instance whatever Context
     * they pass.
     */
    public static synchronized ResponseLocationDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResponseLocationDao(context);
        }
        return instance;
    }

    private ResponseLocationDao(Context context) {
        this.context = context;
    }

    //该答卷尚无定位记录时才插入
    public boolean insertLocationData(ResponseLocationItem item) {
        // Returns false only for a null item. When a row already exists, the insert is skipped and
        // the initial true is returned; otherwise the result is the insert's result.
        boolean isSuccess = true;
        if (item == null) {
            return false;
        }
        ContentValues bulk_values = new ContentValues();
        bulk_values.put("response_id", item.response_id);
        bulk_values.put("latitude", item.latitude);
        bulk_values.put("longitude", item.longitude);
        bulk_values.put("pos_time", item.pos_time);
        bulk_values.put("address", item.address);
        bulk_values.put("pos_type", item.pos_type);
        bulk_values.put("create_time", DateUtil.getCurrentFullString());
        bulk_values.put("is_upload", item.is_upload);
        bulk_values.put("survey_id", item.survey_id);
        ArrayList<HashMap<String, Object>> dataList = getResponseLocation(item.response_id);
        if (dataList.size() == 0) {
            isSuccess = DBOperation.getInstance(context).insertTableData("ws_response_location", bulk_values);
            Log.e("insertTrackData isSuccess =" + isSuccess, bulk_values.toString());
        }
        return isSuccess;
    }


    /**
     * Marks all location rows of the response as uploaded, not just one.
     */
    public boolean updateLocationUploadStatus(String response_id) {
        ContentValues bulk_values = new ContentValues();
        bulk_values.put("is_upload", ConstantDef.UploadStatus.UPLOADED);
        return DBOperation.getInstance(context).updateTableData("ws_response_location", " response_id = ? ", new String[]{response_id}, bulk_values);
    }

    private ArrayList<HashMap<String, Object>> getResponseLocation(String response_id) {
        String sql = "select * From ws_response_location where response_id = ?";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{response_id});
        return dataList;
    }

    /**
     * Each field is read with "" +, so a null column becomes the text "null". is_upload itself is
     * not copied into the items.
     */
    public List<ResponseLocationItem> getNoUpLoadTrackData() {
        String sql = "select * From ws_response_location where is_upload = ?";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{"0"});
        List<ResponseLocationItem> listData = new ArrayList<ResponseLocationItem>();
        for (HashMap<String, Object> hashMap : dataList) {
            ResponseLocationItem item = new ResponseLocationItem();
            item.response_id = "" + hashMap.get("response_id");
            item.latitude = "" + hashMap.get("latitude");
            item.longitude = "" + hashMap.get("longitude");
            item.pos_time = "" + hashMap.get("pos_time");
            item.address = "" + hashMap.get("address");
            item.pos_type = "" + hashMap.get("pos_type");
            item.create_time = "" + hashMap.get("create_time");
            item.survey_id = "" + hashMap.get("survey_id");
            listData.add(item);
        }
        return listData;
    }
}
