package com.sellalio.plugin.recommended_app;

/**
 * Work for AsyncTaskWorker: checkWork runs first on the calling thread and, when it returns
 * non-null, that result goes straight to finishTask; otherwise doAsyncTask runs in the background
 * and finishTask gets its result on the UI thread.
 */
public interface IAsyncTaskWorkCallBack {
	Object checkWork();

	Object doAsyncTask();

	void finishTask(Object object);
}
