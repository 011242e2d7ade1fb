/*
 * Number-pad screen that edits a decimal string passed in the starting Intent under strResult. The
 * digit, dot and delete buttons change strResult through num and doDelete. Afterwards onClick
 * writes the string back into the EditText and moves the cursor to the end. The class is also the
 * field's KeyListener; it handles no key events and reports TYPE_NULL. OK checks the string and
 * returns it with setResult, using the caller's resultId as the result code; Cancel returns the
 * original value instead.
 */
package com.pelroria.capi.framework.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelroria.capi.R;

/**
 * 数字型输入窗口
 */
public class InputNumber extends Activity implements View.OnClickListener,
		KeyListener {

	/**
	 * 请求码
	 */
	public static final int REQUESTCODE = 1;
	private EditText m_etValue = null;
	private String strResult = null;
	private Bundle bunde;
	private Intent intent;
	private String initialValue = null;
	private int resultId = 0;
	private int editTextInputType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 不显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputnumber);
		intent = this.getIntent();
		if(intent != null){
			bunde = intent.getExtras();
			// The caller must supply extras; if getExtras returns null, these lines throw. A
			// missing strResult starts editing from an empty string.
			initialValue = bunde.getString("strResult");
			strResult = initialValue == null ? "" : initialValue;
			resultId = bunde.getInt("resultId");
			editTextInputType = bunde.getInt("editTextInputType");
		}

		m_etValue = (EditText) this.findViewById(R.id.etValue);
		m_etValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		m_etValue.setText(strResult);
		m_etValue.setKeyListener(this);

		Button m_btnDot = (Button) this.findViewById(R.id.btnDot);
		m_btnDot.setOnClickListener(this);
		Button m_btnZero = (Button) this.findViewById(R.id.btnZero);
		m_btnZero.setOnClickListener(this);
		Button m_btnOne = (Button) this.findViewById(R.id.btnOne);
		m_btnOne.setOnClickListener(this);
		Button m_btnTwo = (Button) this.findViewById(R.id.btnTwo);
		m_btnTwo.setOnClickListener(this);
		Button m_btnThree = (Button) this.findViewById(R.id.btnThree);
		m_btnThree.setOnClickListener(this);
		Button m_btnFour = (Button) this.findViewById(R.id.btnFour);
		m_btnFour.setOnClickListener(this);
		Button m_btnFive = (Button) this.findViewById(R.id.btnFive);
		m_btnFive.setOnClickListener(this);
		Button m_btnSix = (Button) this.findViewById(R.id.btnSix);
		m_btnSix.setOnClickListener(this);

		Button m_btnSeven = (Button) this.findViewById(R.id.btnSeven);
		m_btnSeven.setOnClickListener(this);
		Button m_btnEight = (Button) this.findViewById(R.id.btnEight);
		m_btnEight.setOnClickListener(this);
		Button m_btnNine = (Button) this.findViewById(R.id.btnNine);
		m_btnNine.setOnClickListener(this);

		Button m_btnDel = (Button) this.findViewById(R.id.btnDel);
		m_btnDel.setOnClickListener(this);

		Button m_btnOK = (Button) this.findViewById(R.id.btOK);
		m_btnOK.setOnClickListener(this);

		Button m_btnCancel = (Button) this.findViewById(R.id.btCancel);
		m_btnCancel.setOnClickListener(this);

	}

	/**
	 * 添加num
	 */
	private void num(String number) {
		// A dot is added only when the string is non-empty and has no dot yet. For example, "12"
		// becomes "12.", while "", "12.5" or "." stay unchanged.
		if (number.equals(".")) {
			if (strResult != null && strResult.length() > 0) {
				if (strResult.indexOf(".") != -1)
					;
				else
					strResult = strResult + number;
			}
		} else {
			// A lone "0" is replaced rather than extended, so "0" then "5" gives "5", not "05".
			// Any other value gets the digit appended, so "12." then "5" gives "12.5".
			if (strResult != null && strResult.equals("0")) {
				if (strResult != null && strResult.equals("0")) {
					strResult = number;
				}

			} else {
				strResult = strResult + number;
			}
		}

	}
	/**
	 * 删除
	 */
	private void doDelete() { 
		// Works from the field text rather than strResult and drops its last character. On an
		// empty field, strResult is left as it was.
		String currentStr = m_etValue.getText().toString();
		if (null != currentStr && currentStr.length() > 0) {
			 int j = currentStr.length() - 1;
			 strResult = currentStr.substring(0,j);
		}
	} 
	

	/**
	 * 返回前一个页面
	 */
	private void back() {
		
		// Cancel returns initialValue, which may be null, rather than the edited string. onTouch
		// is set true exactly as on OK, and resultId is used as the result code here too.
		bunde.putString("strResult", initialValue);
		bunde.putBoolean("onTouch", true);
		 intent.putExtras(bunde);
		 setResult(resultId, intent);
		 finish();
		
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.btnZero: // 0
			num("0");
			break;
		case R.id.btnOne: // 1
			num("1");
			break;
		case R.id.btnTwo: // 2
			num("2");
			break;
		case R.id.btnThree: // 3
			num("3");
			break;
		case R.id.btnFour: // 4
			num("4");
			break;
		case R.id.btnFive: // 5
			num("5");
			break;
		case R.id.btnSix: // 6
			num("6");
			break;
		case R.id.btnSeven: // 7
			num("7");
			break;
		case R.id.btnEight: // 8
			num("8");
			break;
		case R.id.btnNine: // 9
			num("9");
			break;
		case R.id.btnDot: // .
			num(".");
			break;	
	    case R.id.btnDel: //del
			doDelete();
			break;
		case R.id.btOK: // OK
			// With a dot, more than two decimals is rejected, e.g. "3.145". Without one, more than
			// eight characters is rejected, e.g. "123456789". A rejected value shows a dialog, and
			// break leaves the switch without finishing.
			if (strResult != null && strResult.length() > 0
					) {
				if (strResult.indexOf(".") != -1) {
					String strLen = strResult.substring(strResult.indexOf(".") + 1,
							strResult.length());
					if (strLen.length() > 2) {
						new AlertDialog.Builder(this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle("提示")
								.setMessage("小数点最大只支持2位数！")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
						break;
					}
				}else{
					if(strResult != null && strResult.length() > 8){
						new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("提示")
						.setMessage("数值超出长度，您的输入有误！")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
						break;
					}
				}
			}
			// An empty string passes the checks above and is returned as "".
			String result = null;
			if(strResult == null)
				result = "";
			else
				result = strResult;
		 
			bunde.putString("strResult", result);
			bunde.putBoolean("onTouch", true);
			intent.putExtras(bunde);
			  setResult(resultId, intent); 
			finish();
			
			
			break;
		case R.id.btCancel:			
			back(); // 回退			
			break;
		}
		

		
		// Runs after every button, including OK and Cancel after finish(). It refreshes the field
		// and puts the cursor after the last character.
		m_etValue.setText(strResult);
		int strLength = strResult.length();
		m_etValue.setSelection(strLength);
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode,
			KeyEvent event) {
		return false;
	}
	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {

	}

	/**
	 * Reports TYPE_NULL as the input type; together with the key callbacks returning false, this
	 * listener handles no typed input itself.
	 */
	@Override
	public int getInputType() {
		return InputType.TYPE_NULL;
	}
	

}
