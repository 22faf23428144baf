/*
 * Turns the app's download configuration, a chosen network type and device details into a
 * Settings2 object and serializes it to bytes. buildRequest drives the process: applyBaseSettings
 * fills in addresses, sizes and the header lines from buildHeaders, then compression, keep-alive
 * and cipher are chosen per network category. buildRules then produces an ordered list of rules
 * whose fields are added to the settings one rule at a time. The result of the image-decoding
 * probe is cached in preferences reached through the shared AppEnvironment, and any failure is
 * reported and yields null.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.CRC32;

public final class ProxyRequestBuilder {

  /**
   * Source of preferences, context, app, device and config data. Each method reads these from it
   * when called rather than storing them in this class.
   */
  private final AppEnvironment environment;

  public ProxyRequestBuilder(AppEnvironment environment) {
    this.environment = environment;
  }

  /**
   * Holds one rule. buildRequest copies its six fields into six separate lists in Settings2, so
   * every rule adds exactly one value to each list.
   */
  static final class ProxyRule {
    public String source;
    public String pattern;
    public String tag;
    public int priority;
    public Feature mode;
    public ProxyMode ruleType;

    private ProxyRule() {
    }
  }

  /**
   * Maps a network rule type to a mode and picks the UDP variant when the connection is secure.
   * For example, 2 gives WSP_UDP_3 when secure and WSP_TCP_3 otherwise, and any value outside 0 to
   * 3 gives BYPASS.
   */
  private static ProxyMode toRuleType(int networkRuleType, boolean isSecureConnect) {
    switch (networkRuleType) {
      case 0:
        return ProxyMode.HTTP;
      case 1:
        return isSecureConnect ? ProxyMode.WSP_UDP_1 : ProxyMode.WSP_TCP_1;
      case 2:
        return isSecureConnect ? ProxyMode.WSP_UDP_3 : ProxyMode.WSP_TCP_3;
      case 3:
        return isSecureConnect ? ProxyMode.WSP_UDP_5 : ProxyMode.WSP_TCP_5;
      default:
        return ProxyMode.BYPASS;
    }
  }

  /**
   * Rules come out in a fixed order: a vendor bypass, the first-host bypass, every group entry in
   * config order, the second-host bypass, the third host with type 1, and last a catch-all. Empty
   * hosts are skipped, so the list always holds at least the vendor rule and the fallback rule.
   */
  private static List<ProxyRule> buildRules(DownloadConfig mDownloadConfig, NetworkTypeInfo networkTypeInfo) {
    List<ProxyRule> rules = new ArrayList<ProxyRule>();
    boolean isSecureConnect = networkTypeInfo.isSecure();

    ProxyRule proxyRule = new ProxyRule();
    proxyRule.source = "maa";
    proxyRule.pattern = "accelvendor\\.example";
    proxyRule.tag = "";
    proxyRule.priority = 0;
    proxyRule.mode = Feature.FEATURE_NONE;
    proxyRule.ruleType = ProxyMode.BYPASS;

    rules.add(proxyRule);

    String firstHost = mDownloadConfig.getFirstHost();
    if (!TextUtils.isEmpty(firstHost)) {
      proxyRule = new ProxyRule();
      proxyRule.source = "";
      proxyRule.pattern = firstHost;
      proxyRule.tag = "";
      proxyRule.priority = 0;
      proxyRule.mode = Feature.FEATURE_NONE;
      proxyRule.ruleType = ProxyMode.BYPASS;

      rules.add(proxyRule);
    }

    for (RuleGroup ruleGroup : mDownloadConfig.getRuleGroups()) {
      for (RuleGroup.RuleEntry ruleEntry : ruleGroup.getEntries()) {
        proxyRule = new ProxyRule();
        proxyRule.source = ruleGroup.getSource();
        proxyRule.pattern = ruleEntry.getPattern();
        proxyRule.tag = ruleGroup.getTag();
        proxyRule.priority = ruleEntry.getPriority();
        proxyRule.mode = toRuleMode(ruleGroup.getMode());
        // Entry types are shifted by one from toRuleType and encode TCP or UDP directly: 1 is
        // HTTP, 2 to 4 are TCP levels 1, 3 and 5, 5 to 7 are UDP levels 1, 3 and 5, and 0 or
        // anything else is BYPASS.
        switch (ruleEntry.getRuleType()) {
          case 1:
            proxyRule.ruleType = ProxyMode.HTTP;
            break;
          case 2:
            proxyRule.ruleType = ProxyMode.WSP_TCP_1;
            break;
          case 3:
            proxyRule.ruleType = ProxyMode.WSP_TCP_3;
            break;
          case 4:
            proxyRule.ruleType = ProxyMode.WSP_TCP_5;
            break;
          case 5:
            proxyRule.ruleType = ProxyMode.WSP_UDP_1;
            break;
          case 6:
            proxyRule.ruleType = ProxyMode.WSP_UDP_3;
            break;
          case 7:
            proxyRule.ruleType = ProxyMode.WSP_UDP_5;
            break;
          default:
            proxyRule.ruleType = ProxyMode.BYPASS;
            break;
        }

        rules.add(proxyRule);
      }
    }

    String hostSecond = mDownloadConfig.getSecondHost();
    if (!TextUtils.isEmpty(hostSecond)) {
      proxyRule = new ProxyRule();
      proxyRule.source = "maa";
      proxyRule.pattern = hostSecond;
      proxyRule.tag = "";
      proxyRule.priority = 0;
      proxyRule.mode = Feature.FEATURE_NONE;
      proxyRule.ruleType = ProxyMode.BYPASS;

      rules.add(proxyRule);
    }

    String hostThird = mDownloadConfig.getThirdHost();
    if (!TextUtils.isEmpty(hostThird)) {
      proxyRule = new ProxyRule();
      proxyRule.source = "maa";
      proxyRule.pattern = hostThird;
      proxyRule.tag = networkTypeInfo.getTag();
      proxyRule.priority = networkTypeInfo.getPriority();
      proxyRule.mode = toRuleMode(mDownloadConfig.getMode());
      // Uses the fixed type 1, so the third host always gets the level-1 mode: UDP when secure,
      // TCP otherwise.
      proxyRule.ruleType = toRuleType(1, isSecureConnect);

      rules.add(proxyRule);
    }

    String pattern = mDownloadConfig.getFallbackPattern();
    // With no fallback pattern configured, ".*" is used so the last rule matches any host.
    if (TextUtils.isEmpty(pattern)) {
      pattern = ".*";
    }

    proxyRule = new ProxyRule();
    proxyRule.source = "maa";
    proxyRule.pattern = pattern;
    proxyRule.tag = networkTypeInfo.getTag();
    proxyRule.priority = networkTypeInfo.getPriority();
    proxyRule.mode = toRuleMode(mDownloadConfig.getMode());
    proxyRule.ruleType = toRuleType(networkTypeInfo.getRuleType(), isSecureConnect);

    rules.add(proxyRule);

    return rules;
  }

  /**
   * Values outside 0 to 3 also fall back to FEATURE_NONE.
   */
  private static Feature toRuleMode(int mode) {
    switch (mode) {
      case 0:
        return Feature.FEATURE_NONE;
      case 1:
        return Feature.FEATURE_1;
      case 2:
        return Feature.FEATURE_2;
      case 3:
        return Feature.FEATURE_3;
    }
    return Feature.FEATURE_NONE;
  }

  // Probes the bundled test images once and caches the result in the preferences.
  private Cipher detectWebpSupport(boolean isNoAlphaChannel) throws IOException {
    // When the caller reports no alpha channel, the probe is skipped and UNKNOWN is returned
    // without touching preferences.
    Cipher cipher = Cipher.UNKNOWN;
    if (isNoAlphaChannel) {
      return cipher;
    }

    Preferences preferences = environment.getPreferences();
    Context context = environment.getContext();

    // -1 means no result has been stored yet. Any other value is used as an index into
    // Cipher.values(), so it depends on the enum's declaration order.
    int storedValue = preferences.getInt("wsg_support", -1);
    if (storedValue == -1) {
      // Below API 14 UNKNOWN is stored without any decoding, so the assets are never opened on
      // those versions.
      if (Build.VERSION.SDK_INT < 14) {
        cipher = Cipher.UNKNOWN;
        preferences.saveCipher(cipher.getValue());
        return cipher;
      }
      // The alpha image is tried first, and only if it fails to decode is the no-alpha image
      // tried, giving ALPHA, NO_ALPHA or UNKNOWN. An asset that cannot be opened throws
      // IOException, and nothing is stored.
      if (BitmapFactory.decodeStream(context.getAssets().open("has_alpha.wsg")) == null) {
        if (BitmapFactory.decodeStream(context.getAssets().open("no_alpha.wsg")) == null) {
          cipher = Cipher.UNKNOWN;
        } else {
          cipher = Cipher.NO_ALPHA;
        }
      } else {
        cipher = Cipher.ALPHA;
      }
      preferences.saveCipher(cipher.getValue());
    } else {
      cipher = Cipher.values()[storedValue];
    }
    return cipher;
  }
  public final AppEnvironment getEnvironment() { return environment; }

  /**
   * Fills the settings shared by every network type. buildRequest later sets host, proxy host,
   * username and compression again from the network type info.
   */
  private void applyBaseSettings(Settings2 settings2, DownloadConfig mDownloadConfig) {
    AppEnvironment appEnvironment = getEnvironment();
    AppInfo appInfo = appEnvironment.getAppInfo();
    DeviceInfo deviceInfo = appEnvironment.getDeviceInfo();

    String appId = appInfo.getPackageName();

    settings2.setProtocol(Protocol.DEFAULT);
    settings2.setLocalAddress(appId);
    settings2.setUsername(deviceInfo.getDeviceId());
    settings2.setHost("127.0.0.1");
    settings2.setPort(8123);
    settings2.setLogFile(appInfo.getDebugLogPath());
    settings2.setRemoteAddress(mDownloadConfig.getRemoteAddress());
    settings2.setUsername(mDownloadConfig.getUsername());

    String proxyHost = mDownloadConfig.getProxyHost();
    // A null proxy host leaves the setting untouched, while an empty string is still passed on.
    if(proxyHost != null) {
      settings2.setProxyHost(proxyHost);
    }

    // Sets the remote address to the CRC32 of the package name's default-charset bytes, written as
    // lowercase hex without leading zeros; a checksum of 255 becomes "ff".
    byte[] buffer = appId.getBytes();
    CRC32 checksum = new CRC32();
    checksum.update(buffer);
    settings2.setRemoteAddress(Long.toHexString(checksum.getValue()));

    settings2.setEnableDns(mDownloadConfig.isDnsEnabled());
    settings2.setMaxPacketSize(mDownloadConfig.getMaxPacketSize());
    settings2.setReadBufferSize(mDownloadConfig.getReadBufferSize());

    {
      // 100 applies when no resize rate is configured. Otherwise the table is looked up with the
      // larger screen side, e.g. 1920 for a 1080x1920 screen.
      int maxConnections = 100;
      String resizeRate = mDownloadConfig.getResizeRate();
      if (!TextUtils.isEmpty(resizeRate)) {
        deviceInfo = appEnvironment.getDeviceInfo();
        int maxResolution = Math.max(deviceInfo.getWidth(), deviceInfo.getHeight());
        ResizeRateTable resizeRateTable = new ResizeRateTable(resizeRate);
        maxConnections = resizeRateTable.rateForResolution(maxResolution);
      }
      settings2.setMaxConnections(maxConnections);
    }

    // Each header line is added as an alias, in the order buildHeaders produces them.
    String[] headers = buildHeaders();
    int index = 0;
    int length = headers.length;
    while (index < length) {
      String header = headers[index];
      settings2.addAlias(header);
      ++index;
    }

    // The transport mode and auth token are set only when auth is enabled in preferences.
    if (appEnvironment.getPreferences().isAuthEnabled()) {
      settings2.setTransportMode(ProxyFlag.NONE);
      settings2.setAuthToken(appInfo.getAuthToken());
    }

    // These fixed values come after the config-driven ones, so the read buffer size and packet
    // size set here are the ones that remain.
    settings2.setIgnoreCertErrors(false);
    settings2.setReadBufferSize(1024 * 256);
    settings2.setMaxPacketSize(2048);
    settings2.setRetryLimit(4);
    settings2.setBackoffSeconds(3);
    settings2.setPoolSize(100);
    settings2.setUserAgent("203.0.113.10");
    settings2.setFragmentSize(25615 * 2);
    settings2.setDnsServer("203.0.113.20");
    settings2.setMtu(1162 * 2);
    settings2.setBaseListenPort(43210);
    settings2.setIdleTimeout(20);
    settings2.setKeepAliveInterval(15);
    settings2.setSecretKey(Environment.getExternalStorageDirectory().getPath() + "/p2sp_cache/");
    settings2.setCountryCode(".*203\\.0\\.113\\.30.*.mp3");
    settings2.setPingTarget(".*203\\.0\\.113\\.30.*=(.*.mp3)");


  }

  /**
   * Builds three header lines: network generation and type, app version and config version code,
   * and the device id in Base64. The first two use "name: value", while the last has no space
   * after the colon.
   */
  public final String[] buildHeaders() {
    AppEnvironment appEnvironment = getEnvironment();
    DownloadConfig mDownloadConfig = appEnvironment.getDownloadConfig();
    NetworkType networkType = appEnvironment.getNetworkType();
    DeviceInfo deviceInfo = appEnvironment.getDeviceInfo();

    List<String> headers = new ArrayList<String>();

    String headerName = "MATO-NET";
    String headerValue = MessageFormat.format("{0},{1}",
        networkType.getGenerationName(),
        networkType.getType());
    headers.add(MessageFormat.format("{0}: {1}",
        headerName,
        headerValue));

    headerName = "MATO-VERSION";
    headerValue = MessageFormat.format("{0},{1}",
        AppEnvironment.getVersion(),
        mDownloadConfig.getVersionCode());
    headers.add(MessageFormat.format("{0}: {1}",
        headerName,
        headerValue));

    headerName = "x-maa-display-id";
    String deviceId = deviceInfo.getDeviceId();
    byte[] deviceIdBytes = deviceId.getBytes();
    String base64DeviceId = Base64Util.encode(deviceIdBytes);
    headers.add(MessageFormat.format("{0}:{1}",
        headerName,
        base64DeviceId));

    return headers.toArray(new String[headers.size()]);
  }

  /**
   * Returns null when the config has no info for this network type or when anything throws;
   * otherwise returns the serialized settings.
   */
  public final byte[] buildRequest(int networkType) {
    AppEnvironment appEnvironment = null;

    try {
      appEnvironment = getEnvironment();
      DownloadConfig mDownloadConfig = appEnvironment.getDownloadConfig();
      NetworkTypeInfo networkTypeInfo = mDownloadConfig.getNetworkTypeInfo(networkType);

      if (networkTypeInfo == null) {
        return null;
      }

      Settings2 settings2 = new Settings2();
      applyBaseSettings(settings2, mDownloadConfig);

      Compression compression2;
      // Category 3 forces no compression. For other categories, levels 1 to 3 map directly, 4 and
      // 5 both give LEVEL_4, and anything else gives LEVEL_1.
      if (networkTypeInfo.getCategory() == 3) {
        compression2 = Compression.NONE;
      } else {
        switch (networkTypeInfo.getCompressionLevel()) {
          case 1:
            compression2 = Compression.LEVEL_1;
            break;
          case 2:
            compression2 = Compression.LEVEL_2;
            break;
          case 3:
            compression2 = Compression.LEVEL_3;
            break;
          case 4:
          case 5:
            compression2 = Compression.LEVEL_4;
            break;
          default:
            compression2 = Compression.LEVEL_1;
            break;
        }
      }

      settings2.setCompression(compression2);
      settings2.setHost(networkTypeInfo.getHost());
      settings2.setProxyHost(networkTypeInfo.getProxyHost());
      settings2.setUsername(networkTypeInfo.getUsername());

      // In category 0, keep-alive and the cipher are set only if the probe found alpha support or
      // the cipher type is 2. Otherwise keep-alive is turned off and compression is reset to NONE.
      // If the probe throws, none of these are set.
      if (networkTypeInfo.getCategory() == 0) {
        try {
          Cipher cipher = detectWebpSupport(networkTypeInfo.getWebpMode());

          if (cipher == Cipher.ALPHA) {
            settings2.setKeepAlive(true);
            settings2.setCipher(cipher);
          } else if (networkTypeInfo.getCipherType() == 2) {
            settings2.setKeepAlive(true);
            settings2.setCipher(cipher);
          } else {
            settings2.setKeepAlive(false);
            settings2.setCompression(Compression.NONE);
          }
        }
        catch (IOException ioException2) {
        }
      } else if (networkTypeInfo.getCategory() == 1) {
        // Category 1 always enables keep-alive with whatever cipher the probe returns. An
        // exception leaves both unset.
        try {
          Cipher cipher = detectWebpSupport(networkTypeInfo.getWebpMode());
          settings2.setKeepAlive(true);
          settings2.setCipher(cipher);
        }
        catch (Exception ioException) {
        }
      } else {
        // Any other category, 3 included, turns keep-alive off.
        settings2.setKeepAlive(false);
      }

      ProxyRule rule;
      List<ProxyRule> rules = buildRules(mDownloadConfig, networkTypeInfo);
      Iterator<ProxyRule> iter = rules.iterator();
      // Each rule appends one value to each of the six Settings2 lists, so index i in every list
      // belongs to rule i.
      while(iter.hasNext()) {
        rule = iter.next();
        settings2.addBypass(rule.source);
        settings2.addFeature(rule.mode);
        settings2.addIp(rule.tag);
        settings2.addPort(rule.priority);
        settings2.addRule(rule.ruleType);
        settings2.addHost(rule.pattern);
      }

      return settings2.build().toByteArray();
    } catch (Throwable throwable) {
      ErrorReporter errorReporter = ErrorReporter.getInstance();
      errorReporter.report(throwable);
    }
    return null;
  }

  /**
   * Parses "resolution,rate" pairs separated by semicolons and looks up a rate for a screen size.
   */
  public static final class ResizeRateTable {

    private final List<ResizeThreshold> thresholds = new ArrayList<ResizeThreshold>();

    public ResizeRateTable(String rateTable) {
      ResizeThreshold resizeThreshold;
      String[] entries = rateTable.split(";");
      for (int i = 0; i < entries.length; ++i) {
        String entry = entries[i];
        // Each entry needs two integer parts. "720" alone throws ArrayIndexOutOfBoundsException
        // and "720,x" throws NumberFormatException, and both propagate to buildRequest's catch.
        String[] parts = entry.split(",");
        resizeThreshold = new ResizeThreshold();
        resizeThreshold.resolution = Integer.valueOf(parts[0]);
        resizeThreshold.rate = Integer.valueOf(parts[1]);
        thresholds.add(resizeThreshold);
      }
      // Sorting by descending resolution makes the lookup return the largest threshold that does
      // not exceed the given resolution.
      Collections.sort(thresholds);
    }

    /**
     * For example, "480,80;720,90" sorts to 720 then 480. A resolution of 1080 gives 90, 600 gives
     * 80, and 400 matches nothing and gives 100.
     */
    public final int rateForResolution(int resolution) {
      for (ResizeThreshold threshold : thresholds) {
        if (resolution >= threshold.resolution) {
          return threshold.rate;
        }
      }
      return 100;
    }

    static final class ResizeThreshold implements Comparable {
      public int resolution;
      public int rate;

      private ResizeThreshold() {
      }

      // Orders thresholds by descending resolution.
      @Override
      public final int compareTo(Object other) {
        // Equal resolutions compare as 0, and Collections.sort is stable, so duplicates keep their
        // input order and the first one listed wins the lookup.
        ResizeThreshold threshold = (ResizeThreshold) other;
        if (resolution > threshold.resolution) {
          return -1;
        }
        if (resolution < threshold.resolution) {
          return 1;
        }
        return 0;
      }
    }
  }

}
