/*
 * Wraps each server reply as a status code plus a payload, and sends HTTP requests whose string
 * bodies are parsed into that form. The request overloads turn a Base argument object into a
 * string map and default to POST, or GET when only a URL is given. They then build a NoHttp string
 * request on a new size-1 queue that is stopped on finish. Each reply goes through parse, which
 * reads statusCode first and converts resultInfo according to it, before reaching the caller's
 * Listener. VersionItems compares a fetched versioned item list with a local copy.
 */
package com.syrovia.weida_label.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzMD5;
import com.syrovia.common.DzToast;
import com.syrovia.net.DzNetUtil;
import com.syrovia.view.DzResource;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiResult {

	public static final int							StatusCode_Success			= 0;

	/**
	 * 异常，服务器端抛出异常<br>
	 * 此时，resultInfo为 Exception 对象
	 */
	public static final int							StatusCode_Exception		= 1;
	/**
	 * 错误的参数<br>
	 * 此时，resultInfo为错误提示字符串
	 */
	public static final int							StatusCode_ErrorParam		= 2;

	/**
	 * 需要升级程序才能使用。
	 */
	public static final int							StatusCode_NeedUpgrade		= 9;
	/**
	 * 错误的密码
	 * 此时，resultInfo为错误提示字符串
	 */
	public static final int							StatusCode_WrongPassword	= 10;
	/**
	 * 需要工厂模式才能访问的API
	 * 此时，resultInfo为错误提示字符串
	 */
	public static final int							StatusCode_NeedFactory		= 11;
	/**
	 * 当前登录账号不允许开启公共访问权限
	 */
	public static final int							StatusCode_NoPublicVisit	= 12;
	/**
	 * 信息已经过期，需要重新登录
	 * 此时，resultInfo为错误提示字符串
	 */
	public static final int							StatusCode_NeedRelogin		= 19;

	/**
	 * 无效的数据（包括无效的ID、错误的外键等）<br>
	 * 此时，resultInfo为错误提示字符串
	 */
	public static final int							StatusCode_InvalidObj		= 20;
	/**
	 * 无效的文件（文件不存在，数据为空等）。
	 */
	public static final int							StatusCode_InvalidFile		= 21;

	/**
	 * 名称重复错误
	 */
	public static final int							StatusCode_DuplicateName	= 30;
	/**
	 * Both same-password codes share one toast in Listener.onFailed.
	 */
	public static final int							StatusCode_SamePassword1	= 31;
	public static final int							StatusCode_SamePassword2	= 32;

	/**
	 * 网络连接不可用<br>
	 * 此时，resultInfo为 Response 对象
	 */
	public static final int							StatusCode_NetNotAvailable	= 90;
	/**
	 * 请求失败（网络不可达，服务器不可达等）<br>
	 * 此时，resultInfo为 Response 对象
	 */
	public static final int							StatusCode_NetRequestFailed	= 91;
	/**
	 * 请求超时
	 */
	public static final int							StatusCode_RequestTimeout	= 92;
	/**
	 * 返回错误的状态代码<br>
	 * 此时，resultInfo为 Response 对象
	 */
	public static final int							StatusCode_NetWrongCode		= 93;

	/**
	 * Holds one of the StatusCode_ constants, and it decides what type resultInfo has.
	 */
	public int										statusCode;
	/**
	 * On success this is an instance of the requested class and on code 1 an ApiResult.Exception.
	 * Other server codes give a String. Failures built locally (90 to 93) carry the NoHttp
	 * Response.
	 */
	public Object									resultInfo;

	/**
	 * Uses GET and adds no parameters.
	 */
	public static <T> Request<String> request(final String url, Class<T> clsResultInfo, Listener<T> listener) {
		return request(url, (Map<String, String>) null, RequestMethod.GET, clsResultInfo, listener);
	}

	public static <T> Request<String> request(final String url, Base args, Class<T> clsResultInfo, Listener<T> listener) {
		return request(url, args, RequestMethod.POST, clsResultInfo, listener);
	}

	/**
	 * Flattens args through fieldsToMap into a fresh map; null args give a null map, so no
	 * parameters are added.
	 */
	public static <T> Request<String> request(final String url, Base args, RequestMethod method, Class<T> clsResultInfo,
			Listener<T> listener) {
		Map<String, String> mapArgs = null;
		if (args != null) {
			mapArgs = new HashMap<String, String>();
			args.fieldsToMap(mapArgs);
		}
		return request(url, mapArgs, method, clsResultInfo, listener);
	}

	public static <T> Request<String> request(final String url, Map<String, String> args, Class<T> clsResultInfo, Listener<T> listener) {
		return request(url, args, RequestMethod.POST, clsResultInfo, listener);
	}

	/**
	 * Returns the queued request so the caller can keep it, or null if creating or queuing it
	 * threw. mRequest is set before queuing, so getRequest already works inside onStart.
	 */
	public static <T> Request<String> request(final String url, Map<String, String> args, RequestMethod method, final Class<T> clsResultInfo,
			final Listener<T> listener) {
		Request<String> request = null;
		try {
			request = NoHttp.createStringRequest(url, method);

			if (args != null && args.size() > 0) request.add(args);
			// Always asks the network and never serves a cached reply.
			request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);

			if (listener != null) listener.mRequest = request;

			// Each call gets its own queue, and onFinish stops it, so queues are not shared
			// between calls.
			final RequestQueue requestQueue = NoHttp.newRequestQueue(1);
			requestQueue.add(1, request, new OnResponseListener<String>() {

				@Override
				public void onStart(int what) {
					if (listener != null) {
						listener.onStart();
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSucceed(int what, Response<String> response) {
					if (listener == null) return;

					// NoHttp reports any completed exchange here, so a non-200 code is turned into
					// a NetWrongCode failure.
					if (response.responseCode() != 200) {
						// 返回错误的状态代码。
						listener.onFailed(new ApiResult(StatusCode_NetWrongCode, response));
					} else {
						ApiResult ret = parse(response.get(), clsResultInfo);
						// A success without a result is as unusable as a reply that can't be parsed.
						if (ret == null || (ret.statusCode == StatusCode_Success && ret.resultInfo == null)) {
							listener.onFailed(new ApiResult(StatusCode_NetWrongCode, response));
						} else if (ret.statusCode == StatusCode_Success) {
							T t = null;
							try {
								t = (T) ret.resultInfo;
							} catch (Throwable ex) {
								listener.onFailed(new ApiResult(StatusCode_Exception, ex.getMessage()));
								t = null;
							}
							if (t != null) listener.onSucceed(t);
						} else {
							// Server-side error codes pass through unchanged, with the String or
							// Exception payload that parse chose.
							listener.onFailed(ret);
						}
					}
				}

				@Override
				public void onFailed(int what, Response<String> response) {
					if (listener != null) {
						// 请求失败
						java.lang.Exception ex = response.getException();
						// Timeouts are checked first, so they are reported as RequestTimeout
						// whatever the connectivity. Otherwise the device's network state decides
						// between RequestFailed and NetNotAvailable.
						if (ex instanceof SocketTimeoutException 
								|| ex instanceof TimeoutError) {
							listener.onFailed(new ApiResult(StatusCode_RequestTimeout, response));

						} else if (DzNetUtil.isNetworkAvailable(DzApplication.getContext())) {
							listener.onFailed(new ApiResult(StatusCode_NetRequestFailed, response));
						} else {
							listener.onFailed(new ApiResult(StatusCode_NetNotAvailable, response));
						}
					}
				}

				@Override
				public void onFinish(int what) {
					requestQueue.stop();
				}
			});

		} catch (Throwable e) {
			e.printStackTrace();
			request = null;
		}
		return request;
	}

	/**
	 * Callbacks for one request; onStart and onSucceed do nothing unless overridden, and onFailed
	 * shows a toast.
	 */
	public static class Listener<T> {

		protected Request<String> mRequest;

		public Request<String> getRequest() {
			return mRequest;
		}

		public void onStart() {

		};

		public void onSucceed(T result) {

		};

		/**
		 * Maps known codes to their own message. Any other code, e.g. 93 or 1, falls to the
		 * default branch, which formats general_net_error with the number itself. Overriding
		 * without calling super suppresses the toast.
		 */
		public void onFailed(ApiResult result) {
			int toastId;

			switch (result.statusCode) {
			case ApiResult.StatusCode_NeedUpgrade:
				toastId = R.string.dzview_msg_client_need_upgrade;
				break;

			case ApiResult.StatusCode_WrongPassword:
				toastId = R.string.api_error_wrong_password;
				break;

			case ApiResult.StatusCode_NeedFactory:
				toastId = R.string.api_error_need_factory;
				break;

			case ApiResult.StatusCode_NoPublicVisit:
				toastId = R.string.api_error_no_public_visit;
				break;

			case ApiResult.StatusCode_NeedRelogin:
				toastId = R.string.api_error_need_relogin;
				break;

			case ApiResult.StatusCode_InvalidObj:
				toastId = R.string.api_error_invalid_obj;
				break;

			case ApiResult.StatusCode_InvalidFile:
				toastId = R.string.api_error_invalid_file;
				break;

			case ApiResult.StatusCode_DuplicateName:
				toastId = R.string.api_error_duplicate_name;
				break;

			case ApiResult.StatusCode_SamePassword1:
			case ApiResult.StatusCode_SamePassword2:
				toastId = R.string.api_error_same_password;
				break;

			case ApiResult.StatusCode_NetNotAvailable:
				toastId = R.string.dzview_msg_not_open_network;
				break;

			case ApiResult.StatusCode_RequestTimeout:
				toastId = R.string.net_request_timeout;
				break;

			default:
				// 其它错误直接显示状态代码
				DzToast.show(DzResource.getString(R.string.general_net_error, Integer.valueOf(result.statusCode)));
				return;
			}
			DzToast.show(DzResource.getString(toastId));
		};
	}

	public ApiResult() {

	}

	public ApiResult(int statusCode, Object resultInfo) {
		this.statusCode = statusCode;
		this.resultInfo = resultInfo;
	}

	/**
	 * Returns null when the text does not give a JSON object with a statusCode key, or when any
	 * step throws; request treats null as NetWrongCode.
	 */
	public static <T> ApiResult parse(String returnInfo, Class<T> clsResultInfo) {
		ApiResult result = null;
		try {
			// 因为 ApiResult.resultInfo 与服务器端返回的类型不一定一致，
			// 所以我们首先通过 JSONObject 来解析，最后再根据状态代码决定如何转换 resultInfo
			JSONObject json = Base.parse(returnInfo);
			if (json != null && json.containsKey("statusCode")) {
				result = new ApiResult();
				result.statusCode = json.getIntValue("statusCode");
				if (result.statusCode == StatusCode_Success) {
					// The payload type is known only once the code is read. A missing resultInfo
					// leaves null here, which request rejects for a success.
					result.resultInfo = json.getObject("resultInfo", clsResultInfo);
				} else if (result.statusCode == StatusCode_Exception) {
					result.resultInfo = json.getObject("resultInfo", Exception.class);
				} else {
					try {
						// Any other code keeps resultInfo as text; if that read throws, resultInfo
						// stays null and the code is still returned.
						result.resultInfo = json.getString("resultInfo");
					} catch (Throwable ex) {
					}
				}
			}
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}

	/**
	 * Null is hashed as the empty string, and "@" is appended before MD5, so "abc" is hashed as
	 * "abc@".
	 */
	public static String hashPassword(String password) {
		if (password == null) password = "";
		return DzMD5.getMD5(password + "@");
	}

	/**
	 * Shape of the payload for StatusCode_Exception. Because it shadows java.lang.Exception inside
	 * ApiResult, the request failure handler names java.lang.Exception in full.
	 */
	public static class Exception extends Base {
		@JSONField
		public String	message;
		@JSONField
		public String	stackTrace;
	}

	public static class Version extends Base {
		@JSONField
		public String version;
	}

	/**
	 * A list of CBase items with a version string, compared as a unit against a stored copy.
	 */
	public static abstract class VersionItems<T extends Base.CBase> extends Base {
		@JSONField
		public String					type;
		@JSONField
		public String					version;
		@JSONField
		public String					versionL;

		@JSONField
		public List<T>					items		= new ArrayList<T>();

		/**
		 * A null local copy counts as BothChanged. Otherwise the version strings give Equal or
		 * VersionChanged, and that is merged by CBase.union with the item comparison.
		 */
		public CResult compareTo(VersionItems<T> local) {
			if (local == null) return CResult.BothChanged;

			CResult ret = TextUtils.equals(version, local.version) ? CResult.Equal : CResult.VersionChanged;

			return CBase.union(ret, compareTo(items, local.items));
		}

		/**
		 * Two null or empty lists are Equal, and exactly one empty list is BothChanged. Otherwise
		 * items are compared pairwise by position, so the same items in another order are compared
		 * against different partners.
		 */
		public static <T extends CBase> CResult compareTo(List<T> newItems, List<T> oldItems) {
			if (newItems == null || newItems.isEmpty()) {
				if (oldItems == null || oldItems.isEmpty()) return CResult.Equal;
				if (oldItems != null && !oldItems.isEmpty()) return CResult.BothChanged;
			} else if (oldItems == null || oldItems.isEmpty()) {
				if (newItems != null && !newItems.isEmpty()) return CResult.BothChanged;
			}

			// Both lists are non-empty here, since every empty case returned above.
			if (newItems.size() != oldItems.size()) return CResult.BothChanged;

			CResult ret = CResult.Equal;

			for (int i = 0; i < newItems.size(); i++) {
				T itemNew = newItems.get(i);
				T itemOld = oldItems.get(i);
				// A null on only one side at the same position is BothChanged, and two nulls count
				// as equal.
				if (itemNew == null) {
					if (itemOld != null) {
						return CResult.BothChanged;
					}
				} else {
					if (itemOld == null) {
						return CResult.BothChanged;
					}
					ret = CBase.union(ret, itemNew.compareTo(itemOld));

					// BothChanged is returned at once, because further unions can add nothing to
					// it.
					if (ret == CResult.BothChanged) return CResult.BothChanged;
				}
			}
			return ret;
		}
	}
}
