/*
 * Holds process-wide static state for the app: the Application instance, a bitmask of flags, the
 * app's visibility (Hidden, Visible or Locked), the active activity and the UI language. Changes
 * to flags, visibility and the active activity are announced through GlobalIntent broadcasts
 * tagged with the WhatGI_ codes, and that shared state is guarded by LOCK. onCreate applies the
 * configured locale, installs the crash handler, schedules a first visibility check and registers
 * the screen and lifecycle listeners that drive refreshVisibility. Static helpers read package
 * info, debuggability, data paths and small private UTF-8 files, and a language change is saved to
 * preferences and may restart the process.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.syrovia.view.DzHandler;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzWindow;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

/**
 * 表示App全局类，重载之以实现App需要在启动时固定实现的逻辑。
 */
@SuppressLint("NewApi")
public class DzApplication extends Application {
	public DzApplication() {
		// Recording the instance as soon as the framework constructs it lets getApplication return
		// it without the reflection fallback.
		sApp = this;
		Log.d("Application initialized.");
	}

	/**
	 * Broadcast codes: FlagsChanged carries the bits newly set and the bits newly cleared,
	 * VisibilityChanged carries the new Visibility, and ActActivityChanged carries the new active
	 * Activity.
	 */
	public static final int WhatGI_FlagsChanged = 1;
	public static final int WhatGI_VisibilityChanged = 2;
	public static final int WhatGI_ActActivityChanged = 3;

	/**
	 * 获取当前App的Context
	 * 
	 * @return Application
	 */
	public static Application getApplication() {
		// When sApp is still null, the hidden ActivityThread.currentApplication is called by
		// reflection and its result is cached in sApp; any failure is logged and null is returned.
		if (sApp == null) {
			try {
				Class<?> atClass = Class.forName("android.app.ActivityThread");
				Method method = DzClass.getMethod(atClass, "currentApplication", null);
				if (method == null) {
					Log.e("Get method android.app.ActivityThread.currentApplication failed!");
				} else {
					sApp = (Application) method.invoke(null, null);
				}
			} catch (ClassNotFoundException e) {
				Log.e("ClassNotFoundException: android.app.ActivityThread");
			} catch (Throwable e) {
				Log.e("", "DzApplication.getApplication() failed for %s", e.toString());
			}
		}
		return sApp;
	}

	/**
	 * 获取当前App的Context
	 * 
	 * @return Context
	 */
	public static Context getContext() {
		return getApplication();
	}

	/**
	 * 获取应用程序的数据目录
	 * 
	 * @param bOutside
	 *            true: 外部目录; false: 内部目录
	 */
	public static String getDataPath(boolean bOutside) {
		String path;
		if (bOutside) {
			try {
				// The external path is the configured app path string, or the app name when that
				// is empty, appended to the external storage root; any exception falls back to the
				// internal files directory.
				path = DzResource.getString(R.string.DzCommon_app_path);
				if (TextUtils.isEmpty(path)) {
					path = DzResource.getString(R.string.app_name);
				}
				path = DzFile.getSafePath(Environment.getExternalStorageDirectory().getAbsolutePath()) + path;
			} catch (Throwable e) {
				path = getContext().getFilesDir().getAbsolutePath();
			}
		} else {
			// getDir creates the private "data" directory if it does not exist yet.
			path = getContext().getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
		}
		return DzFile.getSafePath(path);
	}

	/**
	 * 获取当前App的PackageInfo
	 * 
	 * @return PackageInfo
	 */
	public static PackageInfo getPackageInfo() {
		return getPackageInfo(getContext());
	}

	/**
	 * 获取指定Context所属包的PackageInfo
	 * 
	 * @param context
	 *            指定的Context
	 * @return PackageInfo
	 */
	public static PackageInfo getPackageInfo(Context context) {
		return context == null ? null : getPackageInfo(context, context.getPackageName());
	}

