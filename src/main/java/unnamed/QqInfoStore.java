/*
 * Stores one user's profile fields and access token in the private "qq-info" SharedPreferences
 * file and reads them back. saveQqInfo writes six keys in one synchronous commit and reports
 * whether it succeeded, clearSession wipes the whole file, and each getter returns one stored
 * value or null once it is missing or cleared. All methods name the same file, so they share state
 * only through it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @see 记录QQ用户信息的工具类存储类
 */
public class QqInfoStore {

    public static boolean saveQqInfo(String username, String id, String accessToken,String email,String gender, String figureurl,Context context) {
        // Any null argument makes that key read back as null later.
        SharedPreferences sharedPreferences = context.getSharedPreferences("qq-info", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("qq-username", username);
		editor.putString("qq-id", id);
		editor.putString("qq-email", email);
		editor.putString("qq-gender", gender);
		editor.putString("figureurl_qq_2", figureurl);
		editor.putString("access_token", accessToken);
		// commit writes on the calling thread and returns false if the write fails.
		return editor.commit();
	}

    public static void clearSession(Context context) {
        SharedPreferences settings = context.getSharedPreferences("qq-info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// clear removes every key in the file, including figureurl_qq_2, which has no getter here.
		editor.clear();
		editor.commit();
	}
	
	public static String getQqUsername(Context context) {
        return context.getSharedPreferences("qq-info", context.MODE_PRIVATE).getString("qq-username", null);
	}
	
	public static String getAccessToken(Context context) {
        return context.getSharedPreferences("qq-info", context.MODE_PRIVATE).getString("access_token", null);
	}
	
	public static String getQqId(Context context) {
        return context.getSharedPreferences("qq-info", context.MODE_PRIVATE).getString("qq-id", null);
	}
	
	public static String getQqEmail(Context context) {
        return context.getSharedPreferences("qq-info", context.MODE_PRIVATE).getString("qq-email", null);
	}
	
	public static String getQqGender(Context context) {
        return context.getSharedPreferences("qq-info", context.MODE_PRIVATE).getString("qq-gender", null);
	}
	
}
