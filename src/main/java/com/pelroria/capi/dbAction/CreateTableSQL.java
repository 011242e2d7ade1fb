/*
 * Holds the database file name, the table names and one CREATE TABLE IF NOT EXISTS statement per
 * table; load() collects those statements into a static map keyed by table name and returns it.
 * Because each statement uses IF NOT EXISTS, running it again leaves an existing table untouched.
 * That also means a column added to a statement here never reaches a table already on the device.
 * No statement declares a foreign key, so the tables can be created in whatever order the map
 * yields them.
 */
package com.pelroria.capi.dbAction;

import java.util.HashMap;

public class CreateTableSQL {

	/**
	 * 数据库名：Mep_SURVML
	 */
	public static final String DB_NAME = "Mep_SURVML.db";

	/**
	 * 用户表名：user
	 */
	public static final String TABLE_USER = "user";

	/**
	 * AUTOINCREMENT makes SQLite hand out ids that are never reused, even after the row with the
	 * highest id is deleted.
	 */
	private static final String CREATE_TABLE_USER_SQL = "CREATE TABLE if not exists user (id INTEGER PRIMARY KEY autoincrement,username text null,password text null)";

	/**
	 * 问卷表名：ws_survey
	 */
	public static final String TABLE_WS_SURVEY = "ws_survey";

	/**
	 * No column is a key, so the same survey id can be stored in several rows; questionnaire_id
	 * has no declared type, so SQLite keeps each value in whatever type it was inserted with.
	 */
	private static final String CREATE_TABLE_WS_SURVEY_SQL = "CREATE TABLE if not exists ws_survey ( "
			+ "id text  null,"
			+ "name text  null,"
			+ "description text  null,"
			+ "questionnaire_id null,"
			+ "quota text  null,"
			+ "end_time text  null,"
			+ "status text  null,"
			+ "questionnaire_version text null,"
			+ "valid_response_quantity text null,"
			+ "ending text null,"
			+ "submit_response_quantity text null,"
			+ "sample_source text  null,"
			+ "forced_location text null,"
			+ "random_interview text null,"
			+ "forced_record text null,"
			+ "signature_pic text null,"
			+ "greeting text  null ,"
			+ "random_interview_quota INTEGER null)";

	/**
	 * 公告表名&表结构： ws_notice
	 */
	public static final String TABLE_WS_NOTICE = "ws_notice";

	/**
	 * id is a text primary key, so a second insert of the same notice id fails unless the insert
	 * uses a conflict clause such as REPLACE.
	 */
	private static final String CREATE_TABLE_WS_NOTICE_SQL = "CREATE TABLE if not exists ws_notice ( "
			+ "id text PRIMARY KEY ,"
			+ "title text null ,"
			+ "content text null,"
			+ "type INTEGER null,"
			+ "publish_time text null,"
			+ "expired_time text null,"
			+ "is_read INTEGER  null, "
			+ "read_time text null, " + "is_upload integer default 0 )";

	/***
	 * response_type 表示答卷类型：有效（valid）和无效（invalid）<br>
	 * response_status 答卷响应状态<br>
	 * 问卷数据表名 & 表结构 ws_response
	 */
	public static final String TABLE_WS_RESPONSE = "ws_response";

	/**
	 * response_id is the text primary key; is_upload here is declared text with no default, so
	 * unlike the tables with integer default 0 it reads as null until written.
	 */
	private static final String CREATE_TABLE_WS_RESPONSE_SQL = "CREATE TABLE if not exists ws_response ("
			+ "response_id text PRIMARY KEY ,"
			+ "survey_id text  null,"
			+ "questonnaire_id text  null,"
			+ "sample_id text  null,"
			+ "response_type text  null,"
			+ "response_status text  null,"
			+ "remark text null,"
			+ "content text null,"
			+ "start_time text null,"
			+ "end_time text null,"
			+ "response_duration text null,"
			+ "filename text null,"
			+ "submit_time text  null,"
			+ "create_time text  null,"
			+ "response_json_data text null,"
			+ "question_json_data text  null,"

			+ "answered_current text  null,"
			+ "answered_questions text  null,"

