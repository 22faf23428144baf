/*
 * Holds the process-wide state of a local acceleration proxy agent and drives its lifecycle.
 * create() runs a chain of environment checks, builds the single instance and calls start().
 * start() reads the stored config, builds the task queue, dispatcher, tunnel service and
 * connectivity receiver, then either starts authentication alone or starts the proxy service and a
 * local proxy server. Later, onConfigPulled, onAuthFailure, setHost and the connectivity receiver
 * switch acceleration on or off through per-network host info, the service's via-proxy flag and
 * the system proxy. The flags started, stopped and priorityToAuth are shared by these paths, most
 * of which hold the instance lock, and stop() tears everything down once.
 */
package unnamed;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.mato.android.matoid.service.mtunnel.HttpHandler;
import com.mato.sdk.proxy.Address;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class AppEnvironment {
    /**
     * Loopback address of the running proxy service. It is set only after the service starts, and
     * reset to null on stop or when the config turns acceleration off, so null means nothing to
     * route through.
     */
    private final AtomicReference<Address> address = new AtomicReference<Address>();
    /**
     * Requests submitted while the network generation is 0, kept at most once per id and replayed
     * by flushPendingRequests when a reliable network appears. This is a plain ArrayList with no
     * locking of its own.
     */
    private final List<ApiRequest> pendingRequests;
    private final Handler mainHandler;
    private final Context context;
    private final Preferences preferences;
    /**
     * Last detected network type; each connectivity broadcast is compared against it so that only
     * a real change triggers reconfiguration.
     */
    private final AtomicReference<NetworkType> networkType = new AtomicReference<NetworkType>();
    private final Sdk.Callback callback;
    /**
     * While true, getAddress returns null regardless of the stored address.
     */
    private boolean disabled = false;
    /**
     * True once startProxyService has published an address; cleared by stop().
     */
    private boolean started;
    /**
     * Set when stop() finishes, making later stops and late callbacks return early; initComponents
     * resets it to false.
     */
    private boolean stopped;
    /**
     * Chosen in initComponents. When true, start() only starts the tunnel, and starting the proxy
     * service waits until onConfigPulled sees acceleration enabled.
     */
    private boolean priorityToAuth;
    private boolean useSystemProxy;
    private DownloadConfig downloadConfig;
    private AppInfo appInfo;
    private DeviceInfo deviceInfo;
    private Statistics statistics;
    private ProxyServiceController serviceController;
    private TunnelService tunnelService;
    private TaskQueue taskQueue;
    private TaskDispatcher dispatcher;
    /**
     * Handle to the periodic AuthSchedule, kept so scheduleAuth can cancel and replace it when the
     * configured period changes.
     */
    private ScheduledTask authSchedule;
    private ProxyServer proxyServer;
    private ConnectivityReceiver connectivityReceiver;

    private static AppEnvironment instance;
    private static final String TAG = "";

    /**
     * Keeps the application context rather than whatever context was passed in, registers a crash
     * reporter bound to this instance, and binds mainHandler to the main looper for
     * runOnMainThread.
     */
    private AppEnvironment(Context context, Preferences preferences, boolean useSystemProxy, Sdk.Callback callback) {
        this.context = unwrapContext(context);
        this.callback = callback;
        this.preferences = preferences;
        ErrorReporter.register(new CrashReporter(this));
        Initializer.init();
        this.useSystemProxy = useSystemProxy;
        this.pendingRequests = new ArrayList<ApiRequest>();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * If the current network's info is disabled, any existing server is stopped and left stopped.
     * Otherwise the server is created on the first call, or the existing one is stopped, and then
     * it is started, so each enabled call ends with a freshly started server. Throwables are
     * reported, not thrown.
     */
    private void ensureProxyServer() {
        try {
            if (this.getNetworkTypeInfo().isDisabled()) {
                if (this.proxyServer != null) {
                    this.proxyServer.stop();
                }

                return;
            }

            if (this.proxyServer == null) {
                this.proxyServer = new ProxyServer(this);
            } else {
                this.proxyServer.stop();
            }

            this.proxyServer.start();
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * An Application is returned as is; any other context is replaced by its application context.
     */
    private static Context unwrapContext(Context context) {
        if (!(context instanceof Application)) {
            return context.getApplicationContext();
        }

        return context;
    }

    /**
     * Null until create() has constructed an instance; it is assigned before start() runs.
     */
    public static AppEnvironment getInstance() {
        return instance;
    }

    /**
     * The checks run in a fixed order: API level, current CPU ABI among those listed for the app,
     * hosts file, WAP network, stored network-error mark and native library load. The first
     * failure throws a CodedException with its own negative code before any instance exists.
     */
    public static AppEnvironment create(Context context, boolean useSystemProxy, Sdk.Callback callback) throws CodedException {
        // check sdk version
        if (Build.VERSION.SDK_INT < 8) {
            throw new CodedException("Only support Android 2.2 and above", -5);
        }

        // cpu abi
        List<String> abis = DeviceInfoUtils.listCpuAbis(context);
        String currentAbi = DeviceInfoUtils.getCpuAbi();
        if (!abis.contains(currentAbi)) {
            throw new CodedException(currentAbi + " cpu arch does not support", -3);
        }

        // localhost
        if (!DeviceInfoUtils.checkHostsFile()) {
            throw new CodedException("invalid localhost", -11);
        }

        // wap
        if (DeviceInfoUtils.isWapNetwork(context)) {
            throw new CodedException("3gwap does not support", -4);
        }

        // network error mark
        Preferences preferences = new Preferences(unwrapContext(context));
        if (preferences.getBoolean("network_error_mark", false)) {
            throw new CodedException("found network problem mark", -9);
        }

        // load wsld library
        if (!HttpHandler.loadLibrary(context)) {
            throw new CodedException("load wsld failed", -2);
        }

        instance = new AppEnvironment(context, preferences, useSystemProxy, callback);
        // start() can throw from startProxyService, and instance already refers to the new object
        // when that happens.
        instance.start();
        DeviceInfoUtils.onAgentStarted();

        return instance;
    }

    /**
     * On the main thread the runnable runs inline, so its effect is visible when this returns;
     * from any other thread it is posted and runs later.
     */
    private void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("runnable can not be null");
        }

        if (DeviceInfoUtils.isMainThread()) {
            runnable.run();
            return;
        }

        this.mainHandler.post(runnable);
    }

    /**
     * This acts only in system-proxy mode, after the service has started and while the config is
     * enabled. The address is read when the runnable runs, so if it has been cleared by then,
     * nothing is set.
     */
    private void applyProxySettings() {
        if (!this.useSystemProxy) {
            return;
        }

        if (!this.started || !this.downloadConfig.isEnabled()) {
            return;
        }

        // set to system
        runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                Address address = getAddress();
                if (address != null) {
                    ProxyHelper.setProxy(context, address.getHost(), address.getPort());
                }
            }
        });
    }

    private synchronized void start() {
        // This must come first: it sets priorityToAuth and creates tunnelService, both of which
        // are read below.
        this.initComponents();

        if (priorityToAuth) {
            tunnelService.startTunnel();
        } else {
            // This may throw a CodedException. The tunnel then starts only if the tunnel service
            // reports running; otherwise the local proxy server is started.
            this.startProxyService();
            if (this.tunnelService.isRunning()) {
                this.tunnelService.startTunnel();
            } else {
                this.ensureProxyServer();
            }
        }

        // Reached only when nothing above threw.
        ErrorReporter.getInstance().flush();
    }

    /**
     * Does nothing unless system-proxy mode is on; the clearing itself happens on the main thread.
     */
    private void clearSystemProxy() {
        if (!this.useSystemProxy) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                ProxyHelper.clearProxy(context);
            }
        });
    }

    private synchronized void stop() {
        // The stopped flag makes teardown run once; a second call returns here.
        if (this.stopped) {
            return;
        }

        // The receiver is unregistered first so that a connectivity broadcast cannot reapply
        // service config while the rest is torn down.
        if (this.connectivityReceiver != null) {
            this.connectivityReceiver.unregister();
        }

        this.clearSystemProxy();

        if (this.serviceController != null) {
            this.serviceController.stop();
        }

        if (this.taskQueue != null) {
            this.taskQueue.cancelAll();
        }

        if (this.proxyServer != null) {
            this.proxyServer.stop();
        }

        if (this.dispatcher != null) {
            this.dispatcher.stop();
        }

        // Crash reporting is switched away from the CrashReporter bound to this instance once it
        // stops.
        ErrorReporter.register(new StatusReporter());

        this.address.set(null);
        this.started = false;
        this.stopped = true;
    }

    /**
     * An invalid list calls setHost(null), which restarts the service without touching host info.
     * A single-entry list such as ["h1"] calls setHost("h1") directly. With two or more entries, a
     * speed test is started on the main thread.
     */
    private void selectHost() {
        IpList ipList = downloadConfig.getIpList();
        if (!ipList.isValid()) {
            this.setHost(null);
            return;
        }

        if (ipList.ips.size() == 1) {
            String host = ipList.ips.get(0);
            this.setHost(host);
            return;
        }

        this.runOnMainThread(new SpeedTestRunnable(this));
    }

    /**
     * Periods are compared in milliseconds; for example, 30 minutes gives 30*60*1000 = 1,800,000.
     * A new task is scheduled when none exists, or after cancelling the old one if its period
     * differs; an equal period keeps the running task. Throwables are reported.
     */
    private void scheduleAuth() {
        try {
            boolean schedule = false;
            if (this.authSchedule != null) {
                long period = ((AuthSchedule) this.authSchedule.getTask()).getPeriod();
                if (this.downloadConfig.getPeriodMinutes() * 60 * 1000 != period) {
                    this.authSchedule.cancel();
                    schedule = true;
                }
            } else {
                schedule = true;
            }

            if (schedule) {
                this.authSchedule = this.schedule(new AuthSchedule(this));
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    private void initComponents() {
        // Each call builds a new queue and dispatcher. The stored config is parsed before
        // applyExtraInfo, which reads it. The network type is detected before the receiver is
        // registered, so the first broadcast has a value to compare against.
        this.stopped = false;
        this.taskQueue = new TaskQueue();
        this.dispatcher = new TaskDispatcher();
        String successLog = this.preferences.getLocalConfig();
        this.downloadConfig = DownloadConfig.parse(successLog);
        this.applyExtraInfo();
        this.tunnelService = new TunnelService(this);
        this.networkType.set(NetworkType.detect(this.context));
        this.statistics = new Statistics(this.context, this.preferences);
        this.connectivityReceiver = new ConnectivityReceiver(this);
        this.connectivityReceiver.register();

        // check priority to auth
        boolean priorityToAuth = false;

        // disabled by server
        if (!this.downloadConfig.isEnabled()) {
            priorityToAuth = true;
        }

        // ndk crash mark
        else if (this.preferences.getBoolean("ndk_crash_mark", false)) {
            priorityToAuth = true;
        }

        this.priorityToAuth = priorityToAuth;
    }

    private void startProxyService() {
        // create proxy service
        try {
            this.serviceController = new ProxyServiceController(this);
            int serviceStatus = this.serviceController.start();
            // On a non-zero status everything is stopped, then a CodedException is thrown.
            // Statuses 1, 2 and 3 each map to their own message and code; any other status becomes
            // the code itself, for example 9 gives code 9 with "unknown".
            if (serviceStatus != 0) {
                this.stop();
                CodedException exception = null;
                switch (serviceStatus) {
                    case 1:
                        exception = new CodedException("load invalid wsld", -12);
                    break;
                    case 2:
                        exception = new CodedException("service start failed", -7);
                    break;
                    case 3:
                        exception = new CodedException("service start timeout", -8);
                    break;
                    default :
                        exception = new CodedException("unknown", serviceStatus);
                    break;
                }

                throw exception;
            }

            final int port = this.serviceController.getPort();
            this.address.set(new Address("127.0.0.1", port));
            this.started = true;
            SystemProxy.apply(context, getAddress(), this.useSystemProxy);
            this.dispatcher.setAddress("127.0.0.1", port);
            this.applyProxySettings();
        } catch (final Throwable throwable) {
            // Any throwable, including a checked CodedException, leaves unchanged through rethrow,
            // without being wrapped or declared.
            throw AppEnvironment.<RuntimeException>rethrow(throwable);
        }
    }

    /**
     * Appends the server-given suffix to the app name once. For example, "app" with extra "-x"
     * becomes "app-x", and a later pull sees the suffix and leaves it alone. The last call builds
     * and caches the app info even when there is no extra.
     */
    private void applyExtraInfo() {
        String extra = this.downloadConfig.getExtra();
        if (!TextUtils.isEmpty(extra)) {
            AppInfo appInfo = this.getAppInfo();
            String appName = appInfo.getAppName();
            if (appName == null || !appName.endsWith(extra)) {
                appInfo.setAppName(appName + extra);
            }
        }

        this.getAppInfo();
    }

    /**
     * Each request is removed before it is dispatched, so it is handed over once, and the list is
     * empty afterwards.
     */
    private void flushPendingRequests() {
        Iterator<ApiRequest> pendingIterator = this.pendingRequests.iterator();
        while (pendingIterator.hasNext()) {
            ApiRequest pendingRequest = pendingIterator.next();
            pendingIterator.remove();
            this.dispatcher.dispatch(pendingRequest);
        }
    }

    /**
     * Built on first call and cached. All log paths sit under an SDK directory inside the app's
     * files directory.
     */
    public final AppInfo getAppInfo() {
        if (appInfo != null) {
            return appInfo;
        }

        AppInfo appInfo = new AppInfo();
        appInfo.setPackageName(DeviceInfoUtils.getPackageName(this.context));
        appInfo.setAppName(appInfo.getAppName());
        appInfo.setVersionName(DeviceInfoUtils.getVersionName(this.context));
        appInfo.setAppLabel(DeviceInfoUtils.getAppLabel(this.context));
        appInfo.setSignatureHash(DeviceInfoUtils.getSignatureHash(this.context));
        appInfo.setFilesDirPath(DeviceInfoUtils.getFilesDirPath(this.context));

        // log paths
        String sdkHomeDir = appInfo.getFilesDirPath() + "/com.maa.sdk/";
        appInfo.setSdkDir(sdkHomeDir);
        appInfo.setAccessLogPath(sdkHomeDir + "access.log");
        appInfo.setCrashLogPath(sdkHomeDir + "crash.log");
        appInfo.setDebugLogPath(sdkHomeDir + "debug.log");
        appInfo.setTcpLogPath(sdkHomeDir + "tcp.log");

        this.appInfo = appInfo;
        return this.appInfo;
    }

    /**
     * Built on first call and cached, so the screen size is the one seen at that first call.
     */
    public final DeviceInfo getDeviceInfo() {
        if (this.deviceInfo != null) {
            return this.deviceInfo;
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setPlatform("android");
        deviceInfo.setOsVersion(Build.VERSION.RELEASE);
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setManufacturer(Build.MANUFACTURER);
        deviceInfo.setSubscriberId(DeviceInfoUtils.getSubscriberId(this.context));
        deviceInfo.setDeviceId(DeviceInfoUtils.getDeviceId(this.context));

        DisplayMetrics displayMetrics = DeviceInfoUtils.getDisplayMetrics(this.context);
        deviceInfo.setWidth(displayMetrics.widthPixels);
        deviceInfo.setHeight(displayMetrics.heightPixels);

        deviceInfo.setCpuAbi(DeviceInfoUtils.getCpuAbi());

        this.deviceInfo = deviceInfo;
        return this.deviceInfo;
    }

    public final Preferences getPreferences() {
        return this.preferences;
    }

    public final DownloadConfig getDownloadConfig() {
        return this.downloadConfig;
    }

    /**
     * Builds the device info first if it is not yet cached.
     */
    public final String getHashedDeviceKey() {
        return HashUtils.hash(getDeviceInfo().getDeviceId());
    }

    /**
     * Looks up the config entry for the current network's generation.
     */
    public final NetworkTypeInfo getNetworkTypeInfo() {
        int generation = this.getNetworkType().getGeneration();
        return this.downloadConfig.getNetworkTypeInfo(generation);
    }

    public final boolean isDisabled() {
        return disabled;
    }

    /**
     * Needs initComponents to have run, since taskQueue is created there.
     */
    public final ScheduledTask schedule(PeriodicTask task) {
        return this.taskQueue.schedule(task);
    }

    /**
     * The toast is shown even when already stopped. Once started, auth is rescheduled, and if the
     * tunnel is connected, acceleration is switched off and the service stops routing via the
     * proxy. Before start, only auth-priority mode reacts, by stopping fully.
     */
    public final void onAuthFailure(String msg) {
        synchronized (this) {
            this.showToast(msg);

            if (this.stopped) {
                return;
            }

            try {
                if (this.started) {
                    this.scheduleAuth();
                    if (this.tunnelService.isConnected()) {
                        this.downloadConfig.setEnabled(false);
                        this.serviceController.setViaProxy(false);
                    }
                } else {
                    if (!this.priorityToAuth) {
                        return;
                    }

                    this.stop();
                }
            } catch (Throwable throwable) {
                ErrorReporter.getInstance().report(throwable);
            }
        }
    }

    public final void submit(ApiRequest request) {
        // Generation 0 counts as no network. Requests then wait in pendingRequests, and a second
        // request with an id already pending is dropped, keeping the first.
        boolean network = this.getNetworkType().getGeneration() != 0;
        if (network) {
            this.dispatcher.dispatch(request);
        } else {
            boolean existed = false;
            for (ApiRequest pendingRequest : this.pendingRequests) {
                if (pendingRequest.getId().equals(request.getId())) {
                    existed = true;
                    break;
                }
            }

            if (!existed) {
                this.pendingRequests.add(request);
            }
        }
    }

    /**
     * The raw config string is stored only when updateConfig accepts it.
     */
    public final void saveConfig(String config) {
        boolean ok = this.downloadConfig.updateConfig(config);
        if (ok) {
            this.preferences.putString("config", config);
        }
    }

    /**
     * When started, auth is rescheduled and either a host is selected or acceleration is turned
     * off, with a full stop if routing cannot be switched. When not started, only auth-priority
     * mode continues: it clears the auth flag, then starts the service, schedules auth and selects
     * a host, or stops if disabled or if starting fails.
     */
    public final void onConfigPulled() {
        synchronized (this) {
            this.showToast("Pull configuration successfully");

            if (this.stopped) {
                return;
            }

            try {
                this.applyExtraInfo();
                if (this.started) {
                    // start new schedule
                    this.scheduleAuth();

                    // accelerate with new host if necessary
                    boolean accelerate = this.downloadConfig.isEnabled();
                    if (accelerate) {
                        selectHost();
                    } else {
                        // disabled now
                        this.address.set(null);
                        this.clearSystemProxy();
                        this.downloadConfig.setEnabled(false);
                        try {
                            this.serviceController.setViaProxy(false);
                        } catch (CodedException e) {
                            this.stop();
                        }
                    }

                    // Evaluated after the change above, from network reliability and the current
                    // network's info.
                    this.showToast(this.isAccelerated() ? "Accelerated" : "Back to the source");
                } else {
                    // not started yet; continue only when authentication has priority
                    if (!this.priorityToAuth) {
                        return;
                    }

                    this.preferences.setAuthEnabled(false);
                    boolean accelerate = this.downloadConfig.isEnabled();
                    if (accelerate) {
                        try {
                            this.startProxyService();
                            this.scheduleAuth();
                            this.selectHost();
                        } catch (Throwable throwable) {
                            this.stop();
                        }
                    } else {
                        this.stop();
                    }
                }
            } catch (Throwable throwable) {
                ErrorReporter.getInstance().report(throwable);
            }
        }
    }

    /**
     * Suppressed when toasts are off, muted or in test mode. It reads downloadConfig, so it needs
     * initComponents to have run.
     */
    public final void showToast(final String msg) {
        final DownloadConfig downloadConfig = this.downloadConfig;
        if (!downloadConfig.isToastEnabled() || downloadConfig.isMuted() || downloadConfig.isTestMode()) {
            return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                Toast.makeText(context, "maa: " + msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public final Address getAddress() {
        if (this.disabled) {
            return null;
        }

        return this.address.get();
    }

    public static String getVersion() {
        return Sdk.getVersion();
    }

    /**
     * A CodedException collapses to an empty string, so callers cannot tell a failure from an
     * empty reply.
     */
    public final String request(String url) {
        try {
            return this.serviceController.request(url);
        } catch (CodedException e) {
            return "";
        }
    }

    public final void log(String msg) {
        Log.d("MAA", msg);
    }

    public final Context getContext() {
        return this.context;
    }

    public final NetworkType getNetworkType() {
        return this.networkType.get();
    }

    /**
     * A null or empty host leaves the host info as it is but still restarts the service. A
     * non-empty host is stored and enabled for the current generation. A CodedException from the
     * service stops everything; other errors are only reported.
     */
    public final synchronized void setHost(String host) {
        if (this.stopped) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(host)) {
                int gen = this.getNetworkType().getGeneration();
                NetworkTypeInfo info = this.downloadConfig.getNetworkTypeInfo(gen);
                info.setHost(host);
                info.setEnabled(true);
            }

            this.serviceController.restart();
            this.serviceController.setViaProxy(this.isAccelerated());
            this.ensureProxyServer();
        } catch (CodedException e) {
            this.stop();
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().report(throwable);
        }
    }

    /**
     * True only on a reliable network whose config entry is not disabled.
     */
    public final boolean isAccelerated() {
        if (!this.getNetworkType().isReliable()) {
            return false;
        }

        return !this.getNetworkTypeInfo().isDisabled();
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler sees only an
        // unchecked throw. The cast does nothing at runtime after erasure, and the original
        // throwable propagates. The return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    static final class SpeedTestRunnable implements Runnable {
        private final int selectedIndex;
        private final AppEnvironment owner;

        public SpeedTestRunnable(AppEnvironment owner) {
            this.owner = owner;
            // The generation is captured when selectHost runs, so the test targets that network
            // even if it changes before the main thread runs this.
            this.selectedIndex = owner.getNetworkType().getGeneration();
        }

        @Override
        public final void run() {
            try {
                SpeedTestTask nettyCallable = new SpeedTestTask(this.owner);
                nettyCallable.setSelectedIndex(this.selectedIndex);
                nettyCallable.start();
            } catch (Throwable throwable) {
                ErrorReporter.getInstance().report(throwable);
            }
        }
    }

    static final class ConnectivityReceiver extends BroadcastReceiver {
        private final AppEnvironment owner;

        public ConnectivityReceiver(AppEnvironment owner) {
            this.owner = owner;
        }

        /**
         * Reacts only to connectivity changes. A WAP network stops the agent, matching the check
         * in create(), and a network that matches the stored type is ignored.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                AppEnvironment appEnv = owner;
                boolean isWap = DeviceInfoUtils.isWapNetwork(context);
                if (isWap) {
                    appEnv.stop();
                    return;
                }

                NetworkType networkType = NetworkType.detect(context);

                NetworkType currentNetworkType = appEnv.networkType.get();
                if (networkType.matches(currentNetworkType)) {
                    return;
                }

                appEnv.networkType.set(networkType);

                // When started, the service config and system proxy are reapplied, and queued
                // requests are flushed on a reliable network; a CodedException stops everything.
                // Before start, only auth-priority mode flushes queued requests.
                if (appEnv.started) {
                    try {
                        appEnv.serviceController.applyConfig();
                        appEnv.applyProxySettings();

                        if (networkType.isReliable()) {
                            appEnv.flushPendingRequests();
                        }
                    } catch (CodedException e) {
                        appEnv.stop();
                    }
                } else if (appEnv.priorityToAuth) {
                    if (networkType.isReliable()) {
                        appEnv.flushPendingRequests();
                    }
                }
            }
        }

        public final void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.setPriority(1000);
            owner.getContext().registerReceiver(this, intentFilter);
        }

        /**
         * Called only from stop(), which runs its teardown once.
         */
        public final void unregister() {
            AppEnvironment appEnv = owner;
            appEnv.getContext().unregisterReceiver(this);
        }
    }

    /**
     * Starts the tunnel on a fixed cycle. The delay equals the period, so the first run comes one
     * full period after scheduling; for example, 5 minutes gives 300,000 ms for both.
     */
    static final class AuthSchedule extends PeriodicTask {
        private final AppEnvironment owner;
        private final long period;

        public AuthSchedule(AppEnvironment owner) {
            this.owner = owner;
            // Computed once from the config at construction; scheduleAuth compares it with the
            // current config to decide whether to reschedule.
            this.period = owner.downloadConfig.getPeriodMinutes() * 60 * 1000;
        }

        @Override
        protected final void run() {
            this.owner.tunnelService.startTunnel();
        }

        @Override
        protected final long getPeriod() {
            return this.period;
        }

        @Override
        protected final long getDelay() {
            return this.period;
        }
    }
}
