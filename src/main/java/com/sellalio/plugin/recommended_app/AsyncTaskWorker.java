package com.sellalio.plugin.recommended_app;

import android.os.AsyncTask;

/**
 * Runs an IAsyncTaskWorkCallBack, skipping the background work when checkWork already has a result.
 */
public class AsyncTaskWorker {

	public static void doAsyncTask(final IAsyncTaskWorkCallBack callBack) {
		Object result = callBack.checkWork();
		if (result != null) {
			callBack.finishTask(result);
			return;
		}
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return callBack.doAsyncTask();
			}

			@Override
			protected void onPostExecute(Object result) {
				callBack.finishTask(result);
			}
		}.execute();
	}
}