	/**
	 * 获取指定包名的PackageInfo
	 * 
	 * @param packageName
	 *            指定的包名
	 * @return PackageInfo
	 */
	public static PackageInfo getPackageInfo(String packageName) {
		return getPackageInfo(null, packageName);
	}

	/**
	 * 获取指定包名的PackageInfo
	 * 
	 * @param context
	 *            指定的Context
	 * @param packageName
	 *            指定的包名
	 * @return PackageInfo
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		// An empty package name, or no context being obtainable, yields null; an unknown package
		// is logged and also yields null.
		if (!TextUtils.isEmpty(packageName)) {
			if (context == null) {
				context = getContext();
				if (context == null) {
					return null;
				}
			}
			PackageManager pm = context.getPackageManager();
			try {
				return pm.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("", "DzApplication.getPackageInfo(%s) failed for NameNotFoundException", packageName);
			}
		}
		return null;
	}

	/**
	 * 获取当前App的版本号
	 * 
	 * @param code
	 *            true：版本号后面带局部版本号
	 * @return String
	 */
	public static String getVersion(boolean code) {
		PackageInfo pi = getPackageInfo();
		// For example, versionName "1.2" with versionCode 5 gives "1.2" when code is false and
		// "1.2(5)" when it is true.
		return pi == null ? null : !code ? pi.versionName : pi.versionName + "(" + pi.versionCode + ")";
	}

	/**
	 * App是否可见（在前台）
	 * 
	 * @return boolean
	 */
	public static boolean isAppVisible() {
		DzWindow.ViewInfo viewInfo = DzWindow.getActiveViewInfo();
		// With no active view info, the app counts as not visible.
		return viewInfo != null ? viewInfo.mAppVisible : false;
	}

	/**
	 * 获取App的可见状态
	 * 
	 * @return Visibility
	 */
	public static Visibility getVisibility() {
		return sVisibility;
	}

