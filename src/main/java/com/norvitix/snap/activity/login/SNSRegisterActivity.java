/*
 * Finishes account setup after a Weibo or QQ login, using details passed in intent extras. The
 * title follows the flag: "weibo" gets the Weibo title and any other value gets the QQ one. On
 * first creation it adds SNSConnectFragment when both the SNS id and token are non-empty, and
 * SNSRegisterFragment otherwise. Pressing Up logs out of the social session before going back, and
 * activity results are passed to SnsShareManager only for Weibo.
 */
package com.norvitix.snap.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.newrelic.agent.android.NewRelic;
import com.norvitix.snap.activity.setting.SNSConnectFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.cn.R;

import unnamed.SnsShareManager;
import unnamed.StringUtils;

public class SNSRegisterActivity extends OpenSnapSuperActivity {

    private String defaultFbEmail, suggestedUsername, snsId, snsToken, snsUserName, snsEmail, flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("SNSRegister");
        setContentView(R.layout.activity_sns_register);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent() != null && getIntent().getExtras() != null) {
            defaultFbEmail = getIntent().getExtras().getString("DefaultFbEmail","");
            suggestedUsername = getIntent().getExtras().getString("SuggestedUsername","");
            snsId = getIntent().getExtras().getString("connectPageSNSId","");
            snsToken = getIntent().getExtras().getString("connectPageSNSToken","");
            snsEmail = getIntent().getExtras().getString("connectPageSNSEmail","");
            snsUserName = getIntent().getExtras().getString("connectPageSNSUsername","");
            // This is the only extra read without a default, so flag is null when absent and the
            // QA title is not skipped: a null flag selects the QQ title.
            flag = getIntent().getExtras().getString("connectPageSNSFlag");
        }

        // Calling equals on the literal works when flag is null.
        if ("weibo".equals(flag)){
            setTitle(getString(R.string.title_activity_weibo_sns_register));
        }else {
            setTitle(getString(R.string.title_activity_qq_sns_register));
        }

        // On recreation the fragment manager restores the existing fragment, so adding again would
        // stack a second one.
        if(savedInstanceState == null){
            // Example: with snsId set but snsToken empty, the else branch adds SNSRegisterFragment
            // with the email, username and flag.
            if (!StringUtils.isEmpty(snsId) && !StringUtils.isEmpty(snsToken)){
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, SNSConnectFragment.newInstance(snsId, snsToken, snsEmail, snsUserName, flag))
                        .commit();
            }else {
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, SNSRegisterFragment.newInstance(defaultFbEmail, suggestedUsername, flag))
                        .commit();
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Logs out of the social session before leaving. Super is still called afterwards for
            // every item.
            SocialHelper.doSocialLogout(this);
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // QQ results are not forwarded here.
        if ("weibo".equals(flag)){
            SnsShareManager.getInstance(SNSRegisterActivity.this).handleActivityResult(this, requestCode, resultCode, data);
        }
    }
}
