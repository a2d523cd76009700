/*
 * Gathers hardware, telephony, network and app details from the device and returns them as named
 * string pairs. getInfo calls each getter in a fixed order, passing the activity held by the
 * instance. The getters read system services, Build fields, /proc and /sys files, or run the ping
 * command. Values that cannot be read come back as null or a fallback text. A thrown exception
 * stops getInfo and leaves the list with only the pairs added so far.
 */
package com.zalriro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class CollectionInfo {

	/**
	 * Activity that supplies system services, package data and the window for every getter in
	 * getInfo that needs a context.
	 */
	private Activity activity;

	public CollectionInfo(Activity activtiy) {
		this.activity = activtiy;
	}

	/**
	 * Builds the pairs in a fixed key order. An exception from any getter, such as
	 * getUIVersionName or networkPing, ends the sequence, so the list returned holds only the
	 * pairs added before it. The two ping entries come last, and each waits for a four-packet ping
	 * to finish.
	 */
	public List<NameValuePair> getInfo() {
		List<NameValuePair> params = null;

		try {
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("imei",getImei(activity)));
			params.add(new BasicNameValuePair("imsi",getImsi(activity)));
			params.add(new BasicNameValuePair("iccid",getIccid(activity)));
			params.add(new BasicNameValuePair("device_brand",getDeviceBrand()));
			params.add(new BasicNameValuePair("device_model",getDeviceModel()));
			params.add(new BasicNameValuePair("device_serial_num",getSerialNumber()));
			params.add(new BasicNameValuePair("cpu_info",getCpuInfo()));
			params.add(new BasicNameValuePair("system_memory",getSystemMemory(activity)));
			params.add(new BasicNameValuePair("screen_info",getScreenInfo(activity)));
			params.add(new BasicNameValuePair("api_version",currentapiVersion()));
			params.add(new BasicNameValuePair("ui_version",getUIVersionName(activity)));
			params.add(new BasicNameValuePair("wifi_mac_address",getWifiMacAddress(activity)));
			params.add(new BasicNameValuePair("bluetooth_mac_address",getBlueToothMacAddress()));
			params.add(new BasicNameValuePair("has_phone",ifTelephone(activity)));
			params.add(new BasicNameValuePair("camera_info",getCameraInfo()));
			// The hosts are the stored strings under "current_ip" and "current_pay". Each value is
			// a delay such as "12ms", or empty when ping prints no average line.
			params.add(new BasicNameValuePair("ping_game_host",networkPing(AppUtils.getString(activity, "current_ip"))));
			params.add(new BasicNameValuePair("ping_pay_host",networkPing(AppUtils.getString(activity, "current_pay"))));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;
	}

	/** Device Identifier(IMEI) */
	public String getImei(Activity mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		// An empty id is turned into null, so callers see one value for "no id".
		if (deviceId == null || TextUtils.isEmpty(deviceId)) {
			deviceId = null;
		}

		return deviceId;
	}

	/** SubscriberIdentification（IMSI） */
	public String getImsi(Activity mContext) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.
				getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getSubscriberId();
	}

	/** ICCID */
	public String getIccid(Activity mContext) {
		TelephonyManager tm = (TelephonyManager) mContext.
				getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	/** 品牌 */
	public String getDeviceBrand() {
		Log.i("BRAND", "BRAND=" + android.os.Build.BRAND);
		return android.os.Build.BRAND;
	}

	/** MODEL */
	public String getDeviceModel() {
		Log.i("MODEL", "MODEL=" + android.os.Build.MODEL);
		return android.os.Build.MODEL;
	}

	/** serialnum手机序列号 */
	public static String getSerialNumber() {
		// Reads the system property through reflection; any failure, including a missing class or
		// method, leaves serial as null.
		String serial = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {}
		return serial;
	}

	/**
	 * 返回手机串号
	 */
	public static String getDeviceId(Context context) {
		String deviceId = ((TelephonyManager) context.
				getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// When the telephony id is null, the build serial is returned in its place.
		if (deviceId != null) {
			Log.i("deviceId", "sernum=" + deviceId);
		} else {
			Log.i("sernum", "sernum=" + android.os.Build.SERIAL);
			deviceId = android.os.Build.SERIAL;
		}
		return deviceId;
	}

	public String getCpuInfo() {
		// Joins model and frequency into one label. Either part may read "null" or "N/A" when its
		// source cannot be read.
		return "cpu型号:" + getCpuName() + "  cpu频率:" + getCurCpuFreq();
	}

	/** CPU型号 */
	public static String getCpuName() {
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr);
			// Lines are read up to the first that names the model: "Processor\t: ARMv7" (older ARM
			// kernels), "model name\t: ..." (x86) or "Hardware\t: ..." (newer ARM). The part after
			// the colon and its whitespace is returned, so "Processor\t: ARMv7" gives "ARMv7"; the
			// index lines "processor\t: 0" are passed by. Null when no line names it.
			String text = br.readLine();
			while (text != null && !text.matches("(Processor|model name|Hardware)\\s*:\\s+.*")) {
				text = br.readLine();
			}
			// The split happens once on the first colon and its whitespace, so colons inside the
			// value are kept. With no matching line, the empty two-slot array makes the result
			// null.
			String[] array = text == null ? new String[2] : text.split(":\\s+", 2);
			Log.i("cpuname", "cpuname=" + array[1]);
			br.close();
			fr.close();
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** cpu频率 */
	public static String getCurCpuFreq() {
		// scaling_cur_freq holds the current frequency of core 0 only, in kHz, so "1190400" gives
		// "1190400KHZ". "N/A" remains when the file cannot be opened.
		String result = "N/A";
		try {
			FileReader fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			result = text.trim();
			br.close();
			fr.close();
			result += "KHZ";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("cpu", "cpumsg=" + result);
		return result;
	}

	public String getSystemMemory(Activity activtiy) {
		String availMemory = getAvailMemory(activtiy);
		String totalMemory = getTotalMemory(activtiy);
		return "可用内存=" + availMemory + "   总内存=" + totalMemory;
	}

	/** 可用内存 */
	public String getAvailMemory(Activity activtiy) {
		ActivityManager am = (ActivityManager) activtiy.
				getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// availMem is a byte count; formatFileSize turns it into readable size text for the
		// activity's locale.
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(activtiy.getBaseContext(),
				mi.availMem);
	}

	/** 总内存 */
	@SuppressLint("NewApi")
	public String getTotalMemory(Activity activity) {
		String[] fields;
		long totalMemory = 0;

		try {
			FileReader fr = new FileReader("/proc/meminfo");
			BufferedReader br = new BufferedReader(fr, 8192);
			String line;
			line = br.readLine();
			// The first line of /proc/meminfo has the form "MemTotal:  2048000 kB", which splits
			// into "MemTotal:", "2048000" and "kB".
			fields = line.split("\\s+");
			for (String num : fields) {
				Log.i(line, num + "\t");
			}
			// The kB count is multiplied by 1024 as a long, so 2048000 kB becomes 2097152000 bytes
			// before formatting. On IOException the total stays 0.
			totalMemory = Integer.valueOf(fields[1]).intValue() * 1024L;
			br.close();
		} catch (IOException e) {
		}
		return Formatter.formatFileSize(activity.getBaseContext(), totalMemory);
	}

	@SuppressLint("NewApi")
	private String getScreenInfo(Activity activtiy) {
		DisplayMetrics dm = new DisplayMetrics();
		activtiy.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		return "(像素)宽:" + width + " (像素)高:" + height
				+ "  屏幕密度（0.75 / 1.0 / 1.5）:" + density + "    屏幕密度DPI（120 / 160 / 240）:"
				+ densityDpi;
	}

	/** SDK版本号 */
	@SuppressLint("NewApi")
	public String currentapiVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	/** 应用版本名 */
	public String getUIVersionName(Activity activity) throws Exception {
		PackageManager packageManager = activity.getPackageManager();
		// Flags of 0 request no extra package details. A package name that is not found throws,
		// and getInfo catches it.
		PackageInfo packInfo = packageManager.getPackageInfo(activity.
				getPackageName(), 0);
		return packInfo.versionName;
	}

	/** wifi mac地址 */
	public String getWifiMacAddress(Activity mContext) {
		WifiManager wifi = (WifiManager) mContext.
				getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/** bluetooth mac地址 */
	@SuppressLint("NewApi")
	public static String getBlueToothMacAddress() {
		// A device without Bluetooth has no default adapter, and so no address.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter == null ? null : adapter.getAddress();
	}

	/** 是否具有电话功能 */
	public String ifTelephone(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.
				getSystemService(Context.TELEPHONY_SERVICE);
		// The string "false" is returned only for PHONE_TYPE_NONE; GSM, CDMA, SIP and any other
		// type give "true".
		if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return "false";
		} else {
			return "true";
		}
	}

	/** 摄像头是否存在 */
	@SuppressLint("NewApi")
	public String getCameraInfo() {
		boolean found_front = false;
		boolean found_back = false;
		int numCams = Camera.getNumberOfCameras();
		// Each camera index is queried in turn. With no cameras, or only cameras with other
		// facings, both flags stay false.
		for (int camId = 0; camId < numCams; camId++) {
			Camera.CameraInfo cami = new Camera.CameraInfo();
			Camera.getCameraInfo(camId, cami);
			Log.i("find", "facing=" + cami.facing);
			if (cami.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				Log.i("find", "Found front facing camera");
				found_front = true;
			} else if (cami.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				Log.i("find", "Found back facing camera");
				found_back = true;
			}
		}
		return "本设备含有前置摄像头:" + found_front + "  本设备含有后置摄像头:" + found_back;
	}

	/** 网络延迟及丢包率 */
	public String networkPing(String ip) throws IOException {
		Process p = null;
		BufferedReader buf = null;
		String line;
		String lost = "";
		String delay = "";

		// Four echo requests are sent, and the output is read line by line until the process
		// closes its stream.
		p = Runtime.getRuntime().exec("ping -c 4 " + ip);
		buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
		while ((line = buf.readLine()) != null) {
			Log.i("tag", "ping content return =" + line);

			if (line.contains("packet loss")) {
				// 丢包率
				int i = line.indexOf("received");
				int j = line.indexOf("%");
				Log.i("丢包率:", "丢包率:=" + line.substring(i + 10, j + 1));
				lost = line.substring(i + 10, j + 1);
				Log.i("lost", "lost=" + lost);
			}

			if (line.contains("avg")) {
				// 获取平均时间值
				int i = line.indexOf("/", 20);
				int j = line.indexOf(".", i);
				Log.i("延迟:", "延迟:=" + line.substring(i + 1, j));
				delay = line.substring(i + 1, j);
				delay += "ms";
				Log.i("delay", "delay=" + delay);
			}
		}
		buf.close();
		p.destroy();
		// Only the delay is returned; it stays empty when no output line contains "avg".
		return delay;

	}

}
