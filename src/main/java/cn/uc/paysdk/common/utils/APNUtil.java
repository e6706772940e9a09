/*
 * Works out what kind of network the device is on and which proxy it uses, as a PROXYTYPE bit
 * value, a short APN name, or an Apache HttpHost. getMProxyType reads the active NetworkInfo from
 * ConnectivityManager and matches first its type name and then its lowercased extra-info prefix.
 * getApnName turns that value into a name string, falling back to the preferred-APN row. Proxy
 * host and port come from the preferred-APN content provider up to Jelly Bean (API 16) and from
 * android.net.Proxy defaults from API 17 on. hasProxy, needSetProxy and getDefaultProxyHost build
 * on those lookups.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import org.apache.http.HttpHost;

/**
 * APN网络选择工具
 */
public class APNUtil {
	private static final String CLASS_NAME = "APNUtil";

	/**
	 * Points to the single preferred-APN row of the telephony provider, which is queried only on
	 * API levels up to JELLY_BEAN.
	 */
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	//-----------------------------CMT----------------------------

	/** cmwap */
	public static final String APN_NAME_CMWAP = "cmwap";

	/** cmnet */
	public static final String APN_NAME_CMNET = "cmnet";

	//-------------------------UNI--------------------------------

	/* 中国联通3G */
	public static final String APN_NAME_UNINET = "uninet";

	/* 中国联通WAP */
	public static final String APN_NAME_UNIWAP = "uniwap";

	//-----------------------------CTC------------------------------

	/* 电信cdma wap */
	public static final String APN_NAME_CTWAP = "ctwap";

	/* 电信cdma net */
	public static final String APN_NAME_CTNET = "ctnet";

	//-----------------------------Other----------------------------

	/* 移动或者联通wap */
	public static final String APN_NAME_WAP = "wap";

	/* 移动或者联通 */
	public static final String APN_NAME_NET = "net";

	/* 没有网络 */
	public static final String APN_NAME_NONE = "none";

	/* WIFI连网 */
	public static final String APN_NAME_WIFI = "wifi";

	/* 中国联通3gwap */
	public static final String APN_NAME_3GWAP = "3gwap";

	/* 中国联通3gnet */
	public static final String APN_NAME_3GNET = "3gnet";

	//-----------------------------------------------------------

	/* ContentProvider (contentURI.toString())数据库需要访问的列, 可以在游标中检索相应的值 */
	public static final String APN_PROP_APN = "apn";

	/* ContentProvider (contentURI.toString())数据库需要访问的列, 可以在游标中检索相应的值 */
	public static final String APN_PROP_PROXY = "proxy";

	/* ContentProvider (contentURI.toString())数据库需要访问的列, 可以在游标中检索相应的值 */
	public static final String APN_PROP_PORT = "port";

	/* CMT CMWAP网络 */
	public static final int PROXYTYPE_CMWAP = 0x001;

	/* WIFI网络 */
	public static final int PROXYTYPE_WIFI = 0x002;

	/* CMT CMNET网络 */
	public static final int PROXYTYPE_CMNET = 0x004;

	/* 中国联通uninet网络 */
	public static final int PROXYTYPE_UNINET = 0x008;

	/* 中国联通UNIWAP网络 */
	public static final int PROXYTYPE_UNIWAP = 0x010;

	/* NET网络 */
	public static final int PROXYTYPE_NET = 0x020;

	/* 中国联通WAP2.0,CWAP网络 */
	public static final int PROXYTYPE_WAP = 0x040;

	/* 无网络就返回128 */
	public static final int PROXYTYPE_DEFAULT = 0x080;

	/* 电信手机网络 */
	public static final int PROXYTYPE_CTNET = 0x100;

	/* 电信ctwap网络 */
	public static final int PROXYTYPE_CTWAP = 0x200;

	/* 中国联通3GNET网络 */
	public static final int PROXYTYPE_3GNET = 0x800;

	/* 中国联通3GWAP网络 */
	public static final int PROXYTYPE_3GWAP = 0x400;

	/**
	 * Sequential codes from 0 to 9, a separate scheme from the single-bit PROXYTYPE values above,
	 * so the two sets must not be mixed.
	 */
	public static final byte APNTYPE_NONE = 0x00;
	public static final byte APNTYPE_CMNET = 0x01;
	public static final byte APNTYPE_CMWAP = 0x02;
	public static final byte APNTYPE_WIFI = 0x03;
	public static final byte APNTYPE_UNINET = 0x04;
	public static final byte APNTYPE_UNIWAP = 0x05;
	public static final byte APNTYPE_NET = 0x06;
	public static final byte APNTYPE_WAP = 0x07;
	public static final byte APNTYPE_CTNET = 0x08;
	public static final byte APNTYPE_CTWAP = 0x09;

