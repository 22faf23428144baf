/*
 * Computes the current region id through CityManager on a background thread, then hands it as a
 * string to an optional listener. manager must be set before execute.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

class RegionIdTask extends AsyncTask< android.content.Context, Integer, String>  {
	CityManager manager;
	CityManager.OnResultListener listener;

	@Override
	protected String doInBackground(Context... params) {
		return computeRegionId(params);
	}

	@Override
	protected void onPostExecute(String result) {
		notifyResult(result);
	}

	protected String computeRegionId(Context... params) {
		int id    = manager.getCurrentRegionId();
		return String.valueOf(id);
	}	
	protected void notifyResult(String result) {
		if (listener != null) 
			listener.onResult(result);
	}
}
