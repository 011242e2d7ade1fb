/*
 * Stores and reads survey responses in the ws_response table through the shared DBOperation
 * helper. insertOrUpdateResponseData writes an item and assigns a new GUID when the item has no
 * response_id. mapToResponseObject turns each selected row back into a ResponseItem. The list
 * queries split a survey's rows by the is_upload column (1, 2 and 3 are the values queried here)
 * and left join ws_sample to add the sample's id, name and contact status.
 * updateResponseUploadStatus later moves a row to the uploaded status.
 */
package com.pelroria.capi.dbAction;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.utils.GUIDUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseDao {

    private static ResponseDao instance = null;
    String TAG = "RecordAction";
    private Context context;

    private ResponseDao(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's Context is stored; later calls return the same instance and ignore
     * their argument. synchronized stops two threads from each creating an instance.
     */
    public static synchronized ResponseDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResponseDao(context);
        }
        return instance;
    }

    /**
     * Updates the row with the item's response_id when it has one, and otherwise inserts a new
     * row; it returns the helper's success flag. On insert the generated id is written back into
     * responseItem, so the caller sees it and a second call with the same item becomes an update.
     */
    public boolean insertOrUpdateResponseData(ResponseItem responseItem) {
        boolean isSuccess;
        ContentValues bulk_values = new ContentValues();
        bulk_values.put("survey_id", responseItem.survey_id);
        bulk_values.put("questonnaire_id", responseItem.questonnaire_id);
        bulk_values.put("sample_id", responseItem.sample_id);
        bulk_values.put("response_type", responseItem.response_type);
        bulk_values.put("response_status", responseItem.response_status);
        // A null remark is stored as an empty string; other null fields are put as they are.
        bulk_values.put("remark", responseItem.remark == null ? "" : responseItem.remark);
        bulk_values.put("start_time", responseItem.start_time);
        bulk_values.put("end_time", responseItem.end_time);
        bulk_values.put("response_duration", responseItem.response_duration);
        bulk_values.put("create_time", responseItem.create_time);
        bulk_values.put("is_upload", responseItem.is_upload);
        bulk_values.put("goto_question_id", responseItem.gotoQuestionId);
        bulk_values.put("response_json_data", responseItem.responseJsonData);
        bulk_values.put("question_json_data", responseItem.questionJsonData);
        bulk_values.put("answered_current", responseItem.answeredCurrent);
        bulk_values.put("answered_questions", responseItem.answeredQuestions);
        bulk_values.put("sign_photo_name", responseItem.signPhotoName);
        // The update path leaves response_id out of the values, so the key column keeps its value.
        // survey_status is never written by this method.
        if (responseItem.response_id != null) {
            isSuccess = DBOperation.getInstance(context).updateTableData("ws_response", "response_id = ? ",
                    new String[]{responseItem.response_id}, bulk_values);
        } else {
            responseItem.response_id = GUIDUtil.getGuidStr();
            bulk_values.put("response_id", responseItem.response_id);
            isSuccess = DBOperation.getInstance(context).insertTableData("ws_response", bulk_values);
            Log.e("save record action isSuccess =" + isSuccess, bulk_values.toString());
        }

        return isSuccess;

    }

    /**
     * Returns the item for the first row found for this survey and sample pair, or null when there
     * is none; further rows for the same pair are ignored.
     */
    public ResponseItem getResponseData(String survey_id, String sample_id) {
        String sql = "select * From ws_response where survey_id =  ? and sample_id = ? ";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{survey_id, sample_id});
        ResponseItem item = null;
        if (dataList.size() > 0) {
            HashMap<String, Object> dataHashMap = dataList.get(0);
            item = mapToResponseObject(dataHashMap);
        }
        return item;
    }

    /**
     * Returns every response of the survey, newest start_time first, with is_upload renamed to
     * response_upload. The left join keeps responses whose sample is missing from ws_sample, but
     * the sample columns then have no matching values.
     */
    public ArrayList<HashMap<String, Object>> getSurveyAllResponseData(String survey_id) {
        String sql = "select wr.response_id as response_id,wr.is_upload as response_upload,wr.start_time,ws.id,ws.name,ws.contact_status From WS_RESPONSE   wr " +
                "left join ws_sample ws on ws.id = wr.sample_id " +
                " where wr.survey_id =  ? order by wr.start_time desc";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{survey_id});
        return dataList;
    }

    /**
     * Takes every row whose is_upload is not 3 (temporarily saved). The unfinished list below takes
     * exactly the is_upload = 3 rows, so the two lists split a survey's responses between them.
     */
    public ArrayList<HashMap<String, Object>> getSurveyFinishResponseData(String survey_id) {
        String sql = "select wr.response_id as response_id,wr.is_upload as response_upload,wr.start_time,ws.id,ws.name,ws.contact_status From WS_RESPONSE " +
                "  wr left join ws_sample ws on ws.id = wr.sample_id" +
                " where wr.is_upload != ? and wr.survey_id =  ? order by wr.start_time desc";
        // The placeholders bind "3" and then survey_id, in that order. A row with a NULL is_upload
        // satisfies neither != nor = in SQL, so it shows up in neither this list nor the
        // unfinished one.
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{"3", survey_id});
        return dataList;
    }

    public ArrayList<HashMap<String, Object>> getSurveyUnFinishResponseData(String survey_id) {
        String sql = "select wr.response_id as response_id,wr.is_upload as response_upload,wr.start_time,ws.name,ws.id,ws.contact_status From " +
                "WS_RESPONSE " +
                "  wr " +
                "left join ws_sample ws on ws.id = wr.sample_id" +
                " where wr.is_upload = ? and wr.survey_id =  ? order by wr.start_time desc";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{"3", survey_id});
        return dataList;
    }

    /**
     * The responses of samples that refused: a contact record (ws_sample_contact) with status "5"
     * (拒访), whose id and time come back as sample_contact_id and sample_contact_time.
     */
    public ArrayList<HashMap<String, Object>> getSurveyRefusalResponseData(String survey_id) {
        String sql = "select wr.response_id as response_id,wr.is_upload as response_upload,wr.start_time," +
                "ws.id," +
                "ws.name," +
                "ws.contact_status," +
                "wsc.id as sample_contact_id,wsc.create_time as sample_contact_time " +
                "From WS_RESPONSE " +
                "  wr " +
                "left join ws_sample ws on ws.id = wr.sample_id  " +
                "join ws_sample_contact wsc on wsc.sample_id = wr.sample_id and wsc.survey_id = wr.survey_id and wsc.contact_status = ? " +
                "where  wr.survey_id =  ? order by wr.start_time desc";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{ConstantDef.SampleVisitStatus.REFUSED_VISIT, survey_id});
        return dataList;
    }

    /**
     * Maps sample_id, as text, to its ResponseItem. When a sample has several responses, the row
     * read last wins, and a null sample_id becomes the key "null".
     */
    public HashMap<String, Object> getSurveyAllResponse(String survey_id) {
        String sql = "select * From ws_response where survey_id = ? ";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{survey_id});
        HashMap<String, Object> listData = new HashMap<String, Object>();
        for (HashMap<String, Object> hashMap : dataList) {
            listData.put(hashMap.get("sample_id") + "", mapToResponseObject(hashMap));
        }
        return listData;
    }

    public List<ResponseItem> getUploadResonse4Survey(String surveyId) {
        // Only three columns are selected. The other string fields of the mapped items therefore
        // become the text "null", and is_upload and response_duration fall back to 0.
        String sql = " SELECT survey_id,response_id,sample_id FROM ws_response where is_upload = ? and survey_id = ?";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{"2", surveyId});
        List<ResponseItem> listData = new ArrayList<ResponseItem>();
        for (HashMap<String, Object> hashMap : dataList) {
            listData.add(mapToResponseObject(hashMap));
        }
        return listData;
    }


    public HashMap<String, Object> getNoUploadResonse4Survey() {
        // Counts the rows per survey whose is_upload is 3 or 1 and stores each count as a string.
        // For example, survey S with two rows at 1 and one at 3 yields S → "3". A survey with no
        // such rows is absent from the map instead of mapped to "0".
        String sql = " SELECT survey_id,count() as sum FROM ws_response where is_upload = ? or is_upload = ?   group by survey_id";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{"3", "1"});
        HashMap<String, Object> noUploadData = new HashMap<String, Object>();
        for (HashMap<String, Object> hashMap : dataList) {
            noUploadData.put(hashMap.get("survey_id") + "", hashMap.get("sum") + "");
        }
        return noUploadData;
    }


    /**
     * Returns the rows across all surveys still at is_upload 1, one of the two statuses counted
     * above, as full items.
     */
    public List<ResponseItem> getNoUpLoadResponseData() {
        String sql = "select * From ws_response where is_upload = ?";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{"1"});
        List<ResponseItem> listData = new ArrayList<ResponseItem>();
        for (HashMap<String, Object> hashMap : dataList) {
            listData.add(mapToResponseObject(hashMap));
        }
        return listData;
    }

    /**
     * Returns the rows at is_upload 2 across all surveys, the status that getUploadResonse4Survey
     * limits to one survey.
     */
    public List<ResponseItem> getUpLoadResponseData() {
        String sql = "select * From ws_response where is_upload = ?";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{"2"});
        List<ResponseItem> listData = new ArrayList<ResponseItem>();
        for (HashMap<String, Object> hashMap : dataList) {
            listData.add(mapToResponseObject(hashMap));
        }
        return listData;
    }

    //只看第一条记录，没有记录时返回false
    public boolean getResponseUploadStatus(String response_id) {
        boolean result = false;
        String sql = "select * From ws_response where response_id = ?";
        ArrayList<HashMap<String, Object>> dataList = DBOperation.getInstance(context).selectRow(sql, new String[]{response_id});
        if (dataList.size() > 0) {
            ResponseItem item = mapToResponseObject(dataList.get(0));
            // An is_upload that can't be parsed becomes 0 in mapToResponseObject, so only a stored
            // value equal to UPLOADED gives true.
            result = item.is_upload == ConstantDef.UploadStatus.UPLOADED;
        }
        return result;
    }

    /**
     * Returns null for a null or empty map. Text fields are built with + "", so a missing or null
     * column becomes the string "null". goto_question_id, answered_questions and sign_photo_name
     * are cast instead and stay null; the cast needs the helper to return those columns as String.
     */
    private ResponseItem mapToResponseObject(HashMap<String, Object> dataHashMap) {
        ResponseItem item = null;
        if (dataHashMap != null && dataHashMap.size() != 0) {
            item = new ResponseItem();
            item.response_id = dataHashMap.get("response_id") + "";
            item.survey_id = dataHashMap.get("survey_id") + "";
            item.questonnaire_id = dataHashMap.get("questonnaire_id") + "";
            item.sample_id = dataHashMap.get("sample_id") + "";
            item.response_type = dataHashMap.get("response_type") + "";
            item.response_status = dataHashMap.get("response_status") + "";
            item.remark = dataHashMap.get("remark") + "";
            item.start_time = dataHashMap.get("start_time") + "";
            item.end_time = dataHashMap.get("end_time") + "";
            // Text that can't be parsed, including "null", falls back to 0L; is_upload below falls
            // back to 0 the same way.
            item.response_duration = StringUtil.String2Long(dataHashMap.get("response_duration") + "", 0L);
            item.survey_status = dataHashMap.get("survey_status") + "";
            item.is_upload = StringUtil.String2Int(dataHashMap.get("is_upload") + "", 0);
            item.gotoQuestionId = (String) dataHashMap.get("goto_question_id");
            item.responseJsonData = dataHashMap.get("response_json_data") + "";
            item.questionJsonData = dataHashMap.get("question_json_data") + "";
            item.answeredCurrent = dataHashMap.get("answered_current") + "";
            item.answeredQuestions = (String) dataHashMap.get("answered_questions");
            item.signPhotoName = (String) dataHashMap.get("sign_photo_name");
        }
        return item;
    }

    /**
     * Marks every ws_response row with this response_id as uploaded and returns the helper's
     * update flag.
     */
    public boolean updateResponseUploadStatus(String response_id) {
        ContentValues bulk_values = new ContentValues();
        bulk_values.put("is_upload", ConstantDef.UploadStatus.UPLOADED);
        return DBOperation.getInstance(context).updateTableData("ws_response", " response_id = ? ", new String[]{response_id}, bulk_values);
    }

    /**
     * Deletes only from ws_response; audio, picture, video and location rows for the same
     * response_id in other tables are left as they are.
     */
    public boolean deleteResponseData(String response_id) {
        return DBOperation.getInstance(context).deleteTableData("ws_response", " response_id = ? ", new String[]{response_id});
    }

}
