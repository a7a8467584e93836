/*
 * Stand-in for CommonsWare's cwac-task AsyncTaskEx, which no registry serves: the AsyncTask
 * contract its subclasses use, handed on to the platform's AsyncTask on its thread pool.
 */
package com.commonsware.cwac.task;

import android.os.AsyncTask;

public abstract class AsyncTaskEx<Params, Progress, Result> {

	private final AsyncTask<Params, Progress, Result> task = new AsyncTask<Params, Progress, Result>() {
		@Override
		protected void onPreExecute() {
			AsyncTaskEx.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Params... params) {
			return AsyncTaskEx.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result) {
			AsyncTaskEx.this.onPostExecute(result);
		}
	};

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	// each task runs on the pool, so a slow one does not hold up the others
	public final AsyncTaskEx<Params, Progress, Result> execute(Params... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		return this;
	}
}
