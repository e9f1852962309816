/*
 * Collects a recipient name, mobile number and address for redeeming a prize and sends them to a
 * server. init fills the form from values cached in the DBService config store. onClickFrame opens
 * a per-field edit dialog that checks the input and writes it back to that cache. submit re-reads
 * the three labels, checks them and opens a confirmation dialog whose OK button sends the request
 * on an AsyncTask; a true result returns RESULT_OK and closes the activity. A separate Handler
 * turns numeric result codes into toast messages.
 */
package com.sellalio.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalio.service.DBService;
import com.sellalio.service.DataService;

import java.util.HashMap;
import java.util.regex.Pattern;

public class PriceExchangeActivity extends Activity {
	private LinearLayout pchange_name_frame, pchange_phone_frame,
			pchange_address_frame;
	private TextView pchange_name_value, pchange_name_right,
			pchange_phone_value, pchange_phone_right, pchange_address_value;
	/**
	 * truename, phone and address hold the cleaned form values captured by submit and read later
	 * by the confirmation dialog; uid, uname and prizeid are read from the config store in init.
	 */
	private String truename, phone, address, moneynum, uid, uname, prizetitle,
			prizeid, extcredits2;
	private int rextcredits2;
	private EditText dialogEditText;
	private Button dialogBtnOK;
	private DBService mDBService;
	private Dialog mAlertDialog, mEditTextDialog;
	private String[] tipsArgsValidate;//提示语言
	/**
	 * sendCreditsHandler reads this array at indexes 0 to 12, so the resource needs at least 13
	 * entries; tipsArgsValidate is read at indexes 0 to 7 and needs at least 8.
	 */
	private String[] tipsServerValidate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDBService = new DBService(this);
		setContentView(R.layout.priceexchage_layout);
		init();
	}

	private void init() {
		// 加载数据
		tipsArgsValidate = getResources().getStringArray(
				R.array.exchange_tips_args_validate);
		tipsServerValidate = getResources().getStringArray(
				R.array.exchange_tips_server_validate);
		((TextView) findViewById(R.id.tvItemTitle)).setText("兑换奖品");
		prizetitle = mDBService.getConfigItem("lottery_success_name");
		((TextView) findViewById(R.id.pchange_title)).setText(prizetitle);
		prizeid = mDBService.getConfigItem("lottery_success_puid");
		// 控件初始化
		pchange_name_value = (TextView) findViewById(R.id.pchange_name_value);
		pchange_name_frame = (LinearLayout) findViewById(R.id.pchange_name_frame);
		pchange_name_right = (TextView) findViewById(R.id.pchange_name_right);

		pchange_phone_value = (TextView) findViewById(R.id.pchange_phone_value);
		pchange_phone_frame = (LinearLayout) findViewById(R.id.pchange_phone_frame);
		pchange_phone_right = (TextView) findViewById(R.id.pchange_phone_right);

		pchange_address_value = (TextView) findViewById(R.id.pchange_address_value);
		pchange_address_frame = (LinearLayout) findViewById(R.id.pchange_address_frame);

		// 使用基本信息自动填写
		uid = mDBService.getConfigItem("uid");
		uname = mDBService.getConfigItem("username");
		String truenameCache = mDBService
				.getConfigItem("c_truename");
		String addressCache = mDBService
				.getConfigItem("c_address");
		String phoneCache = mDBService.getConfigItem("c_phone");
		// A cached value equal to the literal text "null" is treated like a missing one, so the
		// label keeps its layout default.
		if (!isNull(truenameCache) && !"null".equals(truenameCache)) {
			pchange_name_value.setText(truenameCache);
			// The first two characters of the right-hand label are replaced with "更改" (change) and
			// the rest is kept, so that label must hold at least two characters or substring
			// throws.
			String temp = "更改"
					+ pchange_name_right.getText().toString().substring(2);
			pchange_name_right.setText(temp);
		}
		if (!isNull(phoneCache) && !"null".equals(phoneCache)) {
			pchange_phone_value.setText(phoneCache);
			String temp = "更改"
					+ pchange_phone_right.getText().toString().substring(2);
			pchange_phone_right.setText(temp);
		}
		if (!isNull(addressCache) && !"null".equals(addressCache)) {
			pchange_address_value.setText(addressCache);
		}
	}

	/**
	 * Routes a tap on one of the three rows to the edit dialog. The title passed here also picks
	 * the validation branch inside the dialog, so it must match the literals checked there
	 * exactly; the address row passes no right-hand label, so its prompt text is never switched.
	 */
	public void onClickFrame(View v) {
		switch (v.getId()) {
		case R.id.pchange_name_frame:
			showEditTextPopupWindow(pchange_name_value, "姓名", pchange_name_right);
			break;
		case R.id.pchange_phone_frame:
			showEditTextPopupWindow(pchange_phone_value, "手机号码", pchange_phone_right);
			break;
		case R.id.pchange_address_frame:
			showEditTextPopupWindow(pchange_address_value, "地址", null);
			break;
		default:
			break;
		}
	}

	// 提交信息前再次提示获取编辑框的值用户信息
	private void alertPopupWindow() {
		// Builds the confirmation dialog afresh on each call and replaces the previous reference;
		// it is opened only from submit, after every field has passed the empty checks.
		mAlertDialog = new Dialog(this, R.style.theme_dialog_alert);
		mAlertDialog.setContentView(R.layout.pchange_alert_dialog);
		mAlertDialog.setCancelable(true);
		mAlertDialog.findViewById(R.id.pchange_alert_dialog_btnok)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The six execute arguments are read by position in doInBackground, so
						// their order must match the keys uid, username, addname, mobile, address
						// and puid.
						new AsyncTask<String, Integer, Boolean>() {
							@Override
							protected Boolean doInBackground(String... params) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("uid", params[0]);
								map.put("username", params[1]);
								map.put("addname", params[2]);
								map.put("mobile", params[3]);
								map.put("address", params[4]);
								map.put("puid", params[5]);
								map.put("action", "save");
								// Runs off the UI thread; the Boolean it returns decides in
								// onPostExecute whether the activity closes.
								return DataService.getExchangeResult(map);
							}

							@Override
							protected void onPostExecute(Boolean result) {
								// On a false result nothing is shown and the activity stays open,
								// and the confirmation dialog is already gone.
								if (result) {
									setResult(RESULT_OK);
									finish();
								}
							}
						}.execute(uid, uname, truename, phone, address, prizeid);
						// The dialog closes as soon as the task starts, without waiting for the
						// server reply.
						mAlertDialog.dismiss();
					}
				});
		mAlertDialog.findViewById(R.id.pchange_alert_dialog_btncancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
		mAlertDialog.findViewById(R.id.pchange_alert_dialog_close)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
					}
				});
		mAlertDialog.show();
	}

	/**
	 * 显示填写用户信息dialog
	 * @param vTextView
	 * 	需要显示的TextView标签
	 * @param title
	 * 	提示用途
	 * @param vRight
	 * 	右侧提示语
	 */
	private void showEditTextPopupWindow(final View vTextView,
			final String title, final TextView vRight) {
		// Each call builds a new dialog and rebinds dialogEditText and dialogBtnOK, so the OK
		// listener reads the editor of the dialog currently shown.
		mEditTextDialog = new Dialog(this, R.style.theme_dialog_alert);
		mEditTextDialog.setContentView(R.layout.pchange_edittext_dialog);
		mEditTextDialog.setCancelable(true);
		((TextView) mEditTextDialog.findViewById(R.id.pchange_edittext_dialog_title))
				.setText(title);
		dialogEditText = (EditText) mEditTextDialog.findViewById(R.id.pchange_edittext_dialog_edit);
		dialogBtnOK = (Button) mEditTextDialog
				.findViewById(R.id.pchange_edittext_dialog_btnok);
		// The editor starts with the label's current text, so an existing value can be edited
		// instead of retyped.
		if (vTextView instanceof TextView) {
			String string = ((TextView) vTextView).getText().toString();
			dialogEditText.setText(string);
		} else if (vTextView instanceof EditText) {
			String string = ((EditText) vTextView).getText().toString();
			dialogEditText.setText(string);
		}
		if ("手机号码".equals(title)) {
			// Only the phone field gets the numeric keyboard; the length check on OK still applies
			// to whatever ends up in the editor.
			dialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		mEditTextDialog.findViewById(R.id.pchange_edittext_dialog_close)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEditTextDialog.dismiss();
					}
				});
		dialogBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String string = dialogEditText.getText().toString();
				if ("手机号码".equals(title)) {
					// The number must be exactly 11 characters; 10 or 12 digits both show tip 0
					// and keep the dialog open.
					if (string.length() != 11) {
						Toast.makeText(PriceExchangeActivity.this,
								tipsArgsValidate[0], Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// A valid value is cached right away, before the label is updated, so it is
					// prefilled on the next visit even if the form is never submitted.
					mDBService.addConfigItem("c_phone", string);
				} else if ("姓名".equals(title)) {
					// Accepts only characters in the CJK range U+4E00 to U+9FA5, at least one of
					// them; an empty name, a space or a Latin letter fails with tip 1.
					Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5]+$");
					boolean tf = pattern.matcher(string).matches();
					if (!tf) {
						Toast.makeText(PriceExchangeActivity.this,
								tipsArgsValidate[1], Toast.LENGTH_SHORT)
								.show();
						return;
					}
					mDBService.addConfigItem("c_truename",
							string);
				} else if ("地址".equals(title)) {
					// Addresses shorter than 10 characters are rejected with tip 2; exactly 10 is
					// accepted.
					if (string.length() < 10) {
						Toast.makeText(PriceExchangeActivity.this,
								tipsArgsValidate[2], Toast.LENGTH_SHORT)
								.show();
						return;
					}
					mDBService.addConfigItem("c_address", string);
				}
				if (vTextView instanceof TextView) {
					((TextView) vTextView).setText(string);
					mEditTextDialog.dismiss();
					if (vRight != null) {
						// The prompt reads "填写" (fill in) for an empty value and "更改" (change)
						// otherwise, again keeping everything after the first two characters.
						if ("".equals(string)) {
							String temp = "填写"
									+ vRight.getText().toString().substring(2);
							vRight.setText(temp);
						} else {
							String temp = "更改"
									+ vRight.getText().toString().substring(2);
							vRight.setText(temp);
						}
					}
				} else if (vTextView instanceof EditText) {
					((EditText) vTextView).setText(string);
					mEditTextDialog.dismiss();
				}
			}
		});
		mEditTextDialog.show();
	}

	public void onclickBack(View v) {
		finish();
	}

	/**
	 * Runs the final checks on the three labels and opens the confirmation dialog only when they
	 * pass.
	 */
	public void submit(View v) {
		truename = pchange_name_value.getText().toString();
		phone = pchange_phone_value.getText().toString();
		address = pchange_address_value.getText().toString();
		// The raw label text is cached before cleaning, so the stored values may still hold line
		// breaks and outer spaces.
		mDBService.addConfigItem("c_truename", truename);
		mDBService.addConfigItem("c_address", address);
		mDBService.addConfigItem("c_phone", phone);

		// 去掉换行符
		truename = truename.replace("\n", "").replace("\r", " ").trim();
		// Like the name above, line feeds are dropped and carriage returns become spaces before
		// trimming; for example " ab\r\n" becomes " ab\r", then " ab ", then "ab".
		phone = phone.replace("\n", "").replace("\r", " ").trim();
		address = address.replace("\n", "").replace("\r", " ").trim();
		// Checks run in the order uid, name, phone, address, and only the first empty one is
		// reported, with tips 3 to 6.
		if (isNull(uid)) {
			Toast.makeText(PriceExchangeActivity.this, tipsArgsValidate[3],
					Toast.LENGTH_SHORT).show();
		} else if (isNull(truename)) {
			Toast.makeText(PriceExchangeActivity.this, tipsArgsValidate[4],
					Toast.LENGTH_SHORT).show();
		} else if (isNull(phone)) {
			Toast.makeText(PriceExchangeActivity.this, tipsArgsValidate[5],
					Toast.LENGTH_SHORT).show();
		} else if (isNull(address)) {
			Toast.makeText(PriceExchangeActivity.this, tipsArgsValidate[6],
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				extcredits2 = mDBService
						.getConfigItem("extcredits2");
				// A negative rextcredits2 stops the submit with tip 7; any exception in this block
				// is only printed, and the flow still goes on to the confirmation dialog.
				if (rextcredits2 < 0) {
					Toast.makeText(PriceExchangeActivity.this,
							tipsArgsValidate[7], Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 触发对话框提交
			alertPopupWindow();
		}
	}

	/**
	 * 判断字符串是否为null或长度为0
	 * 
	 * @param str
	 *            待校验字符串
	 * @return true： null或空字符串，false:非空字符
	 */
	private boolean isNull(String str) {
		return str == null || str.equals("");
	}

	/**
	 * 请求兑换奖品MHandler
	 */
	Handler sendCreditsHandler = new Handler() {
		// Maps the "code" int from the message bundle to a server tip; a code missing from the
		// switch, including the getInt default of 0 when the key is absent, leaves showmsg null so
		// nothing is shown.
		public void handleMessage(Message msg) {
			String showmsg = null;
			int code = msg.getData().getInt("code");
			switch (code) {
			case 1:
				showmsg = tipsServerValidate[0];
				// Code 1 is the only success case: it stores rextcredits2 as the cached
				// extcredits2 value and, after the toast, closes the activity.
				mDBService.addConfigItem("extcredits2",
						String.valueOf(rextcredits2));
				break;
			case 9000:
				showmsg = tipsServerValidate[11];
				break;
			case 9001:
				showmsg = tipsServerValidate[12];
				break;
			case 404:
				showmsg = tipsServerValidate[1];//404
				break;
			case 4001:
				showmsg = tipsServerValidate[2];
				break;
			case 4002:
				showmsg = tipsServerValidate[3];//4002
				break;
			case 4003:
				showmsg = tipsServerValidate[4];//4003
				break;
			case 4004:
				showmsg = tipsServerValidate[5];//4004
				break;
			case 4005:
				showmsg = tipsServerValidate[6];//4005
				break;
			case 5001:
				showmsg = tipsServerValidate[7];//5001
				break;
			case 5002:
				showmsg = tipsServerValidate[8];//5002
				break;
			case 5003:
				showmsg = tipsServerValidate[9];
				break;
			case 5004:
				showmsg = tipsServerValidate[10];
				break;
			default:
				break;
			}
			if (showmsg != null) {
				// The message uses the custom credit_toast layout, centred horizontally with a y
				// offset of 150.
				View toastRoot = getLayoutInflater().inflate(
						R.layout.credit_toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastRoot);
				TextView tv = (TextView) toastRoot.findViewById(R.id.TextViewInfo);
				tv.setText(showmsg);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 150);
				toast.show();
				if (code == 1) {
					PriceExchangeActivity.this.finish();
				}
			}
		};
	};
}