			+ "sign_photo_name text null,"
			+ "is_upload text null,"
			+ "return_response_status text null,"
			+ "goto_question_id text null,"
			+ "return_message text null)";

	/**
	 * 配额表名 & 表结构 ws_survey_quota
	 */
	public static final String TABLE_WS_SURVEY_QUOTA = "ws_survey_quota";

	/**
	 * id is not a key, so nothing stops two quota rows with the same id; min, max and
	 * current_count are integers and may be null.
	 */
	private static final String CREATE_WS_SURVEY_QUOTA_SQL = "CREATE TABLE if not exists ws_survey_quota ( "
			+ "id INTEGER null," + "name text null ," + "code text null,"
			+ "survey_id text null," + "type text null," + "min INTEGER null,"
			+ "max INTEGER null,"
			+ "current_count INTEGER null)";

	/**
	 * 样本表名 & 表结构 ws_sample
	 */
	public static final String TABLE_WS_SAMPLE = "ws_sample";

	/**
	 * id must be non-null but is neither primary key nor unique, so two rows can share a sample
	 * id; custom1 to custom20 are free text columns, and is_upload defaults to 0.
	 */
	private static final String CREATE_TABLE_WS_SAMPLE_SQL = "CREATE TABLE if not exists ws_sample( "
			+ "id text not null,"
			+ "survey_id text  null,"
			+ "status text  null,"
			+ "last_interviewer_id text null,"
			+ "last_contact_time text null,"
			+ "last_contact_comments text null,"
			+ "last_contact_duration text null,"
			+

			"callback_appoint_time text null,"
			+ "callback_interviewer_id text null,"
			+ "callback_contact_comments text null,"
			+ "source_type text null,"
			+ "create_time text null,"
			+ "create_user text null,"
			+ "last_modify_time text null,"
			+ "last_modify_user text null,"
			+

			"name text null,"
			+ "gender text null,"
			+ "cellphone text null,"
			+ "address text null,"
			+

			"custom1 text null,"
			+ "custom2 text null,custom3 text null,custom4 text null,custom5 text null,custom6 text null,"
			+ "custom7 text null,custom8 text null,custom9 text null,custom10 text null,custom11 text null,"
			+ "custom12 text null,custom13 text null,custom14 text null,custom15 text null,custom16 text null,"
			+ "custom17 text null,custom18 text null,custom19 text null,custom20 text null," 
			+ "contact_status text null,contact_comments text null,panel_id text null,"
			+ "is_upload integer default 0 )";

	/** 样本接触记录（拒访等）**/
	public static final String TABLE_WS_SAMPLE_CONTACT = "ws_sample_contact";

	/**
	 * Built from TABLE_WS_SAMPLE_CONTACT, so the name in the statement always matches the
	 * constant; a row links a sample_id and survey_id to a contact_status and remark.
	 */
	private static final String CREATE_TABLE_WS_SAMPLE_CONTACT_SQL = "CREATE TABLE if not exists "
			+ CreateTableSQL.TABLE_WS_SAMPLE_CONTACT
			+ "(id text not null,"
			+ "survey_id text null,"
			+ "sample_id text null,"
			+ "contact_status text null,"
			+ "contact_remark text null,"
			+ "create_time text null,"
			+ "is_upload integer default 0 )";

	/**
	 * 文件表名 & 表结构 ws_responose_file
	 */
	public static final String TABLE_WS_RESPONSE_FILE = "ws_responose_file";

	/**
	 * file_id is generated by SQLite; each row ties a stored file path and type to a response and
	 * a survey.
	 */
	private static final String CREATE_TABLE_WS_RESPONSE_FILE_SQL = "CREATE TABLE if not exists ws_responose_file("
			+ "file_id INTEGER PRIMARY KEY autoincrement, "
			+ "response_id text  null, "
			+ "file_name text null, "
			+ "file_type text null, " + "filepath text null, "
			+ "create_time text null, "
			+ "survey_id text  null, " + "is_upload integer default 0)";
	/**
	 * 录音表名 & 表结构 ws_response_audio
	 */
	public static final String TABLE_WS_RESPONSE_AUDIO = "ws_response_audio";

