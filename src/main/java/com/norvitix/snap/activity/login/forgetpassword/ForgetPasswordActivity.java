/*
 * Hosts ForgetPasswordFragment under a toolbar titled with the forgot-password string, names the
 * screen "ForgetPassword" for NewRelic, and maps the toolbar's up arrow to the back action.
 */
package com.norvitix.snap.activity.login.forgetpassword;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

public class ForgetPasswordActivity extends OpenSnapSuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("ForgetPassword");
        setContentView(R.layout.activity_forget_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.forget_password);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, ForgetPasswordFragment.newInstance()).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Home is handled above, and every item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