	/**
	 * @Description 获得APN
	 * @param context
	 * @return
	 */
	public static String getApn(Context context) {
		String strApn = null;
		// From API 17 on, no query is made and null is returned, so getApnName then ends at
		// "none".
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
			if (cursor != null) {
				// On an empty result moveToFirst leaves the cursor after the last row, and the
				// isAfterLast check keeps the read off that case.
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					strApn = cursor.getString(cursor.getColumnIndex(APN_PROP_APN));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return strApn;
	}

	/**
	 * @Description 获取网络名字
	 * @param context
	 * @return
	 */
	public static String getApnName(Context context) {
		String strApnName;

		// Each known PROXYTYPE maps to its name. PROXYTYPE_DEFAULT (128, no active network or no
		// extra info) and -1 (no ConnectivityManager) reach the else branch. Example: no active
		// network gives 128, getApn returns null on API 17+, and the result is "none".
		int type = getMProxyType(context);
		if (type == PROXYTYPE_WIFI) {
			strApnName = APN_NAME_WIFI;
		} else if (type == PROXYTYPE_CMWAP) {
			strApnName = APN_NAME_CMWAP;
		} else if (type == PROXYTYPE_CMNET) {
			strApnName = APN_NAME_CMNET;
		} else if (type == PROXYTYPE_UNIWAP) {
			strApnName = APN_NAME_UNIWAP;
		} else if (type == PROXYTYPE_UNINET) {
			strApnName = APN_NAME_UNINET;
		} else if (type == PROXYTYPE_WAP) {
			strApnName = APN_NAME_WAP;
		} else if (type == PROXYTYPE_NET) {
			strApnName = APN_NAME_NET;
		} else if (type == PROXYTYPE_CTWAP) {
			strApnName = APN_NAME_CTWAP;
		} else if (type == PROXYTYPE_CTNET) {
			strApnName = APN_NAME_CTNET;
		} else if (type == PROXYTYPE_3GNET) {
			strApnName = APN_NAME_3GNET;
		} else if (type == PROXYTYPE_3GWAP) {
			strApnName = APN_NAME_3GWAP;
		} else {
			strApnName = getApn(context);
			// A null or zero-length APN name from the provider is reported as "none", never as an
			// empty string.
			if (strApnName == null || strApnName.length() <= 0) {
				strApnName = APN_NAME_NONE;
			}
		}
		return strApnName;
	}

	/**
	 * @Description 获取网络端口
	 * @param context
	 * @return
	 */
	public static String getApnPort(Context context) {
		String strApnPort = null;
		// Up to API 16 the port column is returned as stored. Later, Proxy.getDefaultPort gives -1
		// when no proxy is set, and only a positive port is turned into text, so the result stays
		// null then.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					strApnPort = cursor.getString(cursor.getColumnIndex(APN_PROP_PORT));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		} else {
			int apnPort = Proxy.getDefaultPort();
			if (apnPort > 0) {
				strApnPort = String.valueOf(apnPort);
			}
		}
		return strApnPort;
	}

	/**
	 * 获取联网端口
	 */
	public static int getApnPortInt(Context context) {
		// Stays -1 when the cursor is null or empty. On API 17+ the raw Proxy.getDefaultPort value
		// is returned unfiltered, unlike getApnPort.
		int apnPort = -1;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {//4.1及以下系统从APN数据库取port
			Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					apnPort = cursor.getInt(cursor.getColumnIndex(APN_PROP_PORT));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		} else {
			apnPort = Proxy.getDefaultPort();
		}
		return apnPort;
	}

	/**
	 * @Description 获取网络IP
	 * @param context
	 * @return
	 */
	public static String getApnProxyIP(Context context) {
		String strProxy = null;
		// JELLY_BEAN_MR1 is the first level above JELLY_BEAN, so for any API level this picks the
		// same source as the port methods.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			strProxy = Proxy.getDefaultHost();
		} else {
			Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					strProxy = cursor.getString(cursor.getColumnIndex(APN_PROP_PROXY));
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return strProxy;
	}

	/**
	 * @Description 获取HTTPPROXY如果不需要代理,则返回NULL
	 * @param context
	 * @return
	 */
	public static HttpHost getDefaultProxyHost(Context context) {
		HttpHost host = null;
		// Checks needSetProxy first, but always takes host and port from Proxy defaults, even on
		// API levels where the proxy check read the APN table. Returns null when no proxy is
		// needed or no default host is set.
		if (needSetProxy(context)) {
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			if (proxyHost != null) {
				host = new HttpHost(proxyHost, proxyPort);
			}
		}

		return host;

	}

