/*
 * Records the files attached to a response and their upload state in three tables.
 * ws_response_audio holds whole recordings. ws_response_audio_question holds the begin and end
 * time of each question within a recording file. ws_response_vedio_pic_question holds picture and
 * video files. Each insert method adds one row per String array, with status NOT_UPLOAD and a
 * creation time. The query methods fetch rows whose is_upload is "0", and the update methods set
 * UPLOADED by response and file name, or by file name alone.
 */
package com.pelroria.capi.dbAction;

import android.content.ContentValues;
import android.content.Context;

import com.pelroria.capi.constant.ConstantDef;
import com.pelroria.capi.entity.ResponseQuestionAudio;
import com.pelroria.capi.framework.db.DBOperation;
import com.pelroria.capi.utils.DateUtil;
import com.pelroria.capi.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResponseFileDao {

    private final String TAG = "ResponseFileDao";
    private static ResponseFileDao instance = null;
    private Context context;

    private ResponseFileDao(Context context) {
        this.context = context;
    }

    /**
     * Like the other DAOs, this keeps the Context from the first call and ignores later ones.
     */
    public static synchronized ResponseFileDao getInstance(Context context) {
        if (instance == null) {
            instance = new ResponseFileDao(context);
        }
        return instance;
    }

    /**
     * Each array is {file name, questionnaire id, audio duration}. A null or empty list returns
     * true without an insert. Otherwise the result is that of the last insert, so an earlier
     * failed row does not change it.
     */
    public boolean insertAudioFileData(String survey_id, String response_id, List<String[]> data) {
        boolean isSuccess = false;
        if (data == null || data.size() == 0) {
            return true;
        }
        for (String[] file : data) {
            ContentValues bulk_values = new ContentValues();
            bulk_values.put("response_id", response_id);
            bulk_values.put("questionnaire_id", file[1]);
            bulk_values.put("file_name", file[0]);
            bulk_values.put("audio_duration", file[2]);
            bulk_values.put("create_time", DateUtil.getCurrentFullString());
            bulk_values.put("is_upload", ConstantDef.UploadStatus.NOT_UPLOAD);
            bulk_values.put("survey_id", survey_id);
            isSuccess = DBOperation.getInstance(context).insertTableData("ws_response_audio", bulk_values);

        }
        return isSuccess;
    }

    //返回问卷的总录音时长
    public long getQuestionnaireDuration(String response_id) {
        String sql = "select audio_duration from ws_response_audio where response_id = ?";
        long audioDuration = 0;
        ArrayList<HashMap<String, Object>> listData = DBOperation.getInstance(context).selectRow(sql, new String[]{response_id});
        for (HashMap<String, Object> hashMap : listData) {
            audioDuration += StringUtil.String2Long(hashMap.get("audio_duration") + "", 0L);
        }
        return audioDuration;
    }

    public ArrayList<HashMap<String, Object>> getImageVedioFile(String response_id) {
        String sql = "select * from ws_response_vedio_pic_question where response_id = ?";
        ArrayList<HashMap<String, Object>> listData = DBOperation.getInstance(context).selectRow(sql, new String[]{response_id});
        return listData;
    }

    /**
     * Each array is {question id, begin time, end time, file name}. An empty list returns true,
     * and otherwise the result is that of the final insert.
     */
    public boolean insertAudioFileQuestionData(String response_id, List<String[]> data) {
        boolean isSuccess = false;
        if (data.size() == 0) {
            return true;
        }
        for (String[] fileData : data) {
            ContentValues bulk_values = new ContentValues();
            bulk_values.put("response_id", response_id);
            bulk_values.put("question_id", fileData[0]);
            bulk_values.put("begin_time", fileData[1]);
            bulk_values.put("end_time", fileData[2]);
            bulk_values.put("file_name", fileData[3]);
            bulk_values.put("create_time", DateUtil.getCurrentFullString());
            bulk_values.put("is_upload", ConstantDef.UploadStatus.NOT_UPLOAD);
            isSuccess = DBOperation.getInstance(context).insertTableData("ws_response_audio_question", bulk_values);
        }
        return isSuccess;
    }

    /**
     * Each array is {file name, question id, questionnaire id}, which differs from the audio
     * methods' order. An empty list returns false, because isSuccess is never set.
     */
    public boolean insertImageVedioFileQuestionData(String response_id, String survey_id,
                                                    List<String[]> data) {
        boolean isSuccess = false;
        for (String[] fileData : data) {
            ContentValues bulk_values = new ContentValues();
            bulk_values.put("response_id", response_id);
            bulk_values.put("file_name", fileData[0]);
            bulk_values.put("question_id", fileData[1]);
            bulk_values.put("create_time", DateUtil.getCurrentFullString());
            bulk_values.put("is_upload", ConstantDef.UploadStatus.NOT_UPLOAD);
            bulk_values.put("survey_id", survey_id);
            bulk_values.put("questionnaire_id", fileData[2]);
            isSuccess = DBOperation.getInstance(context).insertTableData
                    ("ws_response_vedio_pic_question", bulk_values);
        }
        return isSuccess;
    }

    public ArrayList<HashMap<String, Object>> getAudioFileNotUploadData() {
        // Covers the recordings of every response and survey, not just one.
        ArrayList<HashMap<String, Object>> listData = DBOperation.getInstance(context).selectRow("select * from ws_response_audio where is_upload = ?", new String[]{"0"});
        return listData;
    }

    public boolean updateAudioFileUploadStatus(String response_id, String fileName) {
        ContentValues bulk_values = new ContentValues();
        bulk_values.put("is_upload", ConstantDef.UploadStatus.UPLOADED);
        // The question-level rows for the same file are updated only when the recording update
        // succeeded, and the result reflects both updates. If the first update fails, the second
        // table is not touched.
        boolean isSuccess = DBOperation.getInstance(context).updateTableData("ws_response_audio", " response_id = ? and file_name = ? ", new String[]{response_id, fileName}, bulk_values);
        if (isSuccess)
            isSuccess = DBOperation.getInstance(context).updateTableData("ws_response_audio_question", " response_id = ? and file_name = ? ", new String[]{response_id, fileName}, bulk_values);
        return isSuccess;
    }

    public boolean updateImageUploadStatus(String fileName) {
        ContentValues bulk_values = new ContentValues();
        bulk_values.put("is_upload", ConstantDef.UploadStatus.UPLOADED);
        // Matches by file name alone, so a file name shared by several responses is marked
        // uploaded in all of them.
        boolean isSuccess = DBOperation.getInstance(context).updateTableData("ws_response_vedio_pic_question", " file_name = ? ", new String[]{fileName}, bulk_values);
        return isSuccess;
    }


    /**
     * questionnaireId is not part of the query; it is copied onto every returned item, as are
     * responseId and fileName (as the uri). A begin_time or end_time that can't be parsed becomes
     * 0, and each item's submit time comes from a new DateUtil.
     */
    public List<ResponseQuestionAudio> getAudioFileQuestionNotUploadData(String questionnaireId, String responseId, String fileName) {
        ArrayList<HashMap<String, Object>> listData = DBOperation.getInstance(context).selectRow("select * from ws_response_audio_question where is_upload = ? and response_id = ? and file_name = ? ", new String[]{"0", responseId, fileName});
        List<ResponseQuestionAudio> audioList = new ArrayList<ResponseQuestionAudio>();
        for (HashMap<String, Object> hashMap : listData) {
            ResponseQuestionAudio audioItem = new ResponseQuestionAudio();
            audioItem.setQuestionnaireId(questionnaireId);
            audioItem.setResponseId(responseId);
            audioItem.setQuestionId(hashMap.get("question_id") + "");
            audioItem.setBeginTime(StringUtil.String2Int(hashMap.get("begin_time") + "", 0));
            audioItem.setEndTime(StringUtil.String2Int(hashMap.get("end_time") + "", 0));
            audioItem.setSubmitTime(new DateUtil().toDate());
            audioItem.setUri(fileName);
            audioList.add(audioItem);
        }
        return audioList;
    }

    //返回没有上传的vedio图片数据
    public ArrayList<HashMap<String, Object>> getImageVedioFileQuestionNotUploadData() {
        ArrayList<HashMap<String, Object>> listData = DBOperation.getInstance(context).selectRow("select * from ws_response_vedio_pic_question where is_upload = ?", new String[]{"0"});
        return listData;
    }

}
