/*
 * Login screen that authenticates the user by fingerprint and opens MainActivity on success.
 * onCreate binds the views, looks up the fingerprint and keyguard services, then starts listening.
 * startListen first checks the permission, a secure lock screen and enrolled fingerprints, and
 * stops with a toast if any is missing. Three failed scans switch to the device's lock-screen
 * credential screen, whose result comes back through onActivityResult. The shared
 * CancellationSignal ties the scan to cancellation from the cancel button and from onDestroy.
 */
package com.pelroria.capi.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.capi.R;
import com.pelroria.capi.framework.base.BaseActivity;

@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintLoginActivity extends BaseActivity implements View.OnClickListener {

    private FingerprintManager manager;
    private KeyguardManager keyManager;
    private ImageView image;
    /**
     * Passed to authenticate; cancelling it ends the scan, and stopListening then nulls it so
     * later cancels are skipped.
     */
    private CancellationSignal signal = new CancellationSignal();
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Failed scans since the last reset; reaching 3 opens the lock-screen credential prompt and
     * sets it back to 0.
     */
    private int failCount = 0;
    /**
     * Tags the credential-confirmation activity so onActivityResult can recognise its result.
     */
    private static final int REQUST_CODE = 1;
    private TextView cancel_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finger_print_login);
        // initView and initFinger must run before startListen: the callbacks set the image view,
        // and isFingerprint reads keyManager.
        initView();
        showUserListDialog(); //选择用户登录
        initFinger();
        startListen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this request code counts as a login; any other code or result shows
        // the failure toast.
        if (requestCode == REQUST_CODE && resultCode == RESULT_OK) {
            Toast.makeText(getBaseContext(), "识别成功!", Toast.LENGTH_SHORT).show();
            image.setImageResource(R.drawable.fingerprint);
            fingerPringSuccess();
        } else {
            Toast.makeText(getBaseContext(), "识别失败!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化view
     */
    private void initView() {
        image = (ImageView) findViewById(R.id.image);
        cancel_tv = (TextView) findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(this);
    }

    /**
     * 获取Pad用户列表
     */
    private void getUserList() {

    }

    /**
     * 选择用户登录
     */
    private void showUserListDialog() {

    }

    /**
     * 初始化指纹管理
     */
    private void initFinger() {
        manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        keyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * 验证指纹设置
     * @return
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isFingerprint() {
        // The checks run in order and stop at the first failure, so only one toast shows; for
        // example, permission granted but no lock screen set gives only the lock-screen message.
        boolean ret = false;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getBaseContext(), "没有指纹解锁的权限", Toast.LENGTH_SHORT).show();
        } else if (!keyManager.isKeyguardSecure()) {
            Toast.makeText(getBaseContext(), "请设置锁屏密码", Toast.LENGTH_SHORT).show();
        } else if (manager == null || !manager.hasEnrolledFingerprints()) {
            Toast.makeText(getBaseContext(), "没有录入指纹", Toast.LENGTH_SHORT).show();
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 启动指纹识别
     */
    private void startListen() {

        if (!isFingerprint()) {
            return;
        }
        FingerprintManager.AuthenticationCallback callBack = new FingerprintManager.AuthenticationCallback() {

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                Toast.makeText(getBaseContext(), "操作过于频繁,请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                super.onAuthenticationHelp(helpCode, helpString);

            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                Toast.makeText(getBaseContext(), "指纹识别成功", Toast.LENGTH_SHORT).show();
                image.setImageResource(R.drawable.fingerprint);
                fingerPringSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                Toast.makeText(getBaseContext(), "指纹识别失败", Toast.LENGTH_SHORT).show();
                // Failures 1 and 2 only toast; the third opens showLockScreenPass and resets the
                // count, so the next prompt comes after three more.
                failCount++;
                if (failCount == 3) {
                    Toast.makeText(getBaseContext(), "失败次数过多,请输入锁屏密码", Toast.LENGTH_SHORT).show();
                    showLockScreenPass();
                    failCount = 0;
                }
            }
        };
        // Arguments are the crypto object, the cancel signal, flags 0 and the callback; a null
        // handler delivers the callbacks on the main thread.
        manager.authenticate(cryptoObject, signal, 0, callBack, null);
    }

    /**
     * 停止指纹识别
     */
    public void stopListening() {
        // The guard makes a second call do nothing, and setting signal to null also stops
        // onDestroy from cancelling again.
        if (signal != null) {
            signal.cancel();
            signal = null;
            Toast.makeText(getBaseContext(), "您已经取消指纹识别", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (signal != null) {
            signal.cancel();
        }
    }

    private void showLockScreenPass(){
        Intent i = keyManager.createConfirmDeviceCredentialIntent("finger","开启锁屏密码");
        // The keyguard returns no intent when no secure lock screen is set, so in that case
        // nothing is launched.
        if (i == null) return;
        startActivityForResult(i,REQUST_CODE);
    }

    /**
     * 点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The cancel button stops the scan before closing the screen.
            case R.id.cancel_tv: //任务取消
                stopListening();
                finish();
                break;
        }
    }


    /**
     * 指纹识别成功
     */
    private void fingerPringSuccess(){
        // Opens MainActivity; this activity stays on the back stack because finish is not called
        // here.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }
}