	/**
	 * Audio rows must name a response but have no key, so one response can have many recordings.
	 */
	private static final String CREATE_TABLE_WS_RESPONSE_AUDIO_SQL = "CREATE TABLE if not exists ws_response_audio("
			+ "response_id text not null, "
			+ "questionnaire_id text  null,"
			+ "file_name text  null,"
			+ "audio_duration text null,"
			+ "create_time text null," + "survey_id text  null, "
			+ "is_upload integer default 0)";

	/**
	 * 录音问题表名&表结构 ws_response_audio_question
	 */
	public static final String TABLE_WS_RESPONSE_AUDIO_QUESTION = "ws_response_audio_question";

	/**
	 * Each row ties a question to a recording file with its begin and end time, all held as text.
	 */
	private static final String CREATE_TABLE_WS_RESPONSE_AUDIO_QUESTION_SQL = "CREATE TABLE if not exists ws_response_audio_question( "
			+ "response_id text not null,"
			+ "file_name text  null,"
			+ "question_id text null,"
			+ "begin_time text null,"
			+ "end_time text null,"
			+ "create_time text null, "
			+ "is_upload integer default 0)";

	/**
	 * 视频照片问题表名&表结构 ws_response_vedio_pic_question
	 */
	public static final String TABLE_WS_RESPONSE_VEDIO_PIC_QUESTION = "ws_response_vedio_pic_question";

	/**
	 * Photo or video rows follow the audio layout: a required response_id, the question it belongs
	 * to, and no key, so repeat inserts add rows.
	 */
	private static final String CREATE_TABLE_WS_RESPONSE_VEDIO_PIC_QUESTION_SQL = "CREATE TABLE if not exists ws_response_vedio_pic_question( "
			+ "response_id text not null, "
			+ "questionnaire_id text  null, "
			+ "file_name text  null, "
			+ "question_id text null, "
			+ "create_time text null, "
			+ "survey_id text  null, " + "is_upload integer default 0)";

	/**
	 * 问卷位置表名 & 表结构 ws_response_location
	 * 
	 * response_id：答卷ID<br>
	 * 
	 * latitude ：纬度<br>
	 * 
	 * longitude ：经度<br>
	 * 
	 * pos_time :时间戳<br>
	 * 
	 * address :地址<br>
	 * 
	 * pos_type :定位方式
	 */
	public static final String TABLE_WS_RESPONSE_LOCATION = "ws_response_location";

	/**
	 * Latitude and longitude are text columns, so SQLite stores numbers given to them as text and
	 * sorts them as strings, not by value.
	 */
	private static final String CREATE_TABLE_WS_RESPONSE_LOCATION_SQL = "CREATE TABLE if not exists ws_response_location( "
			+ "response_id text not null, "
			+ "survey_id text  null,"
			+ "latitude text  null,"
			+ "longitude text null,"
			+ "pos_time text null,"
			+ "address text  null,"
			+ "pos_type text null,"
			+ "create_time text null, "
			+ "is_upload integer default 0)";

	/**
	 * 表同步时间
	 */
	public static final String TABLE_SYNC_TABLE_TIME = "sync_table_time";

	/**
	 * Pairs of table name and update time, both text with no key, so a table name can appear more
	 * than once.
	 */
	private static final String CREATE_TABLE_SYNC_TABLE_TIME_SQL = "CREATE TABLE if not exists sync_table_time(tableName text  null,updateTime text  null)";

	/** 访问员GPS定位 **/
	public static final String TABLE_WS_INTERVIEWER_TRACK = "ws_interviewer_track";

	/**
	 * Built from TABLE_WS_INTERVIEWER_TRACK; each row is one position fix for an interviewer id,
	 * with is_upload defaulting to 0.
	 */
	private static final String CREATE_TABLE_WS_INTERVIEWER_TRACK_SQL = "CREATE TABLE if not exists "
			+ CreateTableSQL.TABLE_WS_INTERVIEWER_TRACK
			+ "( "
			+ "id text not null,"
			+ "interviewer_id text null,"
			+ "latitude text  null,"
			+ "longitude text null,"
			+ "pos_time text null,"
			+ "address text  null,"
			+ "pos_type text null," + "is_upload integer default 0 )";

