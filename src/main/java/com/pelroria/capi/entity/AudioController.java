/*
 * Tracks recording time for an interview with an MP3Recorder and collects per-question time ranges
 * and finished recording entries as string arrays. startVoice sets the start time and starts
 * recording, setNextVoiceParameter logs each question's offset range, and stopVoice logs the total
 * duration and stops. The timing fields are static, so all instances share one clock and each
 * constructor call resets it.
 */
package com.pelroria.capi.entity;

import android.content.Context;

import com.czt.mp3recorder.MP3Recorder;
import com.pelroria.capi.constant.ConstantDef;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioController {
    private static String TAG = "AudioController";
    private static long audio_start_time = 0;
    private static long audio_current_time = 0;
    private static long audio_last_time = 0;
    public List<String[]> cameraFile = new ArrayList<>();
    /**
     * Entries of [file name, response id, duration in ms], added by stopVoice.
     */
    public List<String[]> voiceFile = new ArrayList<>();
    /**
     * Entries of [question id, start offset, end offset, file name], with offsets in ms from the
     * start time.
     */
    public List<String[]> voiceFileTime = new ArrayList<>();

    public AudioController() {
        audio_start_time = 0;
        audio_current_time = 0;
        audio_last_time = 0;
        cameraFile.clear();
        voiceFile.clear();
        voiceFileTime.clear();

    }

    public long calculate_audio_duration() {
        long current_time = System.currentTimeMillis();
        // The first call stores the time elapsed since start; later calls add the full time
        // elapsed since that same start once more.
        if (audio_current_time == 0) audio_current_time = (current_time - audio_start_time);
        else {
            audio_current_time += (current_time - audio_start_time);
        }
        return audio_current_time;
    }

    private long getNowTime() {
        long now = System.currentTimeMillis();
        return now - getStartTime();
    }

    private long getStartTime() {
        return audio_start_time;
    }

    private void setStartTime(long startTime) {
        audio_start_time = startTime;
    }

    private long getLastTime() {
        return audio_last_time;
    }

    private void setLastTime(long lastTime) {
        audio_last_time = lastTime;
    }

    private void setStartTime() {
        audio_start_time = System.currentTimeMillis();
    }

    private void resetTime() {
        audio_current_time = 0;
    }

    /**
     * Recording is allowed unless the survey is PAUSED or CLOSED, or the response is waiting for
     * upload or already uploaded.
     */
    public static boolean getStatus(String surveyStatus, int is_upload) {
        boolean status = true;

        if (surveyStatus != null && (surveyStatus.equals("PAUSED") || surveyStatus.equals("CLOSED"))) {
            status = false;
        } else {

            if (is_upload == ConstantDef.UploadStatus.WAIT_UPLOAD || is_upload == ConstantDef.UploadStatus.UPLOADED) {
                status = false;
            }
        }
        return status;
    }

    public void startVoice(Context context, boolean isOpenVoice, MP3Recorder recorder, SurveyItem surveyItem, int isUpload) throws IOException {
        setStartTime(System.currentTimeMillis());

        // The start time is set before the check so offsets work even when recording is not
        // started; if allowed, it is reset right before start and the accumulated duration is
        // cleared.
        if (getStatus(surveyItem.status,isUpload)) {
            setStartTime();
            if (recorder != null) {
                recorder.start();
            }
            resetTime();
        }

    }



    public void setNextVoiceParameter(MP3Recorder recorder, boolean isOpenVoice, String questionId, String recordFileName) {

        if(isOpenVoice) {
            // Example: with start at 0, question A at 5000 ms adds [A, 0, 5000, file], then
            // question B at 12000 ms adds [B, 5000, 12000, file]. The last offset moves on even
            // when not recording.
            if (recorder.isRecording()) {
                //计算时间
                voiceFileTime.add(new String[]{questionId, getLastTime() + "", getNowTime()
                        + "", recordFileName});
            }
            setLastTime(getNowTime());
        }
    }

    public void stopVoice(boolean isOpenVoice, String response_id, MP3Recorder recorder, String recordFileName)
            throws IOException {

        if(isOpenVoice) {
            //录音记录
            if (recorder.isRecording()) {
                // The duration is read before stop, so it covers the time up to this call.
                voiceFile.add(new String[]{recordFileName, response_id, calculate_audio_duration() + ""});

                if (recorder != null) {
                    recorder.stop();
                }
            }
        }

    }
}
