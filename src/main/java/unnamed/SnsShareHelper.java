/*
 * Decides from stored settings whether to pass content on for sharing, and gathers tokens for the
 * accounts a toggle screen has switched on. Both methods read state fresh on each call:
 * preferences for sharing, and the share manager, session store and login manager for tokens.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvitix.snap.activity.photos.upload.UploadSNSToggleFragment;

import java.util.ArrayList;

public class SnsShareHelper
{
    private Context context;

    public SnsShareHelper(Context context)
    {
        this.context = context;
    }

    public void shareIfEnabled(ShareContent shareContent, SnsAction action)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean autoLike = sharedPrefs.getBoolean("settings_auto_like", false);
        boolean autoFollow = sharedPrefs.getBoolean("settings_auto_follow", false);
        // Each action is gated by its own flag, both off by default; an action matching neither
        // gate, such as null, goes straight to the sharing check.
        if (action == SnsAction.LIKE && !autoLike)
        {
            return;
        }
        if (action == SnsAction.FOLLOW && !autoFollow)
        {
            return;
        }
        // A second, separate preference file holds the sharing switch, and sharing runs only when
        // it is on.
        boolean isEnabled = context.getSharedPreferences(
                "shared_preference_default_sharing_setting", Context.MODE_PRIVATE)
                .getBoolean("shared_preference_sharing_setting_weibo", false);
        if (isEnabled)
        {
            SnsShareManager.getInstance(context).share(context, shareContent);
        }
    }

    public void collectSnsTokens(UploadSNSToggleFragment sns, ArrayList<SnsShareData.SnsAccount> snsAccounts)
    {
        if (sns.getToggleButtonWeibo().isChecked())
        {
            SnsShareData.SnsAccount snsAccount = new SnsShareData.SnsAccount();
            SnsShareManager shareManager = SnsShareManager.getInstance(sns.getActivity());
            String token = shareManager.getAccount(context).getToken();
            // An empty or missing token adds nothing, so this call appends zero, one or two
            // entries after any the caller's list already held.
            if (!StringUtils.isEmpty(token))
            {
                snsAccount.token = token;
                snsAccount.username = WeiboSessionStore.readUsername(context);
                snsAccount.type = "WB";
                snsAccounts.add(snsAccount);
            }
        }
        if (sns.getToggleButtonQQ().isChecked())
        {
            // Any exception while reading the second account is printed and swallowed, leaving an
            // entry already added in place.
            try
            {
                SnsShareData.SnsAccount snsAccount = new SnsShareData.SnsAccount();
                sns.getActivity();
                String accessToken = QQLoginManager.getInstance().tencent.getAccessToken();
                String openId = QQLoginManager.getInstance().tencent.getOpenId();
                if (!StringUtils.isEmpty(accessToken) && !StringUtils.isEmpty(openId))
                {
                    snsAccount.token = accessToken;
                    snsAccount.openId = openId;
                    snsAccount.type = "QQ";
                    snsAccounts.add(snsAccount);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public enum SnsAction
    {
        LIKE, FOLLOW
    }
}
