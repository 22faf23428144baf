/*
 * Base screen for search filters that takes results from the dish and POI search screens and hands
 * the returned Filter to setFilter together with the result code. Each request code equals its
 * result code, and a result is used only when both match the same pair; every result then also
 * goes to the superclass. onCreate names the interaction for NewRelic monitoring.
 */
package com.norvitix.snap.activity.search.filter;

import android.content.Intent;
import android.os.Bundle;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;

public class OpenSnapFilterActivty extends OpenSnapSuperActivity {
    public static final int SearchPoiRequestCode = 60001;
    public static final int SearchPoiResultCode = 60001;

    public static final int SearchDishRequestCode = 60002;
    public static final int SearchDishResultCode = 60002;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results without extras are skipped; the Filter is read from the extra named Filter.
        if (requestCode == SearchDishRequestCode && resultCode == SearchDishResultCode) {
            if (data.getExtras() != null) {
                Filter filter = data.getExtras().getParcelable("Filter");
                setFilter(filter, resultCode);
            }
        } else if (requestCode == SearchPoiRequestCode && resultCode == SearchPoiResultCode) {
            if (data.getExtras() != null) {
                Filter filter = data.getExtras().getParcelable("Filter");
                setFilter(filter, resultCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the returned Filter along with resultCode, which tells whether it came from the
     * dish or the POI search.
     */
    public void setFilter(Filter filter, int resultCode) {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("OpenSnapFilter");
    }

}
