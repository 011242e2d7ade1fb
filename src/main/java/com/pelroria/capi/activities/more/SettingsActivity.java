/*
 * Settings screen with on/off switches for the voice, picture, password-recording and fingerprint
 * flags, all stored on the SurveyApplication singleton. setUpViews reads each flag once to choose
 * which images to show. onClick flips the stored flag, writes it back and updates the images, so
 * the singleton holds the state and the views only mirror it. Turning fingerprint on is gated: the
 * system must report API level M or higher, then initFinger must fetch the system services before
 * isFingerprint runs its device checks. Turning it off needs no check.
 */
package com.pelroria.capi.activities.more;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.capi.R;
import com.pelroria.capi.SurveyApplication;
import com.pelroria.capi.framework.base.BaseActivity;

/**
 * The annotation only marks the API-M fingerprint calls for lint; at runtime those calls are
 * reached only after isLowSDK has returned false.
 */
@TargetApi(Build.VERSION_CODES.M)
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clicking any of these rows toggles the matching flag; the rows, not the small images inside
     * them, carry the click listener.
     */
    private RelativeLayout recordPasswordLayout, rlVoiceLayout, rlPicLayout;
    /**
     * Each switch is drawn as a pair of images: the first of each pair is shown when the flag is
     * on, the second when it is off. Every update sets both views, so exactly one of a pair is
     * visible.
     */
    private ImageView ivSwitchSubmitVoice, ivSwitchUnSubmitVoice;
    private ImageView ivSwitchSubmitPic, ivSwitchUnSubmitPic;
    private ImageView ivSwitchRecordPassword, ivSwitchUnRecordPassword;
    private ImageView iv_fingerprint;
    private ImageView image;
    private TextView cancel_tv;
    private CancellationSignal signal = new CancellationSignal();
    /**
     * manager and keyManager stay null until initFinger runs; isFingerprint dereferences both, so
     * it must only be called after initFinger.
     */
    private FingerprintManager manager;
    private FingerprintManager.CryptoObject cryptoObject;
    private KeyguardManager keyManager;
    private static final int REQUST_CODE = 1;
    private int i = 0;
    /**
     * 系统版本
     */
    private String sdkVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, otherwise Android throws
        // at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_setting_activity);
        setUpViews();
    }

    private void setUpViews() {
        ImageView leftBtn = (ImageView) findViewById(R.id.btn_title_left);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("设置");

        recordPasswordLayout = (RelativeLayout) findViewById(R.id.record_password_layout);
        rlVoiceLayout = (RelativeLayout) findViewById(R.id.wifi_submit_voice_layout);
        rlPicLayout = (RelativeLayout) findViewById(R.id.wifi_submit_pic_layout);
        ivSwitchSubmitVoice = (ImageView) findViewById(R.id.iv_wifi_submit_voice);
        ivSwitchUnSubmitVoice = (ImageView) findViewById(R.id.iv_wifi_unsubmit_voice);
        ivSwitchSubmitPic = (ImageView) findViewById(R.id.iv_wifi_submit_pic);
        ivSwitchUnSubmitPic = (ImageView) findViewById(R.id.iv_wifi_unsubmit_pic);
        ivSwitchRecordPassword = (ImageView) findViewById(R.id.iv_record_password);
        ivSwitchUnRecordPassword = (ImageView) findViewById(R.id.iv_unrecord_password);
        //指纹识别
        iv_fingerprint = (ImageView) findViewById(R.id.iv_fingerprint);


        // Initial state comes from the stored flags, not from the layout's defaults; each branch
        // sets both images of a pair so the layout's own visibility never matters.
        if (SurveyApplication.getInstance().getWifiSubmitVoice()) {
            ivSwitchSubmitVoice.setVisibility(View.VISIBLE);
            ivSwitchUnSubmitVoice.setVisibility(View.GONE);
        } else {
            ivSwitchUnSubmitVoice.setVisibility(View.VISIBLE);
            ivSwitchSubmitVoice.setVisibility(View.GONE);
        }
        if (SurveyApplication.getInstance().getWifiSubmitPic()) {
            ivSwitchSubmitPic.setVisibility(View.VISIBLE);
            ivSwitchUnSubmitPic.setVisibility(View.GONE);
        } else {
            ivSwitchUnSubmitPic.setVisibility(View.VISIBLE);
            ivSwitchSubmitPic.setVisibility(View.GONE);
        }
        if (SurveyApplication.getInstance().getRecordPassword()) {
            ivSwitchRecordPassword.setVisibility(View.VISIBLE);
            ivSwitchUnRecordPassword.setVisibility(View.GONE);
        } else {
            ivSwitchUnRecordPassword.setVisibility(View.VISIBLE);
            ivSwitchRecordPassword.setVisibility(View.GONE);
        }

        //指纹识别图片切换
        if (SurveyApplication.getInstance().getFingerPrint()) {
            // Fingerprint uses a single image whose background swaps between open_icon and
            // close_icon, rather than a visible/gone pair like the other switches.
            iv_fingerprint.setBackground(getResources().getDrawable(R.drawable.open_icon));
        } else {
            iv_fingerprint.setBackground(getResources().getDrawable(R.drawable.close_icon));
        }

        rlPicLayout.setOnClickListener(this);
        rlVoiceLayout.setOnClickListener(this);
        recordPasswordLayout.setOnClickListener(this);
        iv_fingerprint.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.record_password_layout:
                // The new value is the inverse of the stored flag, not of what the view shows. For
                // example, stored false shows the on image, hides the off image and stores true; a
                // second click reverses all three.
                if (!SurveyApplication.getInstance().getRecordPassword()) {
                    ivSwitchRecordPassword.setVisibility(View.VISIBLE);
                    ivSwitchUnRecordPassword.setVisibility(View.GONE);
                    SurveyApplication.getInstance().setRecordPassword(true);
                } else {
                    ivSwitchUnRecordPassword.setVisibility(View.VISIBLE);
                    ivSwitchRecordPassword.setVisibility(View.GONE);
                    SurveyApplication.getInstance().setRecordPassword(false);
                }
                break;
            case R.id.wifi_submit_voice_layout:
                if (!SurveyApplication.getInstance().getWifiSubmitVoice()) {
                    ivSwitchSubmitVoice.setVisibility(View.VISIBLE);
                    ivSwitchUnSubmitVoice.setVisibility(View.GONE);
                    SurveyApplication.getInstance().setWIFISubmitVoice(true);
                } else {
                    ivSwitchUnSubmitVoice.setVisibility(View.VISIBLE);
                    ivSwitchSubmitVoice.setVisibility(View.GONE);
                    SurveyApplication.getInstance().setWIFISubmitVoice(false);
                }
                break;
            case R.id.wifi_submit_pic_layout:
                if (!SurveyApplication.getInstance().getWifiSubmitPic()) {
                    ivSwitchSubmitPic.setVisibility(View.VISIBLE);
                    ivSwitchUnSubmitPic.setVisibility(View.GONE);
                    SurveyApplication.getInstance().setWifiSubmitPic(true);
                } else {
                    ivSwitchUnSubmitPic.setVisibility(View.VISIBLE);
                    ivSwitchSubmitPic.setVisibility(View.GONE);
                    SurveyApplication.getInstance().setWifiSubmitPic(false);
                }
                break;

            //指纹识别逻辑关系
            case R.id.iv_fingerprint:
                // Only switching fingerprint on is checked. If any check fails, a toast explains
                // why, and the icon and stored flag stay off.
                if(!SurveyApplication.getInstance().getFingerPrint()){
                    if(isLowSDK()){
                        Toast.makeText(getBaseContext(), "目前指纹识别只支持6.0以上的系统哦!", Toast.LENGTH_LONG).show();
                    }else{
                    
                    	// initFinger must run first because isFingerprint calls methods on the
                    	// services it fetches.
                    	initFinger();
                        if(isFingerprint()){
                            iv_fingerprint.setBackground(getResources().getDrawable(R.drawable.open_icon));
                            SurveyApplication.getInstance().setFingerPrint(true);
                        }
                    }
                }else{
                	 // Switching off needs no device checks and always succeeds.
                	 iv_fingerprint.setBackground(getResources().getDrawable(R.drawable.close_icon));
                     SurveyApplication.getInstance().setFingerPrint(false);
                }
                
            default:
                break;
        }
    }

    /**
     * 初始化及声明
     */
    private void initFinger() {
        // The services are fetched again on every attempt to switch fingerprint on, replacing
        // whatever the fields held before.
        manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        keyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * 判断系统版本
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isLowSDK(){
        // Build.VERSION.SDK is the API level as a string. For example, "22" parses to 22.0, which
        // is below M (23), so the method returns true and the fingerprint option is refused.
        sdkVersion = Build.VERSION.SDK;
        return !(Double.parseDouble(sdkVersion)>=Build.VERSION_CODES.M);
    }

    /**
     * 前期各种准备工作
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isFingerprint(){
        // The checks run in a fixed order: permission, then fingerprint hardware, then a secure
        // lock screen, then at least one enrolled fingerprint. Only the first failing check shows
        // its toast and returns false; true is returned only when all four pass.
        boolean fingerprint = false;
        //指纹读取权限
        if (ActivityCompat.checkSelfPermission(this, permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
        	//设备没有指纹识别的权限
            Toast.makeText(getBaseContext(), "没有指纹解锁的权限", Toast.LENGTH_SHORT).show();
            return fingerprint;
        }else if (!manager.isHardwareDetected()){
        	//设备不支持指纹识别
            Toast.makeText(getBaseContext(), "该手机不支持指纹解锁", Toast.LENGTH_SHORT).show();
            return fingerprint;
        }else if (!keyManager.isKeyguardSecure()){
        	//设备没有开启密码
            Toast.makeText(getBaseContext(), "请设置锁屏密码", Toast.LENGTH_SHORT).show();
            return fingerprint;
        }else if (!manager.hasEnrolledFingerprints()){
        	//设备没有录入过指纹
            Toast.makeText(getBaseContext(), "没有录入指纹", Toast.LENGTH_SHORT).show();
            return fingerprint;
        }else{
            fingerprint = true;
        }
        return fingerprint;
    }

  


}
