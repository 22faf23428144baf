/*
 * Stores string settings in SharedPreferences. Each key's group name is the preferences file and
 * the key's own enum name is the entry. For example, TK_ApiToken lives in the private file "TK"
 * under "TK_ApiToken".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    /**
     * Each group becomes its own preferences file, so adding a group creates a new file.
     */
    public enum SettingGroup {
        CL, // city list related settings
        TK // token related settings
    }
    
    public enum SettingKey {
    	CL_CurrentCityListChecksum {
            @Override
            SettingGroup getGroup() {
                return SettingGroup.CL;
            }
        },
    	TK_ApiToken {
            @Override
            SettingGroup getGroup() {
                return SettingGroup.TK;
            }
       };

        abstract SettingGroup getGroup();
    }
    
    private static SettingsStore instance = null;
    private static Object lock = new Object();
    
    /**
     * Only the first context is kept; later calls return the same store whatever context they
     * pass.
     */
    public static SettingsStore getInstance(Context context) {
        if ( instance == null ) {
            synchronized (lock) {
                if ( instance == null ) {
                    instance = new SettingsStore(context);
                }
            }
        }
        return instance;
    }
    
    private Context context = null;
    
    private SettingsStore (Context context) {
        this.context = context;
    }
    
    public String getSetting(SettingKey key, String defaultValue) {
       String value = context.getSharedPreferences(key.getGroup().toString(), Context.MODE_PRIVATE)
                                       .getString(key.toString(), defaultValue);
        return value;
    }
    
    public void putSetting(SettingKey key, String value) {
        SharedPreferences settings = context.getSharedPreferences(key.getGroup().toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.putString(key.toString(), value);
        
        // commit writes to disk synchronously on the calling thread, and its success result is
        // ignored here.
        prefEditor.commit();
    }
}
