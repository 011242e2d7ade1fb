/*
 * Screen for editing the server host address. On open, the field shows the "host_url" preference,
 * or Configuration.HOST_URL when that preference is blank. Saving stores the trimmed text under
 * the same key and closes the screen, but blank input is rejected with a toast and the screen
 * stays open.
 */
package com.pelroria.capi.activities.more;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.R;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.utils.PreferencesUtil;
import com.pelroria.capi.utils.StringUtil;

public class UrlConfigActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtServerUrl;
    private Button urlBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_url);
        setupViews();
    }

    private void setupViews() {
        ImageView leftBtn = (ImageView) findViewById(R.id.btn_title_left);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText("服务器地址");

        edtServerUrl = (EditText) findViewById(R.id.edt_url);
        urlBtn = (Button) findViewById(R.id.save_url_btn);
        urlBtn.setOnClickListener(this);
        // A blank stored value, such as on first launch, falls back to the built-in default, so
        // the field is never shown empty.
        String hostUrl = PreferencesUtil.getString(this, "host_url");

        if(StringUtil.isBlank(hostUrl)) {
            edtServerUrl.setText(Configuration.HOST_URL);
        } else {
            edtServerUrl.setText(hostUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.save_url_btn:
                String hostUrl = edtServerUrl.getText().toString();
                // The blank check runs on the raw text, while the stored value is trimmed. Leading
                // and trailing spaces around a real address are dropped before saving.
                if(!StringUtil.isBlank(hostUrl)) {
                    PreferencesUtil.putString(this, "host_url", hostUrl.trim());
                    // The screen closes only after a successful save; the rejected branch leaves
                    // the user on the form to correct it.
                    finish();
                } else {
                    Toast.makeText(this, "服务器地址不能为空", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
