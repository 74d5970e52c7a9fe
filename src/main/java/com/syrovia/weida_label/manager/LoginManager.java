/*
 * Keeps one shared cloud login status in memory, loads it from a private file at init, and
 * persists every change through a debounced save that writes both the private file and a copy in a
 * per-user remote folder. login() can first restore a cached per-user status for auto login, then
 * sends the login request. Its callbacks update the shared status, notify UserManager,
 * ModelManager and the cloud labels, and broadcast on piLoginChanged. hello() and version() poll
 * the server and re-sync when the reported version strings differ. All access to the shared status
 * is meant to go through DzApplication.LOCK, and fini() flushes a pending save and drops the
 * visibility handler that init() registered.
 */
package com.syrovia.weida_label.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTime;
import com.syrovia.common.DzToast;
import com.syrovia.common.ProcessIntent;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.manager.IDzManager;
import com.syrovia.net.DzNetUtil;
import com.syrovia.view.DzBusyView;
import com.syrovia.view.DzHandler;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzWindow;
import com.syrovia.weida_label.model.ApiResult;
import com.syrovia.weida_label.model.Base;
import com.syrovia.weida_label.model.Login;
import com.syrovia.weida_label.model.Print;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录管理类
 */
public abstract class LoginManager implements IDzManager {
	/**
	 * 登录信息保存的文件名
	 */
	public static final String fnLoginStatus = "LoginStatus.bin";

	/**
	 * 登录状态更新的Intent
	 */
	public static final int WhatLoginState = 11;
	/**
	 * Broadcast code for a change to the login data that leaves loginType unchanged;
	 * WhatLoginState is used when the type changes or a login attempt starts, ends or is
	 * cancelled.
	 */
	public static final int WhatLoginInfo = 12;

	public static final int WhatModelChanged = 51;
	public static final int WhatUserChanged = 52;

	/**
	 * Every change made in this class is announced here with WhatLoginState or WhatLoginInfo;
	 * hello() and version() also attach the updated LoginResult to the broadcast.
	 */
	public static final ProcessIntent piLoginChanged = new ProcessIntent();

	/**
	 * 云端的服务器地址
	 */
	public static final String sCloudURL = DzString.simpleHash(DzConfig.getString(R.string.cloud_url, DzString.simpleHash("https://cloud-server.example:3643")));

	/**
	 * Query parameter key under which version() sends the current loginID.
	 */
	public static final String sLoginIDName = "loginID";


	/**
	 * 登录信息
	 */
	@SuppressWarnings("serial")
	public static class LoginStatus extends Base {
		/**
		 * 登录信息
		 */
		@JSONField
		public Login.LoginResult loginResult = new Login.LoginResult();

		/* 最后一次输入的工厂名、用户名、密码 */
		@JSONField
		public String inputFactory;
		@JSONField
		public String inputUserName;
		@JSONField
		public String inputPassword;

		@Override
		public Base clone() {
			// super.clone() may return null, so the deep copy of loginResult is only made on a
			// real clone.
			LoginStatus ret = (LoginStatus)super.clone();
			if (ret != null) {
				// Deep-copies loginResult so a clone, such as the snapshot login() keeps for
				// rollback, is not changed when the live result is edited in place.
				ret.loginResult = (Login.LoginResult)ret.loginResult.clone();
			}
			return ret;
		}
	}

	/**
	 * The single shared status; several paths replace it wholesale instead of editing it, so a
	 * reference obtained earlier from getLoginStatus() can be a previous instance.
	 */
	protected static LoginStatus sLoginStatus = new LoginStatus();

	/**
	 * 初始化状态变量
	 */
	protected static volatile int sInitStage = 0;

	/**
	 * 延迟保存登录信息的Runnable
	 */
	protected static Runnable sAutoSaveRunnable;
	/**
	 * 自动Hello信息的接收Handler
	 */
	protected static Handler sAutoHelloHandler;

	/**
	 * 最后一次SendHello的日期
	 */
	protected static String sLastHelloDate;