	/** 签名 **/
	public static final String TABLE_SIGN_SAMPLE = "ws_sign_sample";

	/**
	 * Holds the signature photo name per response, with no key, so each insert adds a row even for
	 * the same response_id.
	 */
	private static final String CREATE_TABLE_SIGN_SAMPLE_SQL = "CREATE TABLE if not exists "
			+ CreateTableSQL.TABLE_SIGN_SAMPLE
			+ "( "
			+ "response_id text not null, "
			+ "sign_photo_name text null,"
			+ "create_time text null, "
			+ "is_upload integer default 0 )";

	/** 样本属性 **/
	public static final String TABLE_WS_SAMPLE_PROPERTY = "ws_sample_property";

	/**
	 * is_required is declared boolean, which SQLite treats as numeric affinity rather than a
	 * separate type.
	 */
	private static final String CREATE_TABLE_WS_SAMPLE_PROPERTY_SQL = "CREATE TABLE if not exists "
			+ CreateTableSQL.TABLE_WS_SAMPLE_PROPERTY
			+ "(id INTEGER PRIMARY KEY autoincrement,"
			+ "survey_id text  null,"
			+ "field_name text null,"
			+ "display_order integer null,"
			+ "field_desc text null,"
			+ "is_required boolean null,"
			+ "is_upload integer default 0 )";

	/**
	 * The map is static and shared: each load() call puts the same keys again, overwriting the old
	 * values, and returns this same instance, so a caller that changes it changes what later calls
	 * return. Most keys are string literals rather than the TABLE_ constants, so renaming a table
	 * constant does not rename its key.
	 */
	private static HashMap<String, String> tableMap = new HashMap<String, String>();

	/***
	 * 建表语句
	 * 
	 * @return 表名到建表语句的映射
	 */
	public static HashMap<String, String> load() {

		// 问卷表
		tableMap.put("ws_survey", CREATE_TABLE_WS_SURVEY_SQL);
		// 配额表
		tableMap.put("ws_survey_quota", CREATE_WS_SURVEY_QUOTA_SQL);
		// 公告表
		tableMap.put("ws_notice", CREATE_TABLE_WS_NOTICE_SQL);
		// 问卷数据表
		tableMap.put("ws_response", CREATE_TABLE_WS_RESPONSE_SQL);
		// 样本表
		tableMap.put("ws_sample", CREATE_TABLE_WS_SAMPLE_SQL);
		// 样本接触记录表
		tableMap.put(TABLE_WS_SAMPLE_CONTACT, CREATE_TABLE_WS_SAMPLE_CONTACT_SQL);
		// 文件表
		tableMap.put("ws_responose_file", CREATE_TABLE_WS_RESPONSE_FILE_SQL);
		// 录音表
		tableMap.put("ws_response_audio", CREATE_TABLE_WS_RESPONSE_AUDIO_SQL);
		// 录音问题表
		tableMap.put("ws_response_audio_question",
				CREATE_TABLE_WS_RESPONSE_AUDIO_QUESTION_SQL);
		// 视频照片问题表
		tableMap.put("ws_response_vedio_pic_question",
				CREATE_TABLE_WS_RESPONSE_VEDIO_PIC_QUESTION_SQL);
		// Each put replaces any statement already held under that key, so repeating a key here
		// would silently drop the earlier table's statement.
		tableMap.put("ws_response_location", CREATE_TABLE_WS_RESPONSE_LOCATION_SQL);
		// 同步表时间
		tableMap.put("sync_table_time", CREATE_TABLE_SYNC_TABLE_TIME_SQL);

		// 访问员GPS定位
		tableMap.put(TABLE_WS_INTERVIEWER_TRACK,
				CREATE_TABLE_WS_INTERVIEWER_TRACK_SQL);

		// 签名
		tableMap.put(TABLE_SIGN_SAMPLE, CREATE_TABLE_SIGN_SAMPLE_SQL);

		// 样本属性
		tableMap.put(TABLE_WS_SAMPLE_PROPERTY,
				CREATE_TABLE_WS_SAMPLE_PROPERTY_SQL);

		// Returns the shared map itself; its iteration order is HashMap's own, not the order of
		// the put calls.
		return tableMap;
	}

}
