/*
 * Lets the user draw a new signature, or shows a stored one read-only when a ResponseItem arrives
 * in the intent extras. onCreate sets isnotChage from whether that item exists. The flag hides the
 * pad and the clear/confirm buttons and makes the undo handler do nothing. For a new signature,
 * confirm saves the pad under a file name made once per creation, then hands that name back to the
 * caller with result code 4.
 */
package com.pelroria.capi.activities.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelroria.capi.Configuration;
import com.pelroria.capi.R;
import com.pelroria.capi.entity.ResponseItem;
import com.pelroria.capi.framework.base.BaseActivity;
import com.pelroria.capi.utils.GUIDUtil;
import com.pelroria.capi.utils.ImageFileUtil;
import com.pelroria.capi.view.SignPaintView;

public class SignSampleActivity extends BaseActivity implements View.OnClickListener {
	/** 签名画板 **/
	private SignPaintView paintView = null;
	/** 标题按钮 **/
	public TextView textViewTitle = null;
	public ImageView leftButton = null;

	public Button btnPaintClear = null;

	public Button btnPaintConfirm = null;
	//签名接收的值
	private ResponseItem responseItem;
	private Bundle bundle = null;
	/**
	 * True when an existing signature is being viewed; false when a new one is drawn.
	 */
	private boolean isnotChage = false;
	
	/**
	 * A fresh GUID plus ".png", made once in onCreate, so each screen instance saves to its own
	 * file.
	 */
	private String photoName = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_sample_activity);// 加载布局
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// Reads the item only when the intent carries any extras at all; otherwise it stays
			// null and the screen opens in drawing mode.
			responseItem = (ResponseItem) this.getIntent().getSerializableExtra("responseItem");
		}

		leftButton = (ImageView) findViewById(R.id.btn_title_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		
		textViewTitle = (TextView) findViewById(R.id.tv_title);
		textViewTitle.setText("样本详细");
		
		photoName = GUIDUtil.getGuidStr()+".png";
		if (responseItem != null) {
			isnotChage = true;
			// This local LinearLayout hides the field of the same name inside this block; the
			// SignPaintView field is assigned further down.
			LinearLayout paintView = (LinearLayout) findViewById(R.id.paint_view);
			paintView.setVisibility(View.GONE);
			LinearLayout paintImageView = (LinearLayout) findViewById(R.id.paint_image_view);
			paintImageView.setVisibility(View.VISIBLE);
			LinearLayout sureClearLayout = (LinearLayout) findViewById(R.id.sure_clear_layout);
			sureClearLayout.setVisibility(View.GONE);
			ImageView signatureview  = (ImageView) findViewById(R.id.signature_view);
			// The stored file path is the image directory from Configuration joined with the
			// item's signPhotoName.
			signatureview.setImageBitmap(ImageFileUtil.readSDCardImageFileToBitmap(Configuration.FILE_IMAGE + responseItem.signPhotoName));
		} else {
			//如果是新增的情况下
			isnotChage = false;
		}

		paintView = (SignPaintView) findViewById(R.id.order_paint_view);

		btnPaintClear = (Button) findViewById(R.id.btn_paint_clear);

		btnPaintConfirm = (Button) findViewById(R.id.btn_paint_confirm);
		if (isnotChage) {
			btnPaintClear.setVisibility(View.GONE);
			btnPaintConfirm.setVisibility(View.GONE);
		}
		btnListener();
	}

	@Override
	public void onClick(View v) {
	
	}

	/** 按钮监听事件 **/
	protected void btnListener() {
		// Runs after onCreate set "样本详细", so this title is the one finally shown.
		textViewTitle.setText("签名确认");
		// Replaces the activity-level listener set in onCreate, so the back button closes the
		// screen instead of reaching the empty onClick.
		leftButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		// 确认保存图片，返回并告诉上个页面图片名称
		btnPaintConfirm.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						paintView.save(photoName);
						Intent intent = new Intent(SignSampleActivity.this,
								AnswerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("photo_name", photoName);
						intent.putExtras(bundle);
						// The caller gets result code 4 and reads the saved file name from the
						// "photo_name" extra.
						setResult(4, intent);
						finish();
					}
				});

		// 撤销画布上的笔画
		btnPaintClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In view mode the button is hidden, and this guard also keeps undo from touching
				// the pad.
				if (isnotChage) {
					return; 
				}
				paintView.undo();
				
			}
		});
	}
	

}
