/*
 * Keeps the user list of the currently logged-in factory, cached in memory and in a per-factory
 * file under the private path. A login change loads that factory's file, repairs missing parts,
 * and compares the user version from the login with the version of the held data. A mismatch
 * downloads the list from the cloud, and that list replaces the cache and is broadcast when it
 * differs. Saves are merged into one delayed write on the main handler, which fini runs at once.
 */
package com.syrovia.weida_label.manager;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.manager.IDzManager;
import com.syrovia.view.DzHandler;
import com.syrovia.weida_label.model.ApiResult;
import com.syrovia.weida_label.model.Base;
import com.syrovia.weida_label.model.Login;
import com.syrovia.weida_label.model.User;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserManager implements IDzManager {
	protected User.UserInfos mUserInfos = new User.UserInfos(); // 厂家用户信息

	/*
	 * 单实例对象提供管理器服务
	 */
	public static final UserManager sUserManager = new UserManager();

	/**
	 * 管理器初始化
	 * @param context
	 */
	public static void init(Context context) {
		sUserManager.onLoginChanged(LoginManager.getLoginResult());
	}

	/**
	 * 管理器反初始化
	 */
	public static void fini() {
		synchronized (DzApplication.LOCK) {
			// Writes any pending save immediately, so the latest user data is on disk at shutdown.
			if(sUserManager.mAutoSaveRunnable != null) {
				sUserManager.mAutoSaveRunnable.run();
				sUserManager.mAutoSaveRunnable = null;
			}
		}
	}

	/**
	 * 登录信息更新：更新用户信息
	 */
	public boolean onLoginChanged(Login.LoginResult login) {
		boolean save = false;
		boolean update = false;
		if (login != null && login.loginType != 0 && !TextUtils.isEmpty(login.factoryID)) {
			synchronized (DzApplication.LOCK) {
				// A case-insensitive factory change reloads from that factory's file and
				// broadcasts the switch before any download.
				if (!DzString.equalsIgnoreCase(login.factoryID, mUserInfos.factoryID)) {
					mUserInfos = loadUserInfos(login.factoryID);
					if (mUserInfos == null) {
						mUserInfos = new User.UserInfos();
						save = true;
					}
					if (mUserInfos.items == null) {
						mUserInfos.items = new ArrayList<User.UserInfo>();
						save = true;
					}
					if (TextUtils.isEmpty(mUserInfos.factoryID)) {
						mUserInfos.factoryID = login.factoryID;
						save = true;
					}
					LoginManager.piLoginChanged.sendBroadcast(LoginManager.WhatUserChanged);
				}
				if (!DzString.equalsIgnoreCase(mUserInfos.version, login.userVersion)) {
					mUserInfos.version = login.userVersion;
					save = true;
				}
				// versionL only comes from downloaded data, so a mismatch means the cached users
				// are older than the login announces.
				if (!DzString.equalsIgnoreCase(mUserInfos.version, mUserInfos.versionL)) {
					update = true;
				}
			}
			// Both actions happen after the lock is released, and the save is only scheduled.
			if (save) {
				saveUserInfos();
			}
			if (update) {
				updateUserInfos();
			}
		}
		return false;
	}


	public static final String fnUsers = "_Users.bin"; // 厂家用户信息文件名后缀

	/**
	 * 获取当前登录厂家的用户信息（禁止修改该数据）
	 * @return
	 */
	public User.UserInfos getUserInfos() {
		synchronized (DzApplication.LOCK) {
			return mUserInfos;
		}
	}

	/**
	 * 获得指定厂家的用户信息
	 * @param factoryID
	 * @return
	 */
	public static User.UserInfos loadUserInfos(String factoryID) {
		User.UserInfos users = null;
		if (!TextUtils.isEmpty(factoryID)) {
			String cntx = DzFile.loadString(GlobalManager.sPrivatePath + factoryID + fnUsers);
			users = Base.parse(cntx, User.UserInfos.class);
		}
		return users;
	}


	/**
	 * 保存厂家用户信息
	 */
	protected Runnable mAutoSaveRunnable = null;
	protected void saveUserInfos() {
		synchronized (DzApplication.LOCK) {
			// Calls within 100 ms share one runnable, which writes the cache as it stands when it
			// runs.
			if (mAutoSaveRunnable == null) {
				mAutoSaveRunnable = new Runnable() {

					@Override
					public void run() {
						String fileName;
						String cntx;
						synchronized (DzApplication.LOCK) {
							fileName = mUserInfos.factoryID + UserManager.fnUsers;
							cntx = mUserInfos.toString(false);
							// Cleared under the lock so a later call can schedule a new write,
							// while the file write runs outside the lock.
							mAutoSaveRunnable = null;
						}
						DzFile.saveString(GlobalManager.sPrivatePath + fileName, cntx);
					}
				};
				DzHandler.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
			}
		}
	}

	/**
	 * 更新云端的用户信息
	 */
	protected void updateUserInfos() {
		final String loginID = LoginManager.getLoginID();
		if (!TextUtils.isEmpty(loginID)) {
			final String factoryID = LoginManager.getLoginFactoryID();
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginID", loginID);
			ApiResult.request(LoginManager.sCloudURL + "/api/user", params, RequestMethod.GET, User.UserInfos.class,
					new ApiResult.Listener<User.UserInfos>() {
						/**
						 * 请求成功：检测厂家用户信息
						 */
						@Override
						public void onSucceed(User.UserInfos users) {
							super.onSucceed(users);
							synchronized (DzApplication.LOCK) {
								// Discards a response for a factory that is no longer logged in,
								// using the ID captured when the request was sent.
								if (!DzString.equalsIgnoreCase(factoryID, LoginManager.getLoginFactoryID())) {
									return;
								}
								users.factoryID = factoryID;
								// Equal versions mark the list as current, so no further request
								// is made until the login announces another version.
								users.versionL = users.version;
								// Identical serialised data means no save and no broadcast.
								if (DzString.equals(users.toString(), mUserInfos.toString())) {
									return;
								}
								mUserInfos = users;
							}
							saveUserInfos();
							LoginManager.piLoginChanged.sendBroadcast(LoginManager.WhatUserChanged);
						}
					});
		}
	}

}
