/*
 * A bound service that migrates the ws_survey table to a schema with an extra
 * random_interview_quota column. Binding creates a MyBinder that holds the service as its context.
 * Calling startChangeDataBase runs the migration on a new thread inside one transaction. The steps
 * are: copy the rows to a temporary backup table, drop ws_survey and recreate it with the new
 * column, copy the rows back with '0' appended, then drop the backup.
 */
package com.pelroria.capi.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pelroria.capi.framework.db.DBOperation;

public class DataBaseUpdateService extends Service {

    /**
     * Target schema: the seventeen backup columns in the same order, plus random_interview_quota
     * last. The order matters because rows are copied back with select *.
     */
    private static final String CREATE_TABLE_WS_SURVEY_SQL_NEW = "CREATE TABLE  ws_survey ( id text  null," +
            "name text  null," +
            "description text  null," +
            "questionnaire_id null," +
            "quota text  null," +
            "end_time text  null," +
            "status text  null," +
            "questionnaire_version text null," +
            "valid_response_quantity text null," +
            "ending text null," +
            "submit_response_quantity text null," +
            "sample_source text  null," +
            "forced_location text null," +
            "random_interview text null," +
            "forced_record text null," +
            "signature_pic text null," +
            "greeting text  null ," +
            "random_interview_quota INTEGER null)";

    /**
     * A TEMPORARY table exists only for this database connection and is dropped when that
     * connection closes.
     */
    private static final String CREATE_TABLE_WS_SURVEY_SQL_BACKUP = "CREATE TEMPORARY TABLE  ws_survey_backup ( " +
            "id text  null," +
            "name text  null," +
            "description text  null," +
            "questionnaire_id null," +
            "quota text  null," +
            "end_time text  null," +
            "status text  null," +
            "questionnaire_version text null," +
            "valid_response_quantity text null," +
            "ending text null," +
            "submit_response_quantity text null," +
            "sample_source text  null," +
            "forced_location text null," +
            "random_interview text null," +
            "forced_record text null," +
            "signature_pic text null," +
            "greeting text  null )";
    public MyBinder myBinder;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind replaces myBinder with a new instance.
        myBinder = new MyBinder(this);
        return myBinder;
    }

    public class MyBinder extends Binder {

        private Context context;

        public MyBinder(Context context) {
            this.context = context;
        }

        public void startChangeDataBase() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = DBOperation.getInstance(MyBinder.this.context).getWritableDatabase();
                    // All six statements share one transaction. If any of them throws,
                    // endTransaction runs without setTransactionSuccessful and rolls back, so
                    // ws_survey is left as it was.
                    db.beginTransaction();
                    try {
                        db.execSQL(CREATE_TABLE_WS_SURVEY_SQL_BACKUP);
                        // select * copies the old ws_survey columns by position, so that table
                        // must have exactly the seventeen backup columns in the same order.
                        db.execSQL("insert into ws_survey_backup select  * from ws_survey;");
                        db.execSQL("DROP TABLE ws_survey;");
                        db.execSQL(CREATE_TABLE_WS_SURVEY_SQL_NEW);
                        // '0' fills the eighteenth column, random_interview_quota; for example, a
                        // 17-value row becomes 18 values ending in '0'.
                        db.execSQL("insert into  ws_survey select *,'0' from ws_survey_backup;");
                        db.execSQL("DROP TABLE ws_survey_backup;");
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            }).start();
        }
    }
}