	/**
	 * 返回代理类型
	 * @param context
	 * @return
	 */
	public static int getMProxyType(Context context) {
		// Prefixes are tested in the order written and the first match wins. Example: extra info
		// "CMNET" is lowercased to "cmnet" and returns PROXYTYPE_CMNET (4). An APN starting with
		// "internet" is reported as PROXYTYPE_WIFI, so callers treat it like Wi-Fi.
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				// -1 is not one of the PROXYTYPE constants, so getApnName handles it through its
				// fallback branch.
				return -1;
			}
			final NetworkInfo netInfo = manager.getActiveNetworkInfo();
			if (netInfo == null) {
				return PROXYTYPE_DEFAULT;
			}
			String type = netInfo.getTypeName().toUpperCase();
			// Upper-casing the type name makes the Wi-Fi match independent of how the system
			// spells it.
			if (type.equals("WIFI")) {
				return PROXYTYPE_WIFI;
			}
			String strApn = netInfo.getExtraInfo();
			if (strApn == null) {
				// A mobile network with no extra info can't be matched by APN prefix, so it is
				// reported the same way as having no network.
				return PROXYTYPE_DEFAULT;
			}
			strApn = strApn.toLowerCase();
			if (strApn.startsWith("cmwap")) {
				return PROXYTYPE_CMWAP;
			} else if (strApn.startsWith("cmnet")
					|| strApn.startsWith("epc.tmobile.com")) {
				return PROXYTYPE_CMNET;
			} else if (strApn.startsWith("uniwap")) {
				return PROXYTYPE_UNIWAP;
			} else if (strApn.startsWith("uninet")) {
				return PROXYTYPE_UNINET;
			} else if (strApn.startsWith("3gwap")) {
				return PROXYTYPE_3GWAP;
			} else if (strApn.startsWith("3gnet")) {
				return PROXYTYPE_3GNET;
			} else if (strApn.startsWith("ctwap")) {
				return PROXYTYPE_CTWAP;
			} else if (strApn.startsWith("ctnet")) {
				return PROXYTYPE_CTNET;
			} else if (strApn.startsWith("wap")) {
				return PROXYTYPE_WAP;
			} else if (strApn.startsWith("internet")) {
				return PROXYTYPE_WIFI;
			} else if (strApn.startsWith("net")) {
				return PROXYTYPE_NET;
			} else if (strApn.startsWith("#777")) {
				String apnIP = getApnProxyIP(context);
				if (apnIP != null && apnIP.length() > 0) {
					// 电信#777接入点:存在代理IP时视为ctwap
					return PROXYTYPE_CTWAP;
				}
				return PROXYTYPE_CTNET;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("getMProxyType", "getMProxyType occur error!");
		}
		// Reached for an unmatched APN name or after a caught exception. A non-empty proxy IP
		// gives PROXYTYPE_WAP (0x40), otherwise PROXYTYPE_NET (0x20).
		return hasProxy(context) ? PROXYTYPE_WAP : PROXYTYPE_NET;
	}

	/**
	 * 判断是否需要设置代理:非WIFI网络且存在代理IP时需要
	 *
	 * @param context
	 * @return
	 */
	public static boolean needSetProxy(Context context) {
		// Wi-Fi, including the "internet" APN that getMProxyType maps to Wi-Fi, never needs a
		// proxy; every other type defers to hasProxy.
		int type = getMProxyType(context);
		return type != PROXYTYPE_WIFI ? hasProxy(context) : false;
	}

	/**
	 * @Description 判断当前是否存在代理IP.
	 *
	 * 现在的判断依据为:手机当前的代理IP, 如果手机当前的代理IP存在那么认为手机的WAP功能是启动的,否则WAP功能没有启动
	 * @param context
	 * @return boolean 如果存在代理IP那么返回TRUE,否则返回FALSE
	 */
	public static boolean hasProxy(Context context) {
		// Null and zero-length proxy strings both count as no proxy.
		String strProxy = getApnProxyIP(context);
		if (strProxy == null || strProxy.length() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 当前是否有可用接入点
	 *
	 * @param context
	 * @return
	 */
	public static boolean isActiveNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives false; otherwise this uses isAvailable, a looser test than the
		// CONNECTED state that isNetworkAvailable requires.
		return info != null ? info.isAvailable() : false;
	}

	/**
	 * @Description 获取当前网络的名称
	 * @param context
	 * @return
	 */
	public static String getNetWorkName(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network this still reports "MOBILE", so callers can't tell that case
		// apart from a real mobile connection.
		return info != null ? info.getTypeName() : "MOBILE";
	}

	/**
	 * @Description 判断是否有可用网络(当前网络状态为CONNECTED)
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context, a missing ConnectivityManager, any exception, and every state other than
		// CONNECTED (CONNECTING, for example) all give false.
		if (context == null) {
			return false;
		} else {
			try {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (manager == null) {
					return false;
				}
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				if (networkInfo != null
						&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
