/*
 * Wraps AsyncTask so that subclasses implement MyPreExecute, MyInBackground and MyPostExecute,
 * while the final lifecycle methods log any exception those hooks throw. Every started task sits
 * in a shared static list from pre-execute until post-execute, which lets KillBGTasks cancel all
 * of them at once.
 */
package jaltadex.zenrimex.FieldworkManagement.Helpers;

import android.os.AsyncTask;

import jaltadex.zenrimex.android.Logger;

import java.util.ArrayList;

public abstract class MyAsyncTask<Params, Progress, Result> extends  AsyncTask<Params, Progress, Result>{

	static ArrayList<MyAsyncTask> sTasks = new ArrayList<MyAsyncTask>();
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		CollectTask(this);
		try {
			MyPreExecute();
		} catch (Exception ex) {
			Logger.LogException("onPreExecute", ex);
		}
	}
	
	@Override
	protected final Result doInBackground(Params... params) {
		Result retVal = null;
		try {
			// An exception here is logged and the task finishes with a null result, which
			// MyPostExecute must accept.
			retVal = MyInBackground(params);
		} catch (Exception ex) {
			Logger.LogException("doInBackground", ex);
		}
		return retVal;
	}
	
	@Override
	protected final void onPostExecute(Result result) {
		super.onPostExecute(result);
		try {
			MyPostExecute(result);
		} catch (Exception ex) {
			Logger.LogException("onPostExecute", ex);
		}
		// Removal happens after MyPostExecute, even when it threw.
		RemoveMe(this);
	}
	protected abstract void MyPreExecute();

	protected abstract void MyPostExecute(Result inResult);

	protected abstract Result MyInBackground(Params... params);
	
	public static MyAsyncTask CollectTask(MyAsyncTask inTask){
		try {
			sTasks.add(inTask);
		} catch (Exception ex) {			
		}
		return inTask;
	}
	

	public static void RemoveMe(MyAsyncTask inTask) {
		try {
			sTasks.remove(inTask);
		} catch (Exception ex) {			
		}
	}
	
	
	public static void KillBGTasks(){
		try {
			for (MyAsyncTask at : sTasks) {
				try {

					if (!at.isCancelled()) {
						at.cancel(true);
					}
				} catch (Exception ex) {
				}
			}
			// AsyncTask does not call onPostExecute for a cancelled task, so clearing the list
			// here is what drops the cancelled entries.
			sTasks.clear();
		} catch (Exception ex) {
		}

	}
	
}
