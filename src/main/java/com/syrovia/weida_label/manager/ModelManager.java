/*
 * Keeps the model list of the currently logged-in factory, cached in memory and in a per-factory
 * file under the private path. A login change loads that factory's file, fills in missing parts,
 * and checks the version announced by the login against the version of the data held. A mismatch
 * starts a cloud download, which replaces the cache when it differs. Writes are merged through one
 * delayed runnable on the main handler, and fini runs that runnable at once.
 */
package com.syrovia.weida_label.manager;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.manager.IDzManager;
import com.syrovia.view.DzHandler;
import com.syrovia.weida_label.model.ApiResult;
import com.syrovia.weida_label.model.Base;
import com.syrovia.weida_label.model.Login;
import com.syrovia.weida_label.model.Model;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelManager implements IDzManager {
	protected Model.ModelInfos mModelInfos = new Model.ModelInfos(); // 厂家型号信息

	/*
	 * 单实例对象提供管理器服务
	 */
	public static final ModelManager sModelManager = new ModelManager();

	/**
	 * 管理器初始化
	 * @param context
	 */
	public static void init(Context context) {
		sModelManager.onLoginChanged(LoginManager.getLoginResult());
	}

	/**
	 * 管理器反初始化
	 */
	public static void fini() {
		synchronized (DzApplication.LOCK) {
			// Flushes a save still waiting on the main handler, so the latest data reaches the
			// file before shutdown.
			if(sModelManager.mAutoSaveRunnable != null) {
				sModelManager.mAutoSaveRunnable.run();
				sModelManager.mAutoSaveRunnable = null;
			}
		}
	}

	/**
	 * 登录信息更新：更新型号信息
	 */
	public boolean onLoginChanged(Login.LoginResult login) {
		boolean save = false;
		boolean update = false;
		if (login != null && login.loginType != 0 && !TextUtils.isEmpty(login.factoryID)) {
			synchronized (DzApplication.LOCK) {
				// Factory IDs compare case-insensitively. A switch reloads that factory's file,
				// and the result may be null when nothing usable was read.
				if (!DzString.equalsIgnoreCase(login.factoryID, mModelInfos.factoryID)) {
					mModelInfos = loadModelInfos(login.factoryID);
					if (mModelInfos == null) {
						mModelInfos = new Model.ModelInfos();
						save = true;
					}
					if (mModelInfos.items == null) {
						mModelInfos.items = new ArrayList<Model.ModelInfo>();
						save = true;
					}
					if (TextUtils.isEmpty(mModelInfos.factoryID)) {
						mModelInfos.factoryID = login.factoryID;
						save = true;
					}
					LoginManager.piLoginChanged.sendBroadcast(LoginManager.WhatModelChanged);
				}
				if (!DzString.equalsIgnoreCase(mModelInfos.version, login.modelVersion)) {
					mModelInfos.version = login.modelVersion;
					save = true;
				}
				// versionL is only set from downloaded data, so a difference means the held list
				// is older than the announced one. For example, versionL "3" with login version
				// "4" starts a download.
				if (!DzString.equalsIgnoreCase(mModelInfos.version, mModelInfos.versionL)) {
					update = true;
				}
			}
			// Saving and downloading run after the lock is released, and saving only schedules a
			// write.
			if (save) {
				saveModelInfos();
			}
			if (update) {
				updateModelInfos();
			}
		}
		return false;
	}


	public static final String fnModels = "_Models.bin"; // 厂家型号信息文件名后缀

	/**
	 * 获取当前登录厂家的型号信息（禁止修改该数据）
	 * @return
	 */
	public Model.ModelInfos getModelInfos() {
		synchronized (DzApplication.LOCK) {
			return mModelInfos;
		}
	}

	/**
	 * 获得指定厂家的型号信息
	 * @param factoryID
	 * @return
	 */
	public static Model.ModelInfos loadModelInfos(String factoryID) {
		Model.ModelInfos models = null;
		if (!TextUtils.isEmpty(factoryID)) {
			String cntx = DzFile.loadString(GlobalManager.sPrivatePath + factoryID + fnModels);
			models = Base.parse(cntx, Model.ModelInfos.class);
		}
		return models;
	}

	/**
	 * Scans every file ending in the model suffix and returns the factoryID of the first one in
	 * listing order whose items contain the printer's model, compared case-insensitively. It
	 * returns null when the printer name gives no model or no file matches. Only files are read,
	 * so a change still waiting in the delayed save is not seen.
	 */
	public static String getPrinterFactoryID(String printerName) {
		String modelName = BluetoothUtils.getPrinterModel(printerName);
		if (!TextUtils.isEmpty(modelName)) {
			List<String> fileNames = DzFile.listFiles(GlobalManager.sPrivatePath, "*" + fnModels);
			if (fileNames != null && !fileNames.isEmpty()) {
				for (String fileName : fileNames) {
					String cntx = DzFile.loadString(GlobalManager.sPrivatePath + fileName);
					Model.ModelInfos models = Base.parse(cntx, Model.ModelInfos.class);
					if (models != null && models.items != null) {
						for (Model.ModelInfo model : models.items) {
							if (DzString.equalsIgnoreCase(model.modelName, modelName)) {
								return models.factoryID;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 保存厂家型号信息
	 */
	protected Runnable mAutoSaveRunnable = null;
	/**
	 * Only one save is pending at a time. It serialises the cache as it is when it runs, so
	 * several calls within 100 ms produce one write of the latest data.
	 */
	protected void saveModelInfos() {
		synchronized (DzApplication.LOCK) {
			if (mAutoSaveRunnable == null) {
				mAutoSaveRunnable = new Runnable() {

					@Override
					public void run() {
						String fileName;
						String cntx;
						synchronized (DzApplication.LOCK) {
							// Clearing the field under the lock lets later calls schedule a new
							// write, while the file write itself happens outside the lock.
							fileName = mModelInfos.factoryID + ModelManager.fnModels;
							cntx = mModelInfos.toString(false);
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
	 * 更新云端的型号信息
	 */
	protected void updateModelInfos() {
		final String loginID = LoginManager.getLoginID();
		if (!TextUtils.isEmpty(loginID)) {
			final String factoryID = LoginManager.getLoginFactoryID();
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginID", loginID);
			ApiResult.request(LoginManager.sCloudURL + "/api/factory/model", params, RequestMethod.GET, Model.ModelInfos.class,
					new ApiResult.Listener<Model.ModelInfos>() {
						/**
						 * 请求成功：检测厂家型号信息
						 */
						@Override
						public void onSucceed(Model.ModelInfos models) {
							super.onSucceed(models);
							synchronized (DzApplication.LOCK) {
								// The factory was captured when the request was made, so a
								// response that arrives after a factory switch is dropped here.
								if (!DzString.equalsIgnoreCase(factoryID, LoginManager.getLoginFactoryID())) {
									return;
								}
								models.factoryID = factoryID;
								// Setting versionL equal to version marks the data as current.
								// onLoginChanged then requests again only when a different version
								// is announced.
								models.versionL = models.version;
								// The serialised forms are compared, and identical data causes no
								// save and no broadcast.
								if (DzString.equals(models.toString(), mModelInfos.toString())) {
									return;
								}
								mModelInfos = models;
							}
							saveModelInfos();
							LoginManager.piLoginChanged.sendBroadcast(LoginManager.WhatModelChanged);
						}
					});
		}
	}
	
}