	/**
	 * 初始化登录管理器，加载之前保存的登录信息
	 */
	public static void init(Context context) {
		// Stage 1 marks loading in progress; setLoginResult only saves once the stage reaches 2,
		// so results set before init finishes stay in memory and are not written.
		sInitStage = 1;
		// 加载之前的文件信息
		String j;
		j = DzFile.loadString(GlobalManager.sPrivatePath + fnLoginStatus);
		// If parsing yields null, the default empty status created with the field is kept.
		LoginStatus loginStatus = Base.parse(j, LoginStatus.class);
		// 初始化用户信息
		if (loginStatus != null) {
			// The getters dereference sLoginStatus.loginResult without a null check, so a stored
			// file lacking it gets an empty result instead.
			if (loginStatus.loginResult == null) loginStatus.loginResult = new Login.LoginResult();
			sLoginStatus = loginStatus;
		}
		sInitStage = 2;
		// Sends a hello on every init, which also records today's date in sLastHelloDate.
		hello();
		// 应用切换到前台时，若日期已变化则再次发送Hello
		DzApplication.registerVisibilityChanged(sAutoHelloHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DzApplication.WhatGI_VisibilityChanged:
					if (DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
						synchronized (DzApplication.LOCK) {
							if (!DzString.equals(sLastHelloDate, DzTime.getShownNowTime(DzTime.TimeFormat.Day))) {
								hello();
							}
						}
					}
					break;
				}
			}
		});
	}

	/**
	 * 相较于其他Manager不同的是，由于保存操作采用了延迟保存的机制
	 * 	因此该finit调用时用户可能修改了其他的信息尚未保存，此类文件需要添加finit
	 */
	public static void fini() {
		synchronized (DzApplication.LOCK) {
			if (sAutoSaveRunnable != null) {
				// 立刻保存
				sAutoSaveRunnable.run();
				sAutoSaveRunnable = null;
			}
			// After this the foreground hello no longer fires, because the handler is unregistered
			// and its reference is cleared.
			DzApplication.GlobalIntent.unregisterReceiver(sAutoHelloHandler);
			sAutoHelloHandler = null;
		}
	}

	/**
	 * 当前进行中的登录请求，用于取消
	 */
	protected static Request<String> sLoginRequest = null;

	/**
	 * 登录请求进行中的Busy界面
	 */
	protected static DzBusyView sLoginBusyView = null;

	/**
	 * 获取登录信息
	 */
	public static LoginStatus getLoginStatus() {
		synchronized (DzApplication.LOCK) {
			return sLoginStatus;
		}
	}

	/**
	 * 获取登录结果
	 */
	public static Login.LoginResult getLoginResult() {
		synchronized (DzApplication.LOCK) {
			return sLoginStatus.loginResult;
		}
	}

	/**
	 * 设置登录结果
	 */
	public static boolean setLoginResult(Login.LoginResult loginResult) {
		// A null result returns false and changes nothing.
		if (loginResult != null) {
			int what = WhatLoginInfo;
			// The new result is serialized outside the lock; the old one is serialized under it,
			// so the comparison sees a consistent current value.
			final String newResult = loginResult.toString(false);
			synchronized (DzApplication.LOCK) {
				// A different loginType always counts as a state change; with the same type, an
				// identical serialization returns true at once with no broadcast and no save.
				if (loginResult.loginType != sLoginStatus.loginResult.loginType) {
					what = WhatLoginState;
				}
				else {
					final String oldResult = sLoginStatus.loginResult.toString(false);
					if (newResult.equals(oldResult)) {
						return true;
					}
				}
				sLoginStatus.loginResult = loginResult;
			}
			// The broadcast is sent after the lock is released, so receivers can call the locked
			// getters.
			piLoginChanged.sendBroadcast(what);
			if (sInitStage >= 2) {
				saveLoginStatus();
			}
			return true;
		}
		return false;
	}

	public static boolean setLoginResult(String loginResultStr) {
		// An empty string returns false; otherwise the parsed result is used, and a failed parse
		// (null) also returns false.
		return TextUtils.isEmpty(loginResultStr) ? false : setLoginResult(Base.parse(loginResultStr, Login.LoginResult.class));
	}

	/**
	 * 立即开始登录
	 * @param factoryName 工厂名
	 * @param userName 用户名
	 * @param password 密码
	 * @return true 操作成功；false 操作失败
	 */
	public static boolean login(String factoryName, String userName, String password) {
		return login(factoryName, userName, password, false);
	}

	/**
	 * 立即开始登录
	 * @param factoryName 工厂名
	 * @param userName 用户名
	 * @param password 密码
	 * @param loginAuto 是否为自动登录
	 * @return true 操作成功；false 操作失败
	 */
	public static boolean login(final String factoryName, final String userName, final String password,
								final boolean loginAuto) {
		// Starting a login cancels any request still in flight and dismisses its busy view, so
		// only the newest request's callbacks act, since they compare sLoginRequest with their own
		// mRequest.
		if (sLoginRequest != null) {
			sLoginRequest.cancel();
			sLoginRequest = null;
		}
		if (sLoginBusyView != null) {
			sLoginBusyView.pop(true);
			sLoginBusyView = null;
		}

		// Deep snapshot taken before any change, used to roll back on cancel or on a failed auto
		// login.
		final LoginStatus prevLoginStatus = (LoginStatus)getLoginStatus().clone();

		// A mutable holder, because the anonymous listeners below can only capture effectively
		// final variables yet must see whether cached data was applied.
		final DzBoolean cacheUsed = new DzBoolean();
		// For auto login, every per-user folder's saved status is checked for a successful earlier
		// login with the same credentials; the first match is used.
		if (loginAuto && !TextUtils.isEmpty(userName)) {
			for (String userID : LabelsManager.listCloudUserIDs()) {
				// 加载上次的登录信息
				String cloudPath = FilePathManager.sRemotePath + userID;
				cloudPath = DzFile.getSafePath(cloudPath);
				String j;
				j = DzFile.loadString(cloudPath + fnLoginStatus);
				LoginStatus loginStatus = Base.parse(j, LoginStatus.class);
				if (loginStatus != null && loginStatus.loginResult != null && loginStatus.loginResult.isSuccessLogin()) {
					boolean matchedAuto = false;
					// With no factory name, the user name is compared with the cached factory name
					// and the cached username must be empty, so only an earlier login made under
					// the factory name matches; names and password are compared ignoring case.
					if (TextUtils.isEmpty(factoryName)) {
						matchedAuto = DzString.equalsIgnoreCase(loginStatus.loginResult.factoryName, userName)
							&& TextUtils.isEmpty(loginStatus.loginResult.username)
							&& DzString.equalsIgnoreCase(loginStatus.inputPassword, password);
					}
					else {
						matchedAuto = DzString.equalsIgnoreCase(loginStatus.loginResult.factoryName, factoryName)
							&& DzString.equalsIgnoreCase(loginStatus.loginResult.username, userName)
							&& DzString.equalsIgnoreCase(loginStatus.inputPassword, password);
					}
					// On a match the cached status is installed and the managers are told at once;
					// offline the method returns true without any request, online it marks
					// cacheUsed and still requests a fresh login.
					if (matchedAuto) {
						synchronized (DzApplication.LOCK) {
							sLoginStatus = loginStatus;
						}
						UserManager.sUserManager.onLoginChanged(loginStatus.loginResult);
						ModelManager.sModelManager.onLoginChanged(loginStatus.loginResult);
						LabelsManager.sCloudLabels.onLoginChanged(loginStatus.loginResult);

						piLoginChanged.sendBroadcast(WhatLoginState);

						if (!DzNetUtil.isNetworkAvailable(null)) {
							return true;
						}
						else {
							cacheUsed.value = true;
							break;
						}
					}
				}
			}
		}

		Login.LoginRequest loginRequest = new Login.LoginRequest();
		loginRequest.factoryName = factoryName;
		loginRequest.username = userName;
		loginRequest.password = password;
		loginRequest.loginAuto = loginAuto;
		loginRequest.clientID = getClientID();
		loginRequest.clientOS = getClientOS();
		loginRequest.clientType = getClientType();
		loginRequest.appName = getAppName();
		loginRequest.appVersion = getAppVersion();
		loginRequest.printerSerialNo = getPrinterSerialNo();
		// ApiResult.request returns the pending request, or null when it could not be created;
		// null skips to the error toast at the end.
		sLoginRequest = ApiResult.request(sCloudURL + "/api/login", loginRequest, Login.LoginResult.class,
			new ApiResult.Listener<Login.LoginResult>() {
				@Override
				public void onSucceed(Login.LoginResult loginResult) {
					// Callbacks from a request that was cancelled or superseded find a different
					// sLoginRequest and do nothing.
					if (sLoginRequest == mRequest) {
						sLoginRequest = null;
						// 若还有在忙信息，则消除忙信息提示
						if(sLoginBusyView != null) {
							sLoginBusyView.pop();
							sLoginBusyView = null;
						}
						super.onSucceed(loginResult);
						// setLoginResult returns false only for a null result, which is reported
						// as an unknown error.
						if (setLoginResult(loginResult)) {
							UserManager.sUserManager.onLoginChanged(loginResult);
							ModelManager.sModelManager.onLoginChanged(loginResult);
							// Shows the sync message when the cloud labels report a change;
							// otherwise the plain success message, except when cached data was
							// already shown.
							if (LabelsManager.sCloudLabels.onLoginChanged(loginResult)) {
								DzToast.show(R.string.msg_login_success_sync);
							}
							else if (!cacheUsed.value) {
								DzToast.show(R.string.msg_login_success_only);
							}
							piLoginChanged.sendBroadcast(WhatLoginState);
							// setLoginResult has already scheduled a save, so this call is
							// absorbed by the same pending runnable.
							saveLoginStatus();
						}
						else {
							DzToast.show(R.string.DzCommon_unknownError);
							piLoginChanged.sendBroadcast(WhatLoginState);
						}
					}
				}

				/**
				 * 登录失败回调
				 * @param apiResult 请求分析结果
				 */
				@Override
				public void onFailed(ApiResult apiResult) {
					if (sLoginRequest == mRequest) {
						sLoginRequest = null;
						// 若还有在忙信息，则消除忙信息提示
						if(sLoginBusyView != null) {
							sLoginBusyView.pop();
							sLoginBusyView = null;
						}
						// A failed auto login with status 90 or above is silent: the snapshot is
						// restored unless cached data is in use, which stays. Any other failure is
						// reported, and loginType becomes 91 for status 11 and 0 for everything
						// else.
						if (loginAuto && apiResult.statusCode >= 90) {
							if (!cacheUsed.value) {
								synchronized (DzApplication.LOCK) {
									sLoginStatus = prevLoginStatus;
									saveLoginStatus();
								}
								piLoginChanged.sendBroadcast(WhatLoginState);
							}
						}
						else {
						super.onFailed(apiResult);
						int loginType = (apiResult.statusCode == 11) ? 91 : 0;
						synchronized (DzApplication.LOCK) {
							if (sLoginStatus.loginResult.loginType != loginType) {
								sLoginStatus.loginResult.loginType = loginType;
								saveLoginStatus();
							}
						}
						piLoginChanged.sendBroadcast(WhatLoginState);
						}
					}
				}
			});
		// While the request is pending, loginType is set to 90 in place unless cached data is
		// shown; the earlier value survives only in prevLoginStatus.
		if (sLoginRequest != null) {
			synchronized (DzApplication.LOCK) {
				if (!cacheUsed.value) {
					sLoginStatus.loginResult.loginType = 90;
				}
				// The typed inputs are remembered for a manual login, or for an auto login when
				// none are stored yet. A changed set is stored on a fresh clone, and a save is
				// scheduled only when something differs.
				if (!loginAuto || TextUtils.isEmpty(sLoginStatus.inputUserName)) {
					if (!DzString.equals(sLoginStatus.inputFactory, loginRequest.factoryName)
						|| !DzString.equals(sLoginStatus.inputUserName, loginRequest.username)
						|| !DzString.equals(sLoginStatus.inputPassword, loginRequest.password)) {
						LoginStatus tmpLoginStatus = (LoginStatus)sLoginStatus.clone();
						tmpLoginStatus.inputFactory = loginRequest.factoryName;
						tmpLoginStatus.inputUserName = loginRequest.username;
						tmpLoginStatus.inputPassword = loginRequest.password;
						sLoginStatus = tmpLoginStatus;
						saveLoginStatus();
					}
				}
			}
			// The ongoing message and busy view appear only when no cached login is already
			// displayed.
			if (!cacheUsed.value) {
				DzToast.show(R.string.msg_login_ongoing);
				piLoginChanged.sendBroadcast(WhatLoginState);
				Activity activity = DzWindow.getActiveActivity();
				if( activity != null ){
					// Cancelling from the busy view cancels the request, restores the snapshot
					// taken before the attempt, saves it and broadcasts the state change.
					sLoginBusyView = new DzBusyView(activity, R.string.msg_login_ongoing) {
						@Override
						public void onCancelPressed() {
							super.onCancelPressed();
							sLoginBusyView = null;
							if (sLoginRequest != null) {
								sLoginRequest.cancel();
								sLoginRequest = null;
							}
							synchronized (DzApplication.LOCK) {
								sLoginStatus = prevLoginStatus;
								saveLoginStatus();
							}
							piLoginChanged.sendBroadcast(WhatLoginState);
						}
					};
					sLoginBusyView.push(activity);
				}
			}
			return true;
		}
		DzToast.show(R.string.DzCommon_unknownError);
		piLoginChanged.sendBroadcast(WhatLoginState);
		return false;
	}

	/**
	 * 主动发起租信服务器的查询，主要是为了能够不严格的检查用户模版是否有更新
	 */
	public static boolean hello() {
		// getLoginID() returns null when not logged in, so a hello is still sent without a login
		// ID.
		Login.HelloRequest helloRequest = new Login.HelloRequest();
		helloRequest.loginID = getLoginID();
		helloRequest.clientID = getClientID();
		helloRequest.clientOS = getClientOS();
		helloRequest.clientType = getClientType();
		helloRequest.appName = getAppName();
		helloRequest.appVersion = getAppVersion();
		helloRequest.printerSerialNo = getPrinterSerialNo();
		synchronized (DzApplication.LOCK) {
			// 记录最后一次Hello时间，避免切换Visable状态时反复触发
			sLastHelloDate = DzTime.getShownNowTime(DzTime.TimeFormat.Day);
		}
		// Returns true when the request was created, not when it succeeded.
		return ApiResult.request(sCloudURL + "/api/login/hello", helloRequest, RequestMethod.GET, Login.HelloResult.class,
			new ApiResult.Listener<Login.HelloResult>() {
				@Override
				public void onSucceed(Login.HelloResult helloResult) {
					super.onSucceed(helloResult);
					if (isLoginCloud()) {
						// When all three version strings match, only a changed loginID is stored;
						// otherwise the loginID and versions are updated in place and the managers
						// are told to reload.
						if (DzString.equalsIgnoreCase(helloResult.userVersion, sLoginStatus.loginResult.userVersion)
								&& DzString.equalsIgnoreCase(helloResult.modelVersion, sLoginStatus.loginResult.modelVersion)
								&& DzString.equalsIgnoreCase(helloResult.templateVersion, sLoginStatus.loginResult.templateVersion)) {
							if (!DzString.equalsIgnoreCase(helloResult.loginID, sLoginStatus.loginResult.loginID)) {
								synchronized (DzApplication.LOCK) {
									sLoginStatus.loginResult.loginID = helloResult.loginID;
									piLoginChanged.sendBroadcast(WhatLoginInfo, sLoginStatus.loginResult);
									saveLoginStatus();
								}
							}
						}
						else {
							Login.LoginResult loginResult;
							synchronized (DzApplication.LOCK) {
								loginResult = sLoginStatus.loginResult;
								loginResult.loginID = helloResult.loginID;
								loginResult.userVersion = helloResult.userVersion;
								loginResult.modelVersion = helloResult.modelVersion;
								loginResult.templateVersion = helloResult.templateVersion;
								piLoginChanged.sendBroadcast(WhatLoginInfo, loginResult);
								saveLoginStatus();
							}
							UserManager.sUserManager.onLoginChanged(loginResult);
							ModelManager.sModelManager.onLoginChanged(loginResult);
							LabelsManager.sCloudLabels.onLoginChanged(loginResult);
						}
					}
				}

				/**
				 * 请求失败回调
				 * @param apiResult 请求分析结果
				 */
				@Override
				public void onFailed(ApiResult apiResult) {
					if (isLoginCloud()) {
						// Only status codes 9, 12, 19 and 20 are reported, and they reset
						// loginType to 0; any other failure is ignored, and nothing happens when
						// not logged in.
						switch (apiResult.statusCode) {
						case 9:
						case 12:
						case 19:
						case 20:
							super.onFailed(apiResult);
							synchronized (DzApplication.LOCK) {
								if (sLoginStatus.loginResult.loginType != 0) {
									sLoginStatus.loginResult.loginType = 0;
									piLoginChanged.sendBroadcast(WhatLoginState);
									saveLoginStatus();
								}
							}
							break;
						default:
							break;
						}
					}
				}
			}) != null;
	}

	/**
	 * 主动发起租信服务器的查询，主要是为了能够不严格的检查用户模版是否有更新
	 */
	public static boolean version() {
		// Returns false without a request when not logged in.
		if (!isLoginCloud()) {
			return false;
		}
		Map<String, String> params = new HashMap<>();
		params.put(sLoginIDName, getLoginID());
		return ApiResult.request(sCloudURL + "/api/version", params, RequestMethod.GET, Login.UserVersion.class,
			new ApiResult.Listener<Login.UserVersion>() {
				@Override
				public void onSucceed(Login.UserVersion helloResult) {
					super.onSucceed(helloResult);
					if (isLoginCloud()) {
						// Unlike hello(), only the three version strings are refreshed; loginID is
						// left as is.
						if (!DzString.equalsIgnoreCase(helloResult.userVersion, sLoginStatus.loginResult.userVersion)
								|| !DzString.equalsIgnoreCase(helloResult.modelVersion, sLoginStatus.loginResult.modelVersion)
								|| !DzString.equalsIgnoreCase(helloResult.templateVersion, sLoginStatus.loginResult.templateVersion)) {
							Login.LoginResult loginResult;
							synchronized (DzApplication.LOCK) {
								loginResult = sLoginStatus.loginResult;
								loginResult.userVersion = helloResult.userVersion;
								loginResult.modelVersion = helloResult.modelVersion;
								loginResult.templateVersion = helloResult.templateVersion;
								piLoginChanged.sendBroadcast(WhatLoginInfo, loginResult);
								saveLoginStatus();
							}
							UserManager.sUserManager.onLoginChanged(loginResult);
							ModelManager.sModelManager.onLoginChanged(loginResult);
							LabelsManager.sCloudLabels.onLoginChanged(loginResult);
						}
					}
				}

				@Override
				public void onFailed(ApiResult apiResult) {
					// Only codes 9, 12, 19 and 20 are reported, and unlike hello() the login state
					// is never changed here.
					switch (apiResult.statusCode) {
					case 9:
					case 12:
					case 19:
					case 20:
						super.onFailed(apiResult);
						break;
					default:
						break;
					}
				}
			}) != null;
	}

	/**
	 * 退出登录
	 * 	注意：退出登录并不会删除用户登录信息
	 */
	public static void logout() {
		// Only loginType is reset to 0; IDs, names and typed inputs stay in memory and in the
		// saved files.
		if (isLoginCloud()) {
			synchronized(DzApplication.LOCK) {
				sLoginStatus.loginResult.loginType = 0;
				piLoginChanged.sendBroadcast(WhatLoginState);
				saveLoginStatus();
			}
		}
	}

	/**
	 * 查询当前是否是登录状态
	 */
	public static boolean isLoginCloud() {
		synchronized(DzApplication.LOCK) {
			return sLoginStatus.loginResult.isSuccessLogin();
		}
	}

	/**
	 * 查询当前登录类型
	 */
	public static int getLoginType() {
		synchronized(DzApplication.LOCK) {
			return sLoginStatus.loginResult.loginType;
		}
	}

	/**
	 * 获取当前登录名称的显示值
	 */
	public static String getLoginShown() {
		synchronized(DzApplication.LOCK) {
			// Returns null unless logged in; loginType 1 shows the factory name, any other type
			// shows the user name.
			return (!sLoginStatus.loginResult.isSuccessLogin()) ? null
				: (sLoginStatus.loginResult.loginType == 1) ? sLoginStatus.loginResult.factoryName
				: sLoginStatus.loginResult.username;
		}
	}

	/**
	 * 获取当前登录的loginID
	 */
	public static String getLoginID() {
		synchronized(DzApplication.LOCK) {
			return (!sLoginStatus.loginResult.isSuccessLogin()) ? null
				: sLoginStatus.loginResult.loginID;
		}
	}

	public static String getLoginFactoryID() {
		synchronized(DzApplication.LOCK) {
			return (!sLoginStatus.loginResult.isSuccessLogin()) ? null
				: sLoginStatus.loginResult.factoryID;
		}
	}

	public static String getLoginUserID() {
		synchronized(DzApplication.LOCK) {
			// For loginType 1 the factory ID stands in for the user ID, so that login's per-user
			// folder is named by the factory ID.
			return (!sLoginStatus.loginResult.isSuccessLogin()) ? null
				: (sLoginStatus.loginResult.loginType == 1) ? sLoginStatus.loginResult.factoryID
				: sLoginStatus.loginResult.userID;
		}
	}

	/**
	 * 查询当前登录用户是否具备上传模板的权限（登录类型为1、2、3时具备）
	 */
	public static boolean canUploadTemplate() {
		synchronized(DzApplication.LOCK) {
			// Types 1, 2 and 3 allow uploads; everything else, including 0 and the pending 90,
			// does not.
			switch (sLoginStatus.loginResult.loginType) {
			case 1:
			case 2:
			case 3:
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * 查询当前登录用户是否具备删除模板的权限，与上传模板的权限相同
	 */
	public static boolean canDeleteTemplate() {
		return canUploadTemplate();
	}

	/**
	 * 保存全局的登录信息（延迟执行）
	 */
	protected static void saveLoginStatus() {
		synchronized (DzApplication.LOCK) {
			// At most one save is pending; calls within the 100 ms delay are absorbed by it and
			// write the status as it is when the runnable runs.
			if (sAutoSaveRunnable == null) {
				sAutoSaveRunnable = new Runnable() {
					@Override
					public void run() {
						String userID;
						String j;
						synchronized (DzApplication.LOCK) {
							// Cleared under the lock before writing, so a change made during the
							// write schedules a new save rather than being lost.
							sAutoSaveRunnable = null;
							userID = getLoginUserID();
							// Serialized under the lock, then written outside it to keep file I/O
							// out of the critical section.
							j = sLoginStatus.toString(false);
						}
						DzFile.saveString(GlobalManager.sPrivatePath + fnLoginStatus, j);
						// The per-user copy is written only when logged in; it is what auto login,
						// getCloudTemplateInfo and getPrinterFactoryID read back.
						if (!TextUtils.isEmpty(userID)) {
							String cloudPath = FilePathManager.sRemotePath + userID;
							cloudPath = DzFile.getSafePath(cloudPath);
							DzFile.ensureDirExist(cloudPath);
							DzFile.saveString(cloudPath + fnLoginStatus, j);
						}
					}
				};
				DzHandler.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
			}
		}
	}

	public static boolean getCloudTemplateInfo(String userID, Print.TemplateInfo tempInfo) {
		// Reads the saved status in that user's folder; a stored loginResult is enough, the login
		// need not have succeeded, and the method returns true after copying its factoryID and
		// userID.
		if (!TextUtils.isEmpty(userID) && tempInfo != null) {
			String cloudPath = FilePathManager.sRemotePath + userID;
			cloudPath = DzFile.getSafePath(cloudPath);
			String j = DzFile.loadString(cloudPath + fnLoginStatus);
			LoginStatus loginStatus = Base.parse(j, LoginStatus.class);
			if (loginStatus != null && loginStatus.loginResult != null) {
				tempInfo.factoryID = loginStatus.loginResult.factoryID;
				tempInfo.userID = loginStatus.loginResult.userID;
				return true;
			}
		}
		return false;
	}

	public static Login.LoginResult getPrinterFactoryID(String printerSN) {
		Login.LoginResult loginResult = null;
		// First tries the folder named by the factory ID, where factory logins are saved;
		// otherwise scans every user folder for a result with a matching factory ID, ignoring
		// case.
		String factoryID = ModelManager.getPrinterFactoryID(printerSN);
		if (!TextUtils.isEmpty(factoryID)) {
			try {
				// 加载上次的登录信息
				String cloudPath = FilePathManager.sRemotePath + factoryID;
				cloudPath = DzFile.getSafePath(cloudPath);
				String j;
				j = DzFile.loadString(cloudPath + fnLoginStatus);
				LoginStatus loginStatus = Base.parse(j, LoginStatus.class);
				if (loginStatus != null && loginStatus.loginResult != null) {
					return loginStatus.loginResult;
				}
				else for (String userID : LabelsManager.listCloudUserIDs()) {
					// 加载上次的登录信息
					cloudPath = FilePathManager.sRemotePath + userID;
					cloudPath = DzFile.getSafePath(cloudPath);
					j = DzFile.loadString(cloudPath + fnLoginStatus);
					loginStatus = Base.parse(j, LoginStatus.class);
					if (loginStatus != null && loginStatus.loginResult != null) {
						if (DzString.equalsIgnoreCase(factoryID, loginStatus.loginResult.factoryID)) {
							return loginStatus.loginResult;
						}
					}
				}
			}
			catch (Exception e) {
				// Any exception while reading is printed and the method returns null.
				e.printStackTrace();
			}
		}
		return loginResult;
	}

	/**
	 * 客户端唯一标识
	 * 	根据手机信息生成唯一标识
	 * @return 客户端唯一标识
	 */
	public static String getClientID() {
		DisplayMetrics dm = DzApplication.getContext().getResources().getDisplayMetrics();
		// Joins the build serial, display string, manufacturer and screen size with "@"; a 1080 by
		// 2340 screen makes it end in "1080x2340".
		return android.os.Build.SERIAL + "@"
				+ android.os.Build.DISPLAY + "@"
				+ android.os.Build.MANUFACTURER + "@"
				+ dm.widthPixels + "x" + dm.heightPixels;
	}

	/**
	 * 客户端类型【手机型号】
	 * @return 手机型号
	 */
	public static String getClientType() {
		return android.os.Build.MODEL;
	}

	/**
	 * 客户端系统信息
	 * @return 该手机系统信息
	 */
	public static String getClientOS() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * APP版本号
	 * @return APP版本号
	 */
	public static String getAppVersion() {
		// A debug-free version string prefixed with "And_".
		return "And_" + DzApplication.getVersion(false);
	}

	/**
	 * APP名称
	 * @return APP名称
	 */
	public static String getAppName() {
		return DzResource.getString(R.string.app_name);
	}

	/**
	 * 最后一次连接的打印机名称
	 * @return 打印机名称
	 */
	public static String getPrinterSerialNo() {
		DzPrinterInfo printerInfo = DzPrinterInfo.getLastPrinterInfo();
		// Returns null when no printer has been connected; otherwise the last printer's device
		// name is sent.
		return (printerInfo == null) ? null : printerInfo.mDeviceName;
	}
}
