/*
 * Static helpers that report facts about the app and the device: package metadata, telephony
 * identifiers, network state, display metrics, CPU architecture, DNS servers and the hosts file.
 * Each call stands alone and keeps no state between calls, so methods may be called in any order.
 * System services come from getTelephonyManager and getConnectivityManager, which getDeviceId,
 * getSubscriberId and isWapNetwork reuse. Many lookups catch their own failures and return a
 * fallback such as null, "unknown", an empty list or false instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @see 检测工具类
 *
 */
public final class DeviceInfoUtils {
	 
	/**
	 * Value getSignatureHash returns when no signature can be read.
	 */
	private static final String EMPTY = "";
 
    /**
     * @see 获取程序版本号
     * @param context
     * @return
     */
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Flag 0 requests only basic package info; versionName can still be null if the
			// manifest declares none.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi != null ? pi.versionName :null;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup returns null instead of throwing.
			return null;
		}
	}
 
    /**
     * @see 修复360劫持URL#streamHandlers的问题，恢复原有的streamHandlers
     */
	public static void fixUrlStreamHandler() {
		try {
			// Reflection reaches the private static streamHandlers field of java.net.URL; on a
			// runtime without that field, NoSuchFieldException ends the method silently.
			Class urlClass = Class.forName("java.net.URL");
			Field streamHandlers = urlClass
					.getDeclaredField("streamHandlers");

			streamHandlers.setAccessible(true);
			// Passing null reads the static value.
			Object handlers = streamHandlers.get(null);
			if (handlers != null) {
				Class clazz = handlers.getClass();
				String clsName = clazz.getName();
				// Acts only when the installed handler table's class name contains the marker;
				// otherwise the current table is left untouched.
				if (!clsName.contains("qihoo360"))
					return;
				Log.d("MAA", "found URL is hijacked by 360");

                //360将其劫持后，是将原有的streamHandlers保存在了别处
				Field[] fields = clazz.getDeclaredFields();
				// The first declared field whose type name equals streamHandlers' type is taken as
				// the saved table and written back into URL; any later matching fields are
				// ignored.
				for (Field f : fields) {
					Class fClass = f.getType();
					if (fClass.getName().equals(streamHandlers.getType().getName())) {
						Log.d("MAA", "found original streamHandlers");
						f.setAccessible(true);
						// f.get(handlers) reads the instance field from the replacing object, and
						// set(null, ...) writes the static field.
						streamHandlers.set(null, f.get(handlers));
						return;
					}
				}
			}
		} catch (NoSuchFieldException e) {
 
		} catch (IllegalAccessException e) {
 
		} catch (IllegalArgumentException e) {
 
		} catch (ClassNotFoundException e) {
 
		}
 
	}
 
    /**
     * @see 获取应用的包名
     * @param context
     * @return
     */
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
 
    /**
     * @see 获取设备的IMEI，为空时返回unknown
     * @param context
     * @return
     */
	public static String getDeviceId(Context context){
		TelephonyManager tm = getTelephonyManager(context);
		// Both null and empty results are turned into "unknown", so callers never get null from
		// this method.
		String deviceId = tm.getDeviceId();//IMEI
		if(TextUtils.isEmpty(deviceId)){
			deviceId="unknown";
		}
		return deviceId;
	}
 
    /**
     * @see 是否使用了wap方式上网
     * @param context
     * @return
     */
	public static boolean isWapNetwork(Context context) {
		try {
			ConnectivityManager cm = getConnectivityManager(context);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				// Only the active network's extra info decides: it must equal "3gwap" ignoring
				// case; a null extra or no active network gives false.
				String extra = ni.getExtraInfo();
				String method = "The wap is: " + extra;
				return extra != null && extra.equalsIgnoreCase("3gwap");
			}
			return false;
		} catch (Throwable t) {
			// Any failure, including a null ConnectivityManager, is reported as true.
			return true;
		}
	}
 
    /**
     * @see 获取支持的CPU架构列表，总是包含arm，assets中存在x86文件时加入x86
     * @param context
     * @return
     */
	public static List<String> listCpuAbis(Context context) {
		List<String> abis = new ArrayList<String>();
		abis.add("arm");
		// x86检测
		try {
			// The presence of this asset alone marks x86 support; a missing asset throws
			// IOException and leaves just "arm".
			InputStream in = context.getAssets().open("x86/wspx.tmp");
			abis.add("x86");
			in.close();
		} catch (IOException e) {
 
		}
		return abis;
	}
 
    /**
     * @see 获取TelephonyManager
     * @param context
     * @return
     */
	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
 
    /**
     * @see 获取时间戳
     * @return
     */
	public static String getTimeStamp() {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared across
		// threads; the result has minute precision in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
		return sdf.format(new Date());
	}

	@SuppressWarnings("null")
	public static String resolveHostAddress(String host) {
		try {
			// getByName may block on a DNS query; unknown hosts and any other error, thrown on the
			// main thread included, end in null.
			InetAddress address = InetAddress.getByName(host);
			String hostAddress = null;
			hostAddress = address.getHostAddress();
			return hostAddress;
		} catch (UnknownHostException e) {
 
		} catch (Throwable t) {
		}
		return null;
	}
 
	public static void onAgentStarted() {
		Log.i("MAA", "agent started");
	}

	public static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
 
	public static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics fills the supplied object in place.
		display.getMetrics(metrics);
		return metrics;
	}
 
	public static boolean checkHostsFile() {
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader("/system/etc/hosts");
			br = new BufferedReader(fr, 1024);
			String line;
			while ((line = br.readLine()) != null) {
				// Lines starting with '#', a space or a tab are skipped, so indented entries never
				// count as a match.
				if (line.startsWith("#") || line.startsWith(" ") || line.startsWith("\t")) {
					continue;
				} else if (line.contains("localhost") && line.contains("127.0.0.1")) {
					return true;
				}
			}
		} catch (IOException e) {
			String errMsg = e.getMessage();
			// Permission denial is recognised only from the exception message text and counts as a
			// match.
			if (errMsg != null && errMsg.contains("EACCES")) {
				Log.i("MAA", errMsg);
				return true;
			}
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ioe) {
				}
			}
		}
		return false;
	}
 
	public static boolean isMainThread() {
        // Compares thread identity with the main Looper's thread, so it works from threads that
        // have no Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
 
	public static String getSubscriberId(Context context) {
		String subscriberId = getTelephonyManager(context).getSubscriberId();
		// Null or empty becomes "Unknown", capitalised unlike getDeviceId's fallback.
		return TextUtils.isEmpty(subscriberId) ? "Unknown" : subscriberId;
	}
 
	public static String getAppLabel(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		ApplicationInfo ai;
		// Starts as the package name, so a failed lookup still yields a usable label.
		String label = packageName;
		try {
			ai = pm.getApplicationInfo(packageName, 0);
			label = ai != null ? pm.getApplicationLabel(ai).toString(): packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.toString();
		} catch (SecurityException e){
			e.toString();
		}
		return label;
	}
 
	public static String getSignatureHash(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo;
		String encodedSignature = EMPTY;
		try {
			// GET_SIGNATURES fills packageInfo.signatures.
			packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (packageInfo != null) {
				Signature[] signatures = packageInfo.signatures;
				if (signatures.length > 0) {
					// Only the first signature is passed to ByteEncoder; an empty array leaves
					// EMPTY.
					encodedSignature = ByteEncoder.encode(signatures[0].toByteArray());
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			encodedSignature = EMPTY;
			e.toString();
		}
		return encodedSignature;
	}
 
	public static List<String> getDnsServers() {
		List<String> servers = new ArrayList<String>();
		// runCommand drops blank lines, so an unset property adds nothing; dns1 results come
		// before dns2.
		List<String> dns1 = runCommand("getprop net.dns1");
		List<String> dns2 = runCommand("getprop net.dns2");
		servers.addAll(dns1);
		servers.addAll(dns2);
		return servers;
	}
 
	private static List<String> runCommand(String command) {
		List<String> results = new ArrayList<String>();	
		Process process = null;
		InputStream inStream = null;
		BufferedReader reader = null;
		try {
			// exec splits the command on whitespace and runs it without a shell.
			process = Runtime.getRuntime().exec(command);
			inStream = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(inStream));

            String line;
			// Output is read to the end before waitFor, so the child cannot stall on a full pipe.
			while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    results.add(line);
                }
                
			}

            process.waitFor();
		} catch (Throwable t) {
            // Errors go to ErrorReporter, and the lines gathered so far are still returned.
            ErrorReporter.getInstance().report(t);
		} finally {
			if (process != null) {
                process.destroy();
            }

			try {
                // Closing the reader also closes the wrapped stream, so the stream is closed
                // directly only when the reader was never built.
                if (reader != null) {
                    reader.close();
                } else if (inStream != null) {
                    inStream.close();
                }
			} catch (IOException ioe) {				
			}
		}
		return results;
	}
 
	public static String getCpuAbi() {
		String cpuAbi = Build.CPU_ABI;
		// Any ABI containing arm, such as armeabi-v7a, collapses to "arm"; others such as x86 pass
		// through unchanged.
		if (cpuAbi.contains("arm") || cpuAbi.contains("ARM")) {
			cpuAbi = "arm";
		}
		return cpuAbi;
	}
 
	public static String getFilesDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
	
}
