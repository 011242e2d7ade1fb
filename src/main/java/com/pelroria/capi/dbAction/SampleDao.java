/*
 * Keeps the survey sample records in the local ws_sample table and reads them back, sometimes
 * joined with ws_response or ws_sample_contact for status-ordered lists, all through the shared
 * DBOperation helper. downLoadSampleData posts the request parameters to the server's getSamples
 * endpoint and parses the JSON reply. It then clears the survey's downloaded samples and upserts
 * the returned rows through insertSampleData. Locally created random samples, named "随机样本" plus a
 * number, survive that clearing, and maxSampleId gives the next number for a new one. Query
 * results come back as column-name maps, which replaceMapToSample copies into SampleItem string
 * fields.
 */
package com.pelroria.capi.dbAction;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.entity.SampleItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.GUIDUtil;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 调查对象操作类
 */
public class SampleDao
{
    /**
     * One shared instance, created lazily by getInstance.
     */
    private static SampleDao instance = null;
    private String TAG = "SampleDao";
    private Context context = null;

    private SampleDao(Context context)
    {
        this.context = context;
    }

    /**
     * The instance is built on the first call and reused afterwards, so the Context passed on
     * later calls is ignored and every query uses the first one given. Because the method is
     * synchronized, two threads calling it at once cannot build two instances.
     */
    public synchronized static SampleDao getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SampleDao(context);
        }
        return instance;
    }



    /**
     * 下载样本数据
     * @param params 参数
     * @param surveyId  问卷id
     * @return
     */
    public String downLoadSampleData( Map<String, String> params, String surveyId){
        String msg = null;
        boolean isSuccess = false;
        // The URL ends in '?', but the parameters are not appended to it; they are sent as the
        // POST body built by NetworkUtil.
        String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/getSamples.action?";
        String sampleData = HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
        // A blank reply is reported as a network failure and leaves local data untouched.
        if (StringUtil.isNotBlank(sampleData))
        {
            Map<String, Object> map = JsonUtil.jsonStrToMap(sampleData);
            // Concatenating with "" turns a missing key into the text "null" rather than Java
            // null. Only the exact text "true" counts as success; otherwise the server's msg is
            // returned, which may itself be "null".
            String status = "" + map.get("success");
            msg = "" + map.get("msg");
            if (status != null && status.equals("true"))
            {
                // Samples for this survey are cleared only once "data" is there. A missing "data"
                // key keeps them, leaves isSuccess false and returns the processing-failure message.
                if (map.get("data") != null)
                {
                    deleteSampleData(surveyId);
                    List<Map<String, Object>> mapList = JsonUtil.stringToMapList("" + map.get("data"));
                    // An empty data list returns null, the same value as success, even though the
                    // survey's downloaded samples were already deleted above.
                    if (mapList.size() <= 0)
                    {
                        return null;
                    }
                    // Rows from the server are stored as UPLOADED, so they are not sent back as
                    // local changes.
                    isSuccess = insertSampleData(mapList,surveyId, ConstantDef.UploadStatus.UPLOADED);
                }
                if (isSuccess)
                {
                    msg = null;
                }else{
                    msg ="样本数据处理失败，请重新下载!";
                }
            }
        }else{
            msg ="样本数据下载失败，请检查网络是否正常！";
        }

        // A null result means success; any other value is a message ready to show the user.
        return  msg;
    }




    /**
     * Returns the first row matching both the survey and the sample id, or null when none exists.
     */
    public HashMap<String,Object> getSampleDataBySampleId(String surveyId, String sample_id){
        String sql ="select  * From ws_sample   where survey_id =  ? and id = ? ";

        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String, Object>>();
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{surveyId,sample_id}));

        if(dataList.size() > 0){
            HashMap<String,Object> map = dataList.get(0);
            return map;
        }
        return  null;
    }

    /**
     * 获取所有样本数据
     * @param surveyId  问卷Id
     * @return
     */

    public List<HashMap<String,Object>> getSampleData(String surveyId)
    {

        // Maps each sample's response state to a sort letter: is_upload 3 becomes 'a', no response
        // row becomes 'b', is_upload 1 becomes 'c' and anything else becomes 'd'. Ordering by the
        // letter lists 3 first, then unanswered samples, then 1, then the rest.
        String sql = "select case when wr.is_upload = 3 then  'a'" ;

             sql += "  when wr.is_upload = 1 then 'c' " +
                     " when wr.is_upload is null then 'b' " +
                     " else  'd' end " +
                     "as upload_status, ws.* from ws_sample ws " +
                     "left join ws_response wr on wr.sample_id = ws.id  " +
                     "and wr.survey_id = ? " +
                     " where ws.survey_id = ? " +
                     " order by upload_status";




        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
        // The survey id is bound twice, once in the join condition and once in WHERE. Filtering
        // the response by survey inside the LEFT JOIN keeps samples that have no response for this
        // survey, with null response columns.
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{surveyId,surveyId}));
        return dataList;
    }

    /**
     * Derives the next random-sample number from the existing names. For example, names "随机样本3"
     * and "随机样本7" cast to 3 and 7 and sort descending, so the result is 7 + 1 = 8. With no rows
     * the result is 1.
     */
    public int maxSampleId(String surveyId)
    {
        int id = 1;//默认第一个随机样本id
        // SQLite casts text without leading digits to 0, so other names rank below numbered random
        // samples, and a survey holding only such names yields 0 + 1 = 1.
        String sql = "select id,CAST(replace(name,'随机样本','') as integer) AS sample_id from ws_sample " +
                "where survey_id =  ?   " +
                "order by sample_id desc";
        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{surveyId}));
        if(dataList.size() > 0)
        {
            HashMap<String, Object> hashMap = dataList.get(0);
            id = StringUtil.String2Int("" + hashMap.get("sample_id"),1) + 1;
        }
        return id;
    }




    /**
     * 根据调查问卷ID、调查对象名称 获取排序后的调查对象列表
     * @param panel_id  调研ID
     * @param sampleName 调查对象名称
     * @return
     */
    public List<HashMap<String,Object>> getSampleData(String panel_id, String sampleName)
    {
        // The '%' wildcards are added here, so callers pass plain text and get a substring match.
        // An empty sampleName matches every non-null name. In SQLite an ascending sort puts NULLs
        // first, so samples with no response row lead the list.
        String sql = "select  * From ws_sample  ws left join ws_response wr on wr.sample_id = ws.id  " +
                " where  ws.panel_id = ? and ws.name like ? " +
                " order by wr.is_upload asc,wr.create_time desc";
        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{panel_id, "%" + sampleName + "%"}));
        return dataList;
    }


    public String getSampleProperty(String sampleId){
        String sql = "select  * From ws_sample where  id = ? ";
        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{sampleId}));

        if(dataList != null && dataList.size() > 0){
        }
        return "";
    }

    /**
     * A missing start_time, including a sample with no joined response, counts as 0, so this lists
     * samples never started. Like the other joins here, a sample with several response rows
     * appears once per row.
     */
    public List<HashMap<String,Object>> getNoVisitSampleData(String panel_id){
        String sql ="select  * From ws_sample  ws left join ws_response wr on wr.sample_id = ws.id  " +
                " where ifnull(start_time,0) == 0 and ws.panel_id = ?  " +
                " order by wr.is_upload asc,wr.create_time desc";

        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{panel_id}));
        return dataList;
    }


    /**
     * The complement of getNoVisitSampleData: only samples whose joined start_time is positive.
     */
    public List<HashMap<String,Object>> getVisitSampleData(String panel_id){
        String sql = "select  * From ws_sample  ws left join ws_response wr on wr.sample_id = ws.id  " +
                " where ifnull(start_time,0) > 0 and ws.panel_id = ?  " +
                " order by wr.is_upload asc,wr.create_time desc";

        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{panel_id}));
        return dataList;
    }

    /**
     * Lists every sample in the panel, with samples lacking a response first and then the most
     * recently started.
     */
    public List<HashMap<String,Object>> getAllSampleData(String panel_id){
        String sql = "select  * From ws_sample  ws left join ws_response wr on wr.sample_id = ws.id  " +
                " where  ws.panel_id = ?  " +
                " order by wr.is_upload asc,wr.start_time desc";

        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{panel_id}));
        return dataList;
    }

    public List<HashMap<String,Object>> getRefusalSampleData(String panel_id){
       // Only samples with a refusal contact record (status "5", 拒访).
       String sql = "select  * From ws_sample  ws left join ws_sample_contact wsc on wsc.sample_id = ws.id  " +
                " where  ws.panel_id = ? and wsc.contact_status = ?  " +
                " order by wsc.is_upload asc,wsc.create_time desc";

        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
        // The status constant is bound as a parameter. A sample with several refusal contacts
        // appears once for each contact row.
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{panel_id, ConstantDef.SampleVisitStatus.REFUSED_VISIT}));
        return dataList;
    }

    /**
     * Applies the visited filter and the same ordering, then "limit 0,5" takes five rows starting
     * at offset 0.
     */
    public List<HashMap<String,Object>> getTopFiveAnswerSample(String panel_id){
        String sql = "select  * From ws_sample  ws left join ws_response wr on wr.sample_id = ws.id  " +
                " where ifnull(wr.start_time,0) > 0 and ws.panel_id = ?  " +
                " order by wr.is_upload asc,wr.start_time desc limit 0,5";

        ArrayList<HashMap<String,Object>> dataList = new ArrayList<HashMap<String,Object>>();
        dataList.addAll(DBOperation.getInstance(context).selectRow(sql, new String[]{panel_id}));
        return dataList;
    }



    /**
     * As in insertSampleData, panel_id is filled with the survey id. is_upload is not set here.
     * deleteSampleData spares the row only if sampleName contains "随机".
     */
    public boolean insertRandomSample(String sampleName, String sampleId, String survey_id){
            ContentValues values = new ContentValues();
            values.put("id", sampleId);
            values.put("name", sampleName);
            values.put("survey_id", survey_id);
            values.put("panel_id", survey_id);
         return  (DBOperation.getInstance(context).insertTableData("ws_sample", values));
    }


    /**
     * Each call adds a new row with a fresh GUID, so repeated refusals accumulate. Marking the row
     * NOT_UPLOAD and timestamping it puts it in line for a later upload.
     */
    public boolean insertRefuseVisitData(String surveyId,String sampleId,String contact_status,String contact_remark){
        ContentValues values = new ContentValues();
        values.put("id", GUIDUtil.getGuidStr());
        values.put("survey_id", surveyId);
        values.put("sample_id", sampleId);
        values.put("contact_status",contact_status);
        values.put("contact_remark",contact_remark);
        values.put("create_time", DateUtil.getCurrentFullString());
        values.put("is_upload",ConstantDef.UploadStatus.NOT_UPLOAD);
        return DBOperation.getInstance(context).insertTableData("ws_sample_contact", values);
    }

    public boolean updateSampleStatus(String sample_id) {
        ContentValues values = new ContentValues();
        values.put("is_upload", ConstantDef.UploadStatus.UPLOADED);
        // Marks the sample row with the given id as UPLOADED, whatever survey it belongs to.
        return DBOperation.getInstance(context).updateTableData(
                "ws_sample",
                " id = ?  ",
                new String[]{sample_id}, values);
    }

    /**
     * 获取未上传数据
     * @return
     */
    public ArrayList<HashMap<String,Object>> getNotUploadData() {
        // Matches is_upload against the text "0".
        ArrayList<HashMap<String,Object>> lstData = DBOperation.getInstance(context).selectRow("select * from ws_sample where is_upload = ?", new String[]{ "0" });

        return lstData;
    }

    /**
     * 根据问卷id删除样本
     * @param surveyId 问卷id
     */
    public void deleteSampleData(String surveyId)
    {
        // Names containing "随机" are kept, so the random samples added with insertRandomSample
        // survive a re-download in downLoadSampleData.
        DBOperation.getInstance(context).deleteTableData(
                "ws_sample",
                " survey_id = ? and name not like '%随机%'", new String[]{surveyId});
    }

    /**
     * 根据样本ID删除样本信息
     * @param surveyId 问卷ID
     * @param sampleId  样本ID
     * @return
     */
    public boolean deleteSample( String surveyId, String sampleId)
    {

        // Returns DBOperation's delete result for the single sample matching both ids.
        return DBOperation.getInstance(context).deleteTableData(
                "ws_sample",
                " survey_id = ? and id = ?", new String[]{surveyId, sampleId});
    }

    /**
     * 插入样本数据
     * @param listData
     * @param surveyId
     * @return
     */

    public boolean insertSampleData(List<Map<String, Object>> listData,String surveyId, int uploadStatus)
    {
        // Upserts each row. It tries an update keyed by id and survey first and inserts only when
        // that update returns false. It stops at the first row that fails, so the result reflects
        // the last row attempted, and an empty list returns false.
        boolean isSuccess = false;
        for (Map<String, Object> map : listData)
        {
            ContentValues values = new ContentValues();
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = "" + entry.getKey();
                // Every value is stored as text, so a null server value becomes the string "null".
                String value = "" + entry.getValue();
                values.put(key, value);
            }
            // Set after copying the server fields, so these always override any same-named
            // keys in the row map.
            values.put("survey_id", surveyId);
            values.put("panel_id", surveyId);
            values.put("is_upload", uploadStatus);
            // The id is read from the server map. A missing id becomes "null", which matches no
            // row, so the row is inserted.
            String sampleId = "" + map.get("id");
            isSuccess = DBOperation.getInstance(context).updateTableData(
                    "ws_sample",
                    " id = ? and survey_id = ?",
                    new String[]{sampleId, surveyId}, values);
            if(!isSuccess)
            {
                // The insert uses the same values, including the forced survey_id, panel_id and
                // is_upload.
                isSuccess = DBOperation.getInstance(context).insertTableData("ws_sample", values);
                Log.e(TAG,"insertSampleData insertRow=="+isSuccess);
            }
            if(!isSuccess)
            {
                break;
            }
        }
        return  isSuccess;
    }


    /**
     * 返回Map 数据到SampleItem
     * @param sampleMap
     * @return
     */
    public SampleItem replaceMapToSample(Map<String, Object> sampleMap){
        // Each field is read by column name and concatenated with "", so a missing key or null
        // column gives the text "null", never an empty string or Java null.
        SampleItem sampleItem = new SampleItem();

        sampleItem.id = "" + sampleMap.get("id");
        sampleItem.name = "" + sampleMap.get("name");
        sampleItem.panel_id = "" + sampleMap.get("panel_id");
        sampleItem.gender = "" + sampleMap.get("gender");
        sampleItem.telephone = "" + sampleMap.get("telephone");
        sampleItem.cellphone = "" + sampleMap.get("cellphone");
        sampleItem.address = "" + sampleMap.get("address");
        sampleItem.fax = "" + sampleMap.get("fax");
        sampleItem.id_code = "" + sampleMap.get("id_code");
        sampleItem.province = "" + sampleMap.get("province");
        sampleItem.city = "" + sampleMap.get("city");
        sampleItem.district = "" + sampleMap.get("district");
        sampleItem.town = "" + sampleMap.get("town");
        sampleItem.street = "" + sampleMap.get("street");
        sampleItem.postcode = "" + sampleMap.get("postcode");
        sampleItem.email = "" + sampleMap.get("email");
        sampleItem.birthday = "" + sampleMap.get("birthday");
        sampleItem.nationality = "" + sampleMap.get("nationality");
        sampleItem.nation = "" + sampleMap.get("nation");
        sampleItem.profession = "" + sampleMap.get("profession");
        sampleItem.position = "" + sampleMap.get("position");
        sampleItem.education = "" + sampleMap.get("education");
        sampleItem.service_length = "" + sampleMap.get("service_length");
        sampleItem.income = "" + sampleMap.get("income");
        sampleItem.company = "" + sampleMap.get("company");
        sampleItem.birth_location = "" + sampleMap.get("birth_location");
        sampleItem.height = "" + sampleMap.get("height");
        sampleItem.weight = "" + sampleMap.get("weight");
        sampleItem.eyesight = "" + sampleMap.get("eyesight");
        sampleItem.marriage = "" + sampleMap.get("marriage");
        sampleItem.political_background = "" + sampleMap.get("political_background");
        sampleItem.household_register = "" + sampleMap.get("household_register");

        sampleItem.number_of_kids = "" + sampleMap.get("number_of_kids");
        sampleItem.interest = "" + sampleMap.get("interest");
        sampleItem.health = "" + sampleMap.get("health");
        sampleItem.cooperation = "" + sampleMap.get("cooperation");
        sampleItem.blood_type = "" + sampleMap.get("blood_type");
        sampleItem.custom1 = "" + sampleMap.get("custom1");
        sampleItem.custom2 = "" + sampleMap.get("custom2");
        sampleItem.custom3 = "" + sampleMap.get("custom3");
        sampleItem.custom4 = "" + sampleMap.get("custom4");
        sampleItem.custom5 = "" + sampleMap.get("custom5");
        sampleItem.custom6 = "" + sampleMap.get("custom6");
        sampleItem.custom7 = "" + sampleMap.get("custom7");
        sampleItem.custom8 = "" + sampleMap.get("custom8");
        sampleItem.custom9 = "" + sampleMap.get("custom9");
        sampleItem.custom10 = "" + sampleMap.get("custom10");
        sampleItem.custom11 = "" + sampleMap.get("custom11");
        sampleItem.custom12 = "" + sampleMap.get("custom12");
        sampleItem.custom13 = "" + sampleMap.get("custom13");
        sampleItem.custom14 = "" + sampleMap.get("custom14");
        sampleItem.custom15 = "" + sampleMap.get("custom15");
        sampleItem.custom16 = "" + sampleMap.get("custom16");
        sampleItem.custom17 = "" + sampleMap.get("custom17");
        sampleItem.custom18 = "" + sampleMap.get("custom18");
        sampleItem.custom19 = "" + sampleMap.get("custom19");
        sampleItem.custom20 = "" + sampleMap.get("custom20");
        sampleItem.survey_id = "" + sampleMap.get("survey_id");

        return sampleItem;

    }
}
