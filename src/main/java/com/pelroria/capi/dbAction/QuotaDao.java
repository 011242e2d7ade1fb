/*
 * Downloads survey quota definitions from the server, mirrors them into ws_survey_quota, and reads
 * them back per survey as QuotaItem objects. downLoadQuotaData posts the request, parses the JSON
 * reply and passes its data list to insertOrUpdateQuotaData, which tries an update by id and falls
 * back to an insert. replaceMapToQuota turns a stored row into a QuotaItem with its counts parsed
 * as integers. The singleton keeps the context from its first creation.
 */
package com.pelroria.capi.dbAction;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.entity.QuotaItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuotaDao {
    private static QuotaDao instance = null;   // 声明静态实例

    /**
     * Captured only by the first getInstance call; later contexts are ignored.
     */
    private Context context = null;
    private String TAG = "QuotaDao";

    private QuotaDao(Context context) {
        this.context = context;
    }

    public static synchronized QuotaDao getInstance(Context context) {// 获取静态实例,静态方法
        if (instance == null) {
            instance = new QuotaDao(context);
        }
        return instance;
    }

    /**
     * @param params 下载配额数据时的请求参数
     * @return 下载的结果
     * @Description: 下载配额数据
     */
    public String downLoadQuotaData(Map<String, String> params) {
        String message = null;
        String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/survey/syncQuota.action?";
        String quotaData = HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
        // Unlike the notice download, this starts false, so a successful reply without a data key
        // returns the processing-failure message rather than null.
        boolean isSuccess = false;
        if (StringUtil.isNotBlank(quotaData)) {
            Map<String, Object> map = JsonUtil.jsonStrToMap(quotaData);
            String status = "" + map.get("success");
            message = "" + map.get("msg");
            // A reply whose success is not "true" returns the server's msg text; a null result
            // means the quotas were stored.
            if (status != null && status.equals("true")) {
                if (map.get("data") != null) {
                    List<Map<String, Object>> mapList = JsonUtil.stringToMapList("" + map.get("data"));
                    // An empty data list returns null, the same value as success, and stores
                    // nothing.
                    if (mapList.size() <= 0)
                        return null;
                    isSuccess = insertOrUpdateQuotaData(mapList);
                }
                if (isSuccess) {
                    message = null;
                } else {
                    message = "配额数据处理失败，请重新下载!";
                }
            }
        } else {
            message = "配额数据下载失败，请检查网络是否正常！";
        }
        return message;
    }

    /**
     * @param survey_id 问卷的id
     * @return 配额的list
     * @Description: 获取配额数据
     */
    public List<QuotaItem> getQuotaData(String survey_id) {
        String sql = "select * From ws_survey_quota where survey_id = ? ";
        // Matches survey_id exactly; a survey with no quotas gives an empty list.
        ArrayList<HashMap<String, Object>> data = DBOperation.getInstance(context).selectRow(sql, new String[]{survey_id});
        List<QuotaItem> listData = new ArrayList<>();
        Iterator<HashMap<String, Object>> iterator = data.iterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> hashMap = iterator.next();
            listData.add(replaceMapToQuota(hashMap));
        }
        return listData;
    }

    /**
     * @param listData 配额数据
     * @return 是否全部处理成功
     * @Description: 插入更新配额表
     */
    public boolean insertOrUpdateQuotaData(List<Map<String, Object>> listData) {
        // Stops at the first row that neither updates nor inserts, so true means every row was
        // stored; an empty list returns false.
        boolean isSuccess = false;
        for (Map<String, Object> map : listData) {
            ContentValues contentValues = new ContentValues();
            Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                // Each key from the server becomes a column name and each value is stored as text,
                // so the server's field names must match the table's columns, and null values
                // become "null".
                String key = "" + entry.getKey();
                String value = "" + entry.getValue();
                contentValues.put(key, value);
            }
            // Tries an update by id first; when the update reports false, the same values are
            // inserted as a new row.
            isSuccess = DBOperation.getInstance(context).updateTableData("ws_survey_quota", " id= ? ", new String[]{"" + map.get("id")}, contentValues);
            if (!isSuccess) {
                isSuccess = DBOperation.getInstance(context).insertTableData("ws_survey_quota", contentValues);
                Log.e(TAG, "insertOrUpdateQuotaData insertRow==" + isSuccess);
            } else {
                Log.e(TAG, "insertOrUpdateQuotaData updateRow==" + isSuccess);
            }
            if (!isSuccess)
                break;
        }
        return isSuccess;
    }

    /**
     * @param sampleMap 数据库的一行数据
     * @return 配额对象
     * @Description: 把数据库的map转换成quota
     */
    public QuotaItem replaceMapToQuota(Map<String, Object> sampleMap) {
        QuotaItem quotaItem = new QuotaItem();
        quotaItem.id = "" + sampleMap.get("id");
        quotaItem.name = "" + sampleMap.get("name");
        quotaItem.code = "" + sampleMap.get("code");
        quotaItem.survey_id = "" + sampleMap.get("survey_id");
        quotaItem.type = "" + sampleMap.get("type");
        // min, max and current_count are parsed with StringUtil.String2Int, with 0 passed as the
        // fallback value.
        quotaItem.min = StringUtil.String2Int("" + sampleMap.get("min"), 0);
        quotaItem.max = StringUtil.String2Int("" + sampleMap.get("max"), 0);
        quotaItem.current_count = StringUtil.String2Int("" + sampleMap.get("current_count"), 0);
        return quotaItem;
    }
}
