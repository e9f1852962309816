/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb), written from this app's calls only.
 * Opening it shows a plain dialog to type the feedback; a text that is not empty is posted
 * in the background to this stand-in's feedback address (FEEDBACK, which the server stand-in
 * stores) with the app's package name.
 */
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UMFeedbackService {
	static final String FEEDBACK = "http://umeng.example/feedback";

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText text = new EditText(context);
		text.setHint("请输入您的意见和建议");
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(text).setNegativeButton("取消", null)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final String content = text.getText().toString().trim();
						if (content.length() > 0) {
							new Thread() {
								public void run() {
									send(context.getPackageName(), content);
								}
							}.start();
						}
					}
				}).show();
	}

	private static void send(String packageName, String content) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(FEEDBACK).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(("package=" + packageName + "&content="
					+ URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
		}
	}
}
