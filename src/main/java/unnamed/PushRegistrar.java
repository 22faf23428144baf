package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.HashMap;

/**
 * Push registration and notifications. initialize keeps the notification icons, the factory that
 * builds a push's intent and the token callback. The push service's registration id reaches
 * register through PushReceiver; it is kept, so registerForPush hands it to the callback again on a later
 * start.
 */
public class PushRegistrar {
    private static final PushRegistrar instance = new PushRegistrar();
    private static final String PREFS = "push_registrar";
    private Context context;
    private String channel;
    private int smallIcon;
    private int largeIcon;
    private IntentFactory intentFactory;
    private PushTokenCallback callback;
    private int notificationId;

    public static PushRegistrar getInstance() {
        return instance;
    }

    /**
     * Keeps the settings and returns them as the push parameters; a null channel is "push".
     */
    public HashMap<String, String> initialize(Context context, String channel, int smallIcon, int largeIcon, IntentFactory intentFactory, PushTokenCallback callback) {
        this.context = context.getApplicationContext();
        this.channel = channel == null ? "push" : channel;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.intentFactory = intentFactory;
        this.callback = callback;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("channel", this.channel);
        parameters.put("small_icon", String.valueOf(smallIcon));
        parameters.put("large_icon", String.valueOf(largeIcon));
        return parameters;
    }

    public IntentFactory getIntentFactory() {
        return intentFactory;
    }

    /**
     * Registers for pushes: a registration id the push service gave earlier goes to the token
     * callback now; a first one arrives later through register.
     */
    public void registerForPush(Activity activity, HashMap<String, String> parameters) {
        String registrationId = getRegistrationId(activity);
        if (registrationId != null && callback != null) {
            callback.onToken(registrationId);
        }
    }

    /**
     * The registration id the push service gave, or null before it gave one.
     */
    public String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("registration_id", null);
    }

    public void register(Context context, String registrationId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("registration_id", registrationId).apply();
        if (callback != null) {
            callback.onToken(registrationId);
        }
    }

    /**
     * Shows the push's message as a notification that opens the intent when tapped.
     */
    public void showNotification(String message, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(channel, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        int id = ++notificationId;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }
}
