/*
 * Keeps notices in ws_notice, split by type into PUBLIC rows (announcements) and PERSONAL rows
 * (messages). downLoadNoticeData posts a request to one of two server endpoints, parses the JSON
 * reply and hands its data list to insertNoticeData, which updates rows already present by id and
 * inserts the rest. The read methods turn rows into NoticeItem objects. Marking a notice read
 * flags it NOT_UPLOAD so getNoticeNotUploadData returns it until UpdateNoticeUploadStatus sets it
 * back to UPLOADED.
 */
package com.pelroria.capi.dbAction;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.entity.NoticeItem;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.http.HttpRequest;
import com.pelroria.capi.http.NetworkUtil;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.JsonUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*****************************************************************
 ** Description: 通知管理DOA(增删改查)
 *****************************************************************/
public class NoticeDao {
    private static NoticeDao instance = null;   // 声明静态实例
    String TAG = "PersonalNoticeAction";
    /**
     * Set only when the first getInstance call creates the instance; contexts passed to later
     * calls are ignored.
     */
    private Context context = null;

    private NoticeDao(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized NoticeDao getInstance(Context context) {// 获取静态实例,静态方法
        if (instance == null) {
            instance = new NoticeDao(context);
        }
        return instance;
    }

    /** 
     * @Description: 下载通知公告数据包括公告和消息
     * @param params  请求的参数
     * @param  currentNoticeType 需要下载的消息类型
     * @return 请求情况
     */
    public String downLoadNoticeData(Map<String, String> params, int currentNoticeType) {
        //getNotices.action 通知公告的， getMessages.action 消息
        String serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/getNotices.action?";
        // A type of 1 selects the messages endpoint, and any other value keeps the notices
        // endpoint; insertNoticeData uses the same test to choose PERSONAL or PUBLIC.
        if(currentNoticeType == 1)
            serverurl = SurveyApplication.getInstance().getHostUrl() + "/capi-integration/getMessages.action?";
        // The parameters are encoded by NetworkUtil.getRequestData and sent as the body bytes; a
        // blank reply is treated below as a network failure.
        String noticeData = HttpRequest.postHttpContentStr(serverurl, NetworkUtil.getRequestData(params).toString().getBytes());
        String message = null;
        boolean isSuccess = true ;
        if (StringUtil.isNotBlank(noticeData)) {
            Map<String, Object> map = JsonUtil.jsonStrToMap(noticeData);
            // The concatenation means status is never null; a missing key yields "null", which
            // does not equal "true".
            String status = "" + map.get("success");
            message = "" + map.get("msg");
            // When success is anything but "true", the server's msg text is returned unchanged, so
            // a null result means success and any other value is a message to show.
            if (status != null && status.equals("true")) {
                if (map.get("data") != null) {
                    List<Map<String, Object>> mapList = JsonUtil.stringToMapList("" + map.get("data"));
                    // An empty data list returns null, the same value as success, without touching
                    // the table.
                    if (mapList.size() <= 0)
                        return null;
                    isSuccess = insertNoticeData(mapList, currentNoticeType);
                }
                // isSuccess starts true, so a successful reply with no data key also returns null.
                if (isSuccess) {
                    message = null;
                }else {
                    message = "通知公告数据插入失败，请重新下载!";
                }
            }
        }else {
            message = "通知公告数据下载失败，请检查网络是否正常！";
        }
        return message;
    }

    /**
     * @Description: 获取系统公告
     * @return 系统公告列表
     */
    public List<NoticeItem> getSystemNotice() {
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        // Public notices come newest first by publish_time, with ties ordered by is_read.
        data.addAll(DBOperation.getInstance(context).selectRow("select * From ws_notice where type = ? order by publish_time desc, is_read", new String[]{"PUBLIC"}));
        List<NoticeItem> items = new ArrayList<>();
        for (HashMap<String, Object> map : data) {
            NoticeItem item = new NoticeItem();
            // Null columns become the text "null" through the "" concatenation.
            item.id = "" + map.get("id");
            item.title = "" + map.get("title");
            item.content = "" + map.get("content");
            item.type = "" + map.get("type");
            item.expired_time = "" + map.get("expired_time");
            item.publish_time = "" + map.get("publish_time");
            item.is_read = "" + map.get("is_read");
            items.add(item);
        }
        return items;
    }


    /**
     * @Description: 获取消息
     * @return 消息列表
     */
    public List<NoticeItem> getPersonalNotice() {
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        // Personal messages are ordered by is_read only, with no time ordering.
        data.addAll(DBOperation.getInstance(context).selectRow("select * From ws_notice where type = ? order by is_read ", new String[]{"PERSONAL"}));
        List<NoticeItem> items = new ArrayList<>();
        for (HashMap<String, Object> map : data) {
            NoticeItem item = new NoticeItem();
            item.id = "" + map.get("id");
            item.title = "" + map.get("title");
            item.content = "" + map.get("content");
            item.type = "" + map.get("type");
            item.expired_time = "" + map.get("expired_time");
            item.publish_time = "" + map.get("publish_time");
            item.is_read = "" + map.get("is_read");
            items.add(item);
        }
        return items;
    }

    public int getUnReadDataNum() {
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();
        // Counts unread rows of both types by loading every match and taking the list size; rows
        // marked read hold MARKREAD and drop out.
        data.addAll(DBOperation.getInstance(context).selectRow("select * From ws_notice where is_read = ? ", new String[]{"UNREAD"}));
        return data.size();
    }

    /**
     * @Description: 修改通知状态为已读
     * @param notice_id 通知的id
     * @return 是否修改成功
     */
    public boolean updateNotcieReadStatus(String notice_id) {
        boolean result = false;
        ContentValues values = new ContentValues();
        // Along with the read time, is_upload is reset to NOT_UPLOAD so the read state shows up in
        // getNoticeNotUploadData.
        values.put("is_read", "MARKREAD");
        values.put("is_upload", ConstantDef.UploadStatus.NOT_UPLOAD);         //标记为未上传
        values.put("read_time", DateUtil.getCurrentFullString());
        result = DBOperation.getInstance(context).updateTableData("ws_notice", " id = ? ", new String[]{notice_id}, values);
        return result;
    }

    /**
     * @Description: 获取未上传的数据
     * @return 未上传的通知数据
     */
    public ArrayList<HashMap<String, Object>> getNoticeNotUploadData() {
        // Returns raw row maps, not NoticeItem objects.
        ArrayList<HashMap<String, Object>> listData = DBOperation.getInstance(context).selectRow("select * from ws_notice where is_upload = ?", new String[]{ConstantDef.UploadStatus.NOT_UPLOAD+""});
        return listData;
    }

    /** 
     * @Description: 上传完通知信息修改上传状态
     * @param notice_id 通知的id
     * @return 是否修改成功
     */
    public boolean UpdateNoticeUploadStatus(String notice_id) {
        boolean result = false;
        ContentValues values = new ContentValues();
        values.put("is_upload", ConstantDef.UploadStatus.UPLOADED); //标记为已上传
        result = DBOperation.getInstance(context).updateTableData("ws_notice", " id = ?", new String[]{notice_id}, values);
        return result;
    }

    /** 
     * @Description: 插入或更新通知数据
     * @param list 通知数据
     * @param currentNoticeType 通知的类型
     * @return 最后一条数据是否处理成功
     */
    public boolean insertNoticeData(List<Map<String, Object>> list, int currentNoticeType) {
        // The result reflects only the last row processed, because each row overwrites isSuccess.
        // An empty list, or one whose ids are all blank, returns false.
        boolean isSuccess = false;
        for (Map<String, Object> map : list) {
            String noticeId = "" + map.get("id");
            if (StringUtil.isNotBlank(noticeId)) {
                // An existence check by id decides between update and insert.
                boolean exist = DBOperation.getInstance(context).selectRow("select * from ws_notice where id = ?", new String[]{noticeId}).size() > 0;
                ContentValues values = new ContentValues();
                values.clear();
                values.put("id", noticeId);
                values.put("title", "" + map.get("title"));
                values.put("content", "" + map.get("content"));
                if(currentNoticeType != 1)
                    values.put("type", "PUBLIC");
                else
                    values.put("type", "PERSONAL");
                values.put("publish_time", "" + map.get("publish_time"));
                values.put("expired_time", "" + map.get("expired_time"));
                // Updates leave is_read and is_upload alone, so a notice already read on the
                // device stays read after it is downloaded again.
                if (exist) {
                    isSuccess = DBOperation.getInstance(context).updateTableData("ws_notice", "id = ?", new String[]{noticeId}, values);
                    Log.e(TAG, "updateRow>" + isSuccess);
                }
                else {
                    // New rows take is_read from the server and are marked UPLOADED, so freshly
                    // downloaded notices are not reported back as changes.
                    values.put("is_read", "" + map.get("is_read"));
                    values.put("is_upload", ConstantDef.UploadStatus.UPLOADED);             //标记为已上传
                    isSuccess = DBOperation.getInstance(context).insertTableData("ws_notice", values);
                    Log.e(TAG, "insertRow>" + isSuccess);
                }
            }
        }
        return isSuccess;
    }

    /**
     * @Description: 清空表
     * @return 是否清空成功
     */
    private boolean deleteAllData() {
        // A null where clause and null arguments delete every row.
        return DBOperation.getInstance(context).deleteTableData("ws_notice", null, null);
    }

}
