/*
 * Provides a screen that lists network log entries held by LoggingManager. Each row shows the
 * entry's time and the URL and response time parsed from its JSON DATA. Tapping a row opens
 * LoggingDetailActivity with the raw DATA, and Clear empties both the manager and the adapter. The
 * toggle stores "isLogging" in shared preferences and mirrors it into the static
 * LoggingManager.isLogging, which onCreate also restores from preferences. The email button shows
 * a progress dialog and runs MailIntentTask. That task copies the database and writes a text log
 * in the background, then launches a send-multiple chooser attaching whichever of the two files
 * exist.
 */
package com.norvitix.snap.activity.logging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.cn.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LocalDataManager;
import unnamed.LogEntry;
import unnamed.LoggingManager;
import unnamed.StoragePaths;
import unnamed.StringUtils;

public class LoggingActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("LoggingActivity");
        setContentView(R.layout.logging_layout);
        // The saved flag is pushed into the static before anything else, so logging matches the
        // toggle state shown below.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        boolean isToggleChecked = settings.getBoolean("isLogging", false);
        LoggingManager.isLogging = isToggleChecked;
        ListView loggingList = (ListView) findViewById(R.id.loggingListView);

        manager = LoggingManager.getInstance(getApplicationContext());

        adapter = new LoggingBaseAdapter(this);
        loggingList.setAdapter(adapter);

        // setData keeps this list object itself, so the adapter and this screen share the same
        // rows.
        ArrayList<HashMap<String,String>> dataSet = manager.getLogs();
        adapter.setData(dataSet);
        adapter.notifyDataSetChanged();
        
        Button clearBtn = (Button) findViewById(R.id.loggingClearBtn);

        loggingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position; the detail screen receives only the DATA string, not
                // TIME.
                HashMap<String,String> item = adapter.getItem(i);
                String data = item.get("DATA");

                Intent itemDetail = new Intent(getApplicationContext(), LoggingDetailActivity.class);
                itemDetail.putExtra("json", data);
                startActivity(itemDetail);
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(manager != null){
                    // The manager is cleared first and then the adapter's own list, so the view
                    // empties without reloading from the manager.
                    manager.clearLogs();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Progress...");

        Button emailBtn = (Button) findViewById(R.id.loggingEmailBtn);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog stays up until MailIntentTask.onPostExecute dismisses it just before
                // opening the chooser.
                progressDialog.show();
                MailIntentTask task = new MailIntentTask();
                task.execute();
                
            }
        });

        ToggleButton loggingToggleBtn = (ToggleButton) findViewById(R.id.loggingToggleButton);
        loggingToggleBtn.setChecked(isToggleChecked);
        loggingToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                SharedPreferences.Editor pEditor = settings.edit();
                pEditor.putBoolean("isLogging", isChecked);
                // apply() writes the preference asynchronously, while the static flag on the next
                // line takes effect immediately.
                pEditor.apply();
                LoggingManager.isLogging = isChecked;
            }
        });
    }

    /**
     * Copies the open database file byte-for-byte to backupDB.db in the app directory, overwriting
     * any earlier copy. Any exception is swallowed, so on failure the mail step simply finds no
     * backup file (or an older one) to attach.
     */
    public void copyDatabaseToSD() {
        try {
            File target = new File(StoragePaths.appDir, "backupDB.db");

            LocalDataManager dataManager = LocalDataManager.getInstance(this);

            // Fetching a writable database makes the helper open it, which is what gives a usable
            // file path.
            SQLiteDatabase dataBase = dataManager.getOpenHelper().getWritableDatabase();

            File dbFile = new File(dataBase.getPath());
            if(dbFile.exists()){

                FileChannel src = new FileInputStream(dbFile).getChannel();
                FileChannel dst = new FileOutputStream(target).getChannel();

                // Copies src.size() bytes starting at position 0 of the destination.
                dst.transferFrom(src, 0, src.size());

                src.close();
                dst.close();

            }
        } catch (Exception e) {
        }
    }

    /**
     * Caches the three row labels on the recycled row view via setTag, so findViewById runs only
     * when a row is first inflated.
     */
    static class ViewHolder {
        TextView loggingDateLabel;
        TextView loggingUrlLabel;
        TextView loggingResposeTimeLabel;
    }
    private LoggingManager manager;
    private ProgressDialog progressDialog;

    public static final String PREFS_NAME = "MyLogging";
    private LoggingBaseAdapter adapter;

    /**
     * doInBackground runs off the main thread and writes both files. onPostExecute runs on the
     * main thread and can start the chooser and dismiss the dialog there.
     */
    class MailIntentTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            copyDatabaseToSD();

            // The old log is deleted and recreated so each send contains only the rows currently
            // in the list.
            File logFile = new File(StoragePaths.appDir,"AjaxLog.log");
            if(logFile.exists()){
                logFile.delete();
            }

            try {
                logFile.createNewFile();
                FileOutputStream fos = null;
                fos = new FileOutputStream(logFile);
                // Auto-flush is on, although the loop uses print, so the explicit flush after the
                // loop is what pushes the output out.
                PrintWriter logStream = new PrintWriter(fos, true);

                // SS prints milliseconds padded to at least two digits: 5 ms gives "05" and 123 ms
                // gives "123".
                SimpleDateFormat fmtTimeSeconds = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss:SS", Locale.US);

                for(int l=0; l < adapter.getCount(); l++){
                    HashMap<String,String> item = adapter.getItem(l);
                    String data = item.get("DATA");
                    LogEntry logEntry = new LogEntry(data);

                    // TIME must parse as a long here; unlike getView, there is no fallback to
                    // zero.
                    long timeMils = Long.parseLong(item.get("TIME"));
                    String time = fmtTimeSeconds.format(new Date(timeMils)) + "\n\n";
                    // Each record is the formatted time, a blank line, the LogEntry's text, then a
                    // dashed separator line.
                    String log = time + logEntry;
                    logStream.print(log + "-------------------\n");
                }
                logStream.flush();

                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

            mailIntent.setType("text/plain");

            mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "mobile@mail.example"});

            mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "OpenSnap Android Network Logs");

            mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "OpenSnap Android Network Logs");

            // The attachment list may end up empty if neither file was written.
            ArrayList<Uri> uris = new ArrayList<>();

            File textFileAttachement = new File(StoragePaths.appDir, "AjaxLog.log");
            if(textFileAttachement.exists()){
                Uri logFileUri = Uri.fromFile(textFileAttachement);
                uris.add(logFileUri);
            }

            File dbFileAttachement = new File(StoragePaths.appDir, "backupDB.db");
            if(dbFileAttachement.exists()){
                Uri dbFileUri = Uri.fromFile(dbFileAttachement);
                uris.add(dbFileUri);
            }

            mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            progressDialog.dismiss();

            startActivity(Intent.createChooser(mailIntent, "Send mail..."));
        }
    }


    /**
     * Wraps the list of log maps, each keyed by "TIME" (milliseconds as a string) and "DATA" (a
     * JSON string).
     */
    class LoggingBaseAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        private ArrayList<HashMap<String, String>> loggingList = new ArrayList<>();

        public LoggingBaseAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<HashMap<String, String>> dataSet){
            loggingList = dataSet;
        }

        public void clear(){
            loggingList.clear();
        }

        @Override
        public int getCount() {
            return loggingList.size();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return (HashMap<String, String>) loggingList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; clicks are resolved by position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.logging_listitem, null);
                holder = new ViewHolder();
                holder.loggingDateLabel = (TextView) view.findViewById(R.id.loggingDateLabel);
                holder.loggingUrlLabel = (TextView) view.findViewById(R.id.loggingUrlLabel);
                holder.loggingResposeTimeLabel = (TextView) view.findViewById(R.id.loggingResposeTimeLabel);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            HashMap<String,String> item = getItem(i);

            // An unparseable or missing TIME is logged and leaves 0, so the row shows the epoch
            // date instead of failing.
            long timeMils = 0;
            try{
                timeMils = Long.parseLong(item.get("TIME"));
            }catch (Exception e){
                Log.d("Example-Snap", this.getClass().getName(), e);
            }
            SimpleDateFormat fmtTimeSeconds = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss:SS", Locale.US);

            Date logDate = new Date(timeMils);
            String data = item.get("DATA");
            JSONObject json = null;
            // Non-JSON DATA is logged and leaves json null, so the URL and response time labels stay empty.
            try{
                json = new JSONObject(data);
            } catch (JSONException e){
                Log.d("Example-Snap", this.getClass().getName(), e);
            }

            holder.loggingDateLabel.setText(fmtTimeSeconds.format(logDate));
            // Both labels are blanked first because a recycled row view may still hold text from a
            // previous entry.
            holder.loggingUrlLabel.setText("");
            holder.loggingResposeTimeLabel.setText("");

            if(json != null){
                // optString returns an empty string for a missing key, which the emptiness check
                // then skips.
                String url = json.optString("URL");
                if(!StringUtils.isEmpty(url)){
                    holder.loggingUrlLabel.setText(url);
                }

                String responseTime = json.optString("RESPONSE_TIME");

                if(!StringUtils.isEmpty(responseTime)){
                    // A RESPONSE_TIME of "250" is shown as "250ms".
                    holder.loggingResposeTimeLabel.setText(responseTime + "ms");
                }
            }

            return view;
        }
    }
}
