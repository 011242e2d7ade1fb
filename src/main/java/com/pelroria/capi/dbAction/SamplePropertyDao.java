/*
 * Keeps each survey's sample property definitions in ws_sample_property. getSampleProprty reads
 * them in display_order into SamplePropertyItem objects, and insertSampleProperty upserts rows
 * keyed by survey_id and field_name. A single shared instance keeps the Context from its first
 * getInstance call.
 */
package com.pelroria.capi.dbAction;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.entity.SamplePropertyItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamplePropertyDao {
    private static final Logger LOG = LoggerFactory.getLogger(SamplePropertyDao.class);
    private static SamplePropertyDao instance = null;
    private String TAG = "SamplePropertyDao";
    private Context context = null;

    private SamplePropertyDao(Context context) {
        this.context = context;
    }

    /**
     * Created lazily and reused; later Context arguments are ignored.
     */
    public synchronized static SamplePropertyDao getInstance(Context context) {
        if (instance == null) {
            instance = new SamplePropertyDao(context);
        }
        return instance;
    }

    /**
     * The panel_id argument is matched against the survey_id column.
     */
    public List<SamplePropertyItem> getSampleProprty(String panel_id) {
        String sql = "select  * From ws_sample_property   where survey_id = ? order by display_order ";
        ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{panel_id}));
        List<SamplePropertyItem> propertyList = new ArrayList<SamplePropertyItem>();
        for (HashMap<String, Object> hashMap : dataList) {
            SamplePropertyItem propertyItem = new SamplePropertyItem();
            propertyItem.field_name = "" + hashMap.get("field_name");
            propertyItem.field_desc = "" + hashMap.get("field_desc");
            // Expects is_required to come back as a String. A value that String2Boolean cannot
            // read falls back to false.
            propertyItem.isRequired = StringUtil.String2Boolean((String) hashMap.get("is_required"),false);
            propertyList.add(propertyItem);
        }
        return propertyList;
    }

    public boolean insertSampleProperty(String surveyId, List<Map<String, Object>> listData) {

        boolean isSuccess = false;
        for (Map<String, Object> map : listData) {
            ContentValues values = new ContentValues();
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = "" + entry.getKey();
                String value = "" + entry.getValue();
                values.put(key, value);
            }
            // These are set after the copied fields, so they override any same-named server keys.
            values.put("is_upload", ConstantDef.UploadStatus.UPLOADED);
            values.put("survey_id", surveyId);

            // An explicit existence check decides between insert and update. A missing field_name
            // becomes the text "null" through String.valueOf.
            boolean isExists = DBOperation.getInstance(context).selectRow(
                    "select * from ws_sample_property where survey_id= ? and field_name = ?",
                    new String[]{String.valueOf(surveyId), String.valueOf(values.get("field_name"))}).size() > 0;
            if(!isExists){
                isSuccess = DBOperation.getInstance(context).insertTableData("ws_sample_property", values);
                Log.e(TAG,"insertSampleData insertRow=="+isSuccess);
            }else{

                isSuccess = DBOperation.getInstance(context).updateTableData("ws_sample_property", " survey_id= ? and field_name = ?", new String[]{surveyId, (String)values.get("field_name")}, values);
                Log.e(TAG,"insertSampleData updateRow=="+isSuccess);

            }

            // Stops at the first failed row. The result reflects the last row attempted, and an
            // empty list returns false.
            if (!isSuccess) {
                break;
            }
        }
        return isSuccess;
    }

}