	/**
	 * App是否支持低功耗蓝牙
	 * 
	 * @return boolean
	 */
	public static boolean isSupportBLE() {
		Application application = DzApplication.getApplication();
		return application.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * 获取事件变量
	 * 
	 * @return boolean
	 */
	public static boolean hasFlag(int flag) {
		synchronized (LOCK) {
			// Every bit of flag must be set: with sFlags 0b0110, hasFlag(0b0010) is true,
			// hasFlag(0b0011) is false, and hasFlag(0) is always true.
			return (sFlags & flag) == flag;
		}
	}

	/**
	 * 设置事件变量
	 */
	public static void setFlag(int flag) {
		synchronized (LOCK) {
			int oldFlags = sFlags;
			sFlags |= flag;
			// A broadcast goes out only on a real change, carrying just the newly set bits: old
			// 0b0100 OR 0b0110 gives 0b0110, so arg1 is 0b0010; the broadcast is sent while LOCK
			// is held.
			if (oldFlags != sFlags) {
				GlobalIntent.sendBroadcast(WhatGI_FlagsChanged, sFlags & ~oldFlags, 0);
			}
		}
	}

	/**
	 * 复位事件变量
	 */
	public static void resetFlag(int flag) {
		synchronized (LOCK) {
			int oldFlags = sFlags;
			sFlags &= ~flag;
			if (oldFlags != sFlags) {
				// The second argument holds only the bits actually cleared: old 0b0110 with reset
				// 0b0011 gives 0b0100, so the cleared bits are 0b0010.
				GlobalIntent.sendBroadcast(WhatGI_FlagsChanged, 0, ~sFlags & oldFlags);
			}
		}
	}

	/**
	 * 应用程序是否处于调试状态
	 * 
	 * @return boolean
	 */
	public static boolean isDebuggable() {
		// Checks run in order: no sApp gives false; the manifest debuggable flag or the debuggable
		// string config gives true; otherwise the signing certificate decides.
		boolean bRet = true;
		if (sApp == null) {
			bRet = false;
		} else if (!isAppInfoDebuggable() && !isStringDebuggable()) {
			bRet = isSignKeyDebuggable();
		}
		return bRet;
	}

	/**
	 * 获取sApp的ApplicationInfo，检测package flags是否包含FLAG_DEBUGGABLE
	 * 
	 * @return boolean
	 */
	public static boolean isAppInfoDebuggable() {
		boolean bRet = false;
		if (sApp != null) {
			try {
				bRet = (sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			} catch (Throwable e) {
			}
		}
		return bRet;
	}

	/**
	 * 获取sApp中string.xml中的debuggable配置值
	 * 
	 * @return boolean
	 */
	public static boolean isStringDebuggable() {
		return sApp == null ? false : DzConfig.getBool(R.string.DzCommon_debuggable);
	}

	/**
	 * 获取sApp的签名证书，检测是否为调试证书
	 * 
	 * @return boolean
	 */
	public static boolean isSignKeyDebuggable() {
		boolean bRet = false;
		if (sApp != null) {
			try {
				// Each signing certificate's subject is compared with DEBUG_DN, and the first
				// match returns true; any exception, such as a missing package, yields false.
				PackageInfo pinfo = sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), PackageManager.GET_SIGNATURES);
				Signature signs[] = pinfo.signatures;
				for (int i = 0; i < signs.length; i++) {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
					ByteArrayInputStream stream = new ByteArrayInputStream(signs[i].toByteArray());
					X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);

					if (cert.getSubjectX500Principal().equals(DEBUG_DN)) {
						bRet = true;
						break;
					}
				}
			} catch (Throwable e) {
			}
		}
		return bRet;
	}

	/**
	 * 读取私有文本文件
	 * 
	 * @param file
	 *            文件名
	 */
	public static String loadPrivateFile(String file) {
		String data = null;
		if (!TextUtils.isEmpty(file)) {
			boolean fail = false;
			FileInputStream in = null;
			try {
				in = getContext().openFileInput(file);
				// The whole file is read in one call into a buffer sized from available(); in is
				// set to null after a successful close, so finally closes only on the failure
				// path, and any failure returns null.
				int size = in.available();
				byte[] buf = new byte[size];
				in.read(buf);
				in.close();
				in = null;
				data = new String(buf, "utf-8");
			} catch (Throwable e) {
				fail = true;
			} finally {
				if (fail && in != null) {
					try {
						in.close();
					} catch (Throwable e) {
					}
				}
			}
		}
		return data;
	}

	/**
	 * 保存私有文本文件
	 * 
	 * @param file
	 *            文件名
	 * @param data
	 *            文件内容
	 * @return true，保存成功；false，保存失败
	 */
	public static boolean savePrivateFile(String file, String data) {
		boolean bRet = false;
		if (!TextUtils.isEmpty(file) && data != null) {
			FileOutputStream out = null;
			try {
				// MODE_PRIVATE replaces any existing content; true is returned once the write
				// completes, even if the later close throws.
				out = getContext().openFileOutput(file, Context.MODE_PRIVATE);
				out.write(data.getBytes("utf-8"));
				bRet = true;
			} catch (Throwable e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Throwable e) {
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * 删除私有文本文件
	 * 
	 * @param file
	 *            文件名
	 * @return true，删除成功；false，删除失败
	 */
	public static boolean deletePrivateFile(String file) {
		boolean bRet = false;
		if (!TextUtils.isEmpty(file)) {
			try {
				// False is returned for an empty name, a file that could not be deleted, or an
				// exception.
				bRet = getContext().deleteFile(file);
			} catch (Throwable e) {
			}
		}
		return bRet;
	}

	/**
	 * 注册App可见状态消息接收者以接收App可见性变化通知
	 * 
	 * @param handler
	 *            自定义App可见性变化通知接收者
	 */
	public static void registerVisibilityChanged(Handler handler) {
		// Listener registration is idempotent, so this can be called repeatedly; the handler is
		// registered with GlobalIntent, the channel that carries the WhatGI_ broadcasts.
		registerVisibilityChanged();
		GlobalIntent.registerReceiver(handler);
	}

	/**
	 * It is declared volatile, but every read and write in this class happens under LOCK.
	 */
	protected static volatile int sFlags = 0;
	protected static Visibility sVisibility = Visibility.Visible;
	protected static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");
	/**
	 * Below API 14 this runnable polls visibility and reposts itself every 1000 ms; on 14 and
	 * above it is null and lifecycle callbacks are used instead.
	 */
	protected static Runnable sRefreshVisibilityRunnable = Build.VERSION.SDK_INT >= 14 ? null : new Runnable() {
		@Override
		public void run() {
			refreshVisibility(20);
			DzHandler.getMainHandler().postDelayed(this, 1000);
		}
	};
	/**
	 * True while a refresh is posted but not yet run, so bursts of requests collapse into one.
	 */
	protected static boolean sRefreshVisibility = false;
	protected static boolean sVisibilityRegistered = false;

	public static void registerVisibilityChanged() {
		synchronized (LOCK) {
			// If no Application is available, the flag stays false so a later call can retry;
			// otherwise the flag is set under LOCK, so the receivers are registered at most once.
			if (sVisibilityRegistered) {
				return;
			}
			if (getApplication() == null) {
				return;
			}
			sVisibilityRegistered = true;
		}

		IntentFilter screenIntentFilter = new IntentFilter();
		screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
		// Screen on and off and user-present (unlock) change whether the app is Visible or Locked,
		// so each one triggers a refresh.
		getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Log.vEnabled()) {
					Log.v("On screen action: " + intent.getAction());
				}
				refreshVisibility(20);
			}
		}, screenIntentFilter);

		// Start, resume, pause and stop each request a refresh 20 ms later; the events of one
		// transition fold into a single pending refresh.
		if (Build.VERSION.SDK_INT >= 14) {
			getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
					refreshVisibility(20);
				}

				@Override
				public void onActivityResumed(Activity activity) {
					refreshVisibility(20);
				}

				@Override
				public void onActivityPaused(Activity activity) {
					refreshVisibility(20);
				}

				@Override
				public void onActivityStopped(Activity activity) {
					refreshVisibility(20);
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}
			});
		} else if (sRefreshVisibilityRunnable != null) {
			DzHandler.getMainHandler().postDelayed(sRefreshVisibilityRunnable, 20);
		}
	}

	public static void refreshVisibility(long delayMillis) {
		synchronized (LOCK) {
			// Only one refresh is pending at a time; later callers return without posting, so the
			// delay of the first caller wins.
			if (sRefreshVisibility) {
				return;
			}
			sRefreshVisibility = true;
		}

		DzHandler.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (LOCK) {
					// The pending flag is cleared before computing, so an event arriving during
					// the computation schedules a fresh refresh.
					sRefreshVisibility = false;
				}

				try {
					Visibility visibility;
					// Example: if the app is visible but the screen is off, getScreenVisibility
					// returns Hidden, which is not Visible, so the result is Locked; only an app
					// that is not visible yields Hidden.
					if (!isAppVisible()) {
						visibility = Visibility.Hidden;
					} else if (getScreenVisibility() == Visibility.Visible) {
						visibility = Visibility.Visible;
					} else {
						visibility = Visibility.Locked;
					}

					// The value is broadcast only when it changes; because sVisibility starts as
					// Visible, the first broadcast occurs only if the first computed state
					// differs.
					if (visibility != sVisibility) {
						sVisibility = visibility;
						if (Log.dEnabled()) {
							Log.d("Application's visibility is changed to " + visibility);
						}
						GlobalIntent.sendBroadcast(WhatGI_VisibilityChanged, visibility);
					}
				} catch (Exception e) {
					// Exceptions are printed rather than rethrown, so the active-activity check
					// below still runs.
					e.printStackTrace();
				}

				try {
					Activity actActivity = DzWindow.getActiveActivity();
					// This is a reference comparison; a change from one activity to null also
					// broadcasts.
					if (actActivity != sActiveActivity) {
						sActiveActivity = actActivity;
						if (Log.dEnabled()) {
							Log.d("Active activity is changed to " + actActivity);
						}
						GlobalIntent.sendBroadcast(WhatGI_ActActivityChanged, actActivity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, delayMillis);
	}

	public static Visibility getScreenVisibility() {
		PowerManager pm = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
		// Screen off gives Hidden, screen on under the keyguard gives Locked, and otherwise
		// Visible.
		if (!pm.isScreenOn()) {
			return Visibility.Hidden;
		} else {
			KeyguardManager km = (KeyguardManager) getApplication().getSystemService(Context.KEYGUARD_SERVICE);
			return km.inKeyguardRestrictedInputMode() ? Visibility.Locked : Visibility.Visible;
		}
	}

	@Override
	public void onCreate() {
		// The default log level is set before super.onCreate and before any logging below.
		DzLog.initDefaultLogLevel();

		super.onCreate();

		Log.d("Application onCreate()");

		// The system locale is captured before updateLanguage overrides the resource
		// configuration; setLanguage compares against it.
		sInitialLocale = Locale.getDefault();
		updateLanguage();
		DzCrashHandler.install(null); /* 安装系统异常捕捉 */
		// While this 2000 ms refresh is pending, refresh requests from the listeners registered
		// next are dropped and folded into it.
		refreshVisibility(2000); /* 发送初始状态 */
		registerVisibilityChanged(); /* 监听App可见性变化 */
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		Log.d("Application onLowMemory()");
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		Log.d("Application onConfigurationChanged()");

		final Language curLang = getLanguage();
		// When following the system language and the system locale moves away from the locale
		// applied last, the app returns to the main activity and kills the process instead of
		// passing the new configuration on.
		if (curLang == Language.AUTO && sActualLocale != null && !sActualLocale.equals(newConfig.locale)) {
			DzWindow.backToMainActivity();
			exitProcess();
		} else {
			super.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onTerminate() {
		Log.d("Application onTerminate()");

		super.onTerminate();
	}

	/**
	 * App可见状态
	 */
	public static enum Visibility {
		/**
		 * App不可见
		 */
		Hidden,
		/**
		 * App可见
		 */
		Visible,
		/**
		 * App可见但屏幕被锁屏
		 */
		Locked,
	}

	public static final DzLog Log = DzLog.getLog("DzApplication");
	/**
	 * LOCK aliases this instance, so it must be declared before LOCK; in the reverse order the
	 * static initializer would make LOCK null.
	 */
	public static final ProcessIntent GlobalIntent = new ProcessIntent();

	protected static final String LANGUAGE_KEY = "dz_language";
	/* 应用程序的全局变量 */
	public static final Object LOCK = GlobalIntent;
	protected static Application sApp = null;
	protected static Activity sActiveActivity = null;

	/**
	 * App语言类型，请加在DzCommon_language_配置处。
	 */
	public static enum Language {
		// 跟随系统语言
		AUTO(R.string.DzCommon_language_auto),
		// 简体中文
		SIMPLIFIED_CHINESE(R.string.DzCommon_language_SIMPLIFIED_CHINESE),
		// 繁体中文
		TRADITIONAL_CHINESE(R.string.DzCommon_language_TRADITIONAL_CHINESE),
		// 英语
		ENGLISH(R.string.DzCommon_language_ENGLISH),;

		private final int mDescID;

		Language(int descID) {
			mDescID = descID;
		}

		public int getDescID() {
			return mDescID;
		}

	}

	// 界面实际语言，默认为简体中文。
	protected static Language sActualLanguage = Language.SIMPLIFIED_CHINESE;
	protected static Locale sInitialLocale = null;
	protected static Locale sActualLocale = null;

	/**
	 * 获取当前语言配置
	 *
	 * @return 返回当前语言
	 */
	public static Language getLanguage() {
		// The stored preference is read on each call, defaulting to AUTO when unset.
		return DzPrefConfig.getInstance().getEnum(Language.values(), LANGUAGE_KEY, Language.AUTO);
	}

	/**
	 * Only language and country are compared, and variants are ignored: two nulls are equal, and
	 * one null is not.
	 */
	public static boolean localeEquals(Locale lhs, Locale rhs) {
		if (lhs == null)
			return rhs == null;
		if (rhs == null)
			return false;
		if (!DzString.equals(lhs.getLanguage(), rhs.getLanguage()))
			return false;
		if (!DzString.equals(lhs.getCountry(), rhs.getCountry()))
			return false;

		return true;
	}

	public static Language getActualLanguage() {
		return sActualLanguage;
	}

	/**
	 * 1. 检查语言设置是否相关，如果不同则保存语言设置，然后看语言设置是否改变了。 2.
	 * 如果改变了系统语言，则设置Android的资源语言，并且保存这些设置到相关设置，然后重启动 <br />
	 * 3. 如果没有改变Android的资源语言，仅保存，不用重启动了。
	 *
	 * @param lang
	 *            指定语言
	 */
	public static void setLanguage(Language lang) {
		// A null or unchanged setting does nothing; otherwise the setting is saved and applied,
		// and the app restarts if the actual language changed or the default locale differs from
		// the one captured at startup.
		if (lang != null && lang != getLanguage()) {
			Language oldActualLang = getActualLanguage();
			DzPrefConfig.getInstance().putEnum(LANGUAGE_KEY, lang).commit();
			updateLanguage();

			if (oldActualLang != getActualLanguage() || !localeEquals(Locale.getDefault(), sInitialLocale)) {
				restartApplication();
			}
		}
	}

	/**
	 * 设置Android的资源语言<br />
	 * 适用于在初始化App的某个文件调用
	 */
	protected static void updateLanguage() {
		// The three explicit languages map to fixed locales, and AUTO falls to the default case,
		// which uses the current default locale.
		Language cfgLang = getLanguage();
		switch (cfgLang) {
		case SIMPLIFIED_CHINESE:
			sActualLocale = Locale.SIMPLIFIED_CHINESE;
			break;
		case TRADITIONAL_CHINESE:
			sActualLocale = Locale.TRADITIONAL_CHINESE;
			break;
		case ENGLISH:
			sActualLocale = Locale.ENGLISH;
			break;
		default:
			sActualLocale = Locale.getDefault();
			break;
		}

		Resources resources = DzApplication.getApplication().getResources();
		Configuration config = resources.getConfiguration();

		// The resource configuration is rewritten only when the chosen locale differs from the
		// current one.
		if (sActualLocale != null && !sActualLocale.equals(config.locale)) {
			config.locale = sActualLocale;
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}

		// This is read after the locale is applied, so the string resource reflects the newly
		// chosen locale; a null or AUTO result becomes SIMPLIFIED_CHINESE.
		sActualLanguage = DzConfig.getEnum(Language.values(), R.string.DzCommon_actual_language,
				Language.SIMPLIFIED_CHINESE);
		if (sActualLanguage == null || sActualLanguage == Language.AUTO) {
			// 默认中文
			sActualLanguage = Language.SIMPLIFIED_CHINESE;
		}
	}

	/**
	 * 退出进程。
	 */
	public static void exitProcess() {
		// killProcess ends the current process by its own pid, and System.exit follows it.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	/**
	 * 关闭多个activity，重启应用程序，用于修改语言后重建资源等情况
	 */
	public static void restartApplication() {
		try {
			Context context = getContext();
			// The launch intent with NEW_TASK and CLEAR_TASK replaces the existing task before the
			// process is killed; any exception, including a null launch intent, is printed and the
			// process keeps running.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
			exitProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
