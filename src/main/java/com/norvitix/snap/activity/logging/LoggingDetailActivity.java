/*
 * Shows a single log entry full screen, taking the JSON string from the "json" extra and
 * displaying LogEntry's text form in a scrollable, selectable label. A long press on the label
 * copies its whole text to the clipboard and confirms with a short toast.
 */
package com.norvitix.snap.activity.logging;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.cn.R;

import unnamed.LogEntry;

public class LoggingDetailActivity extends Activity {
    /**
     * Kept as a field so the long-click listener can read the current text.
     */
    private TextView loggingUrlLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("LoggingDetailActivity");
        setContentView(R.layout.logging_itemdetail);

        loggingUrlLabel = (TextView) findViewById(R.id.loggingDetailLabel);

        Bundle extras = getIntent().getExtras();
        // The activity must be started with extras containing "json", as LoggingActivity's row
        // click does; getExtras is used without a null check.
        String data = extras.getString("json");
        LogEntry logEntry = new LogEntry(data);
        
        loggingUrlLabel.setMovementMethod(new ScrollingMovementMethod());

        loggingUrlLabel.setText(logEntry.toString());
        loggingUrlLabel.setTextIsSelectable(true);

        loggingUrlLabel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Context context = getApplicationContext();
                int duration = Toast.LENGTH_SHORT;
                String text = "Copied to clipboard";
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // The displayed text serves as both the clip label and its content.
                ClipData clip = ClipData.newPlainText(loggingUrlLabel.getText(), loggingUrlLabel.getText());
                clipboard.setPrimaryClip(clip);

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
                // Returning true consumes the long press, so no further long-click handling runs.
                return true;
            }
        });
    }
}
