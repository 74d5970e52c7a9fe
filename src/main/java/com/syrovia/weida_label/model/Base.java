/*
 * The common base for the JSON models. fastjson converts them to and from text, and fieldsToMap
 * turns annotated fields into request parameters. CBase and CResult let a model report whether a
 * newer copy differs in version, content or both.
 */
package com.syrovia.weida_label.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.util.Map;

public abstract class Base implements Cloneable {

	@Override
	public Base clone() {
		Base ret = null;
		try {
			// Object.clone copies fields shallowly, so lists and nested models are shared with the
			// original; if cloning fails, null is returned.
			ret = (Base) super.clone();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this, true);
	}

	public String toString(boolean prettyFormat) {
		return JSON.toJSONString(this, prettyFormat);
	}

	/**
	 * A hook run after fastjson fills an object in parse(String, Class); returning false makes
	 * that parse yield null.
	 */
	protected boolean parse() {
		return true;
	}

	public static abstract class CBase extends Base {
		public abstract CResult compareTo(CBase _local);

		/**
		 * Equal leaves the other value unchanged, BothChanged wins over anything, and
		 * VersionChanged combined with ContentChanged gives BothChanged. The order of the
		 * arguments never changes the result.
		 */
		public static CResult union(CResult _new, CResult _old) {
			switch (_new) {
			case Equal:
				return _old;
			case VersionChanged:
				switch (_old) {
				case ContentChanged:
				case BothChanged:
					return CResult.BothChanged;
				default:
					return CResult.VersionChanged;
				}
			case ContentChanged:
				switch (_old) {
				case VersionChanged:
				case BothChanged:
					return CResult.BothChanged;
				default:
					return CResult.ContentChanged;
				}
			case BothChanged:
				return CResult.BothChanged;
			}
			return _new;
		}

		/**
		 * Example: content changed with the version unchanged gives ContentChanged.
		 */
		public static CResult union(boolean contentChanged, boolean versionChanged) {
			if (contentChanged) {
				return versionChanged ? CResult.BothChanged : CResult.ContentChanged;
			}
			return versionChanged ? CResult.VersionChanged : CResult.Equal;
		}
	}

	public void fieldsToMap(Map<String, String> map) {
		fieldsToMap(this, map);
	}

	public static void fieldsToMap(Object obj, Map<String, String> map) {
		if (obj != null) {
			Class<?> cls = obj.getClass();
			// Walks from the concrete class up to, but not including, Base, so inherited fields
			// are sent too. A superclass field with the same name overwrites the subclass entry.
			while (cls != null && cls != Object.class && cls != Base.class) {
				// 遍历所有字段
				for (Field field : cls.getDeclaredFields()) {
					JSONField anno = field.getAnnotation(JSONField.class);
					// Only @JSONField fields with serialize enabled are used. Null values are
					// skipped, other values pass through toString, and a field that cannot be read
					// is printed and skipped.
					if (anno != null && anno.serialize()) {
						try {
							Object value = field.get(obj);
							if (value != null) {
								map.put(field.getName(), value.toString());
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				cls = cls.getSuperclass();
			}
		}
	}

	public static <T extends Base> T parse(String info, Class<T> clazz) {
		T ret = null;
		try {
			ret = JSON.parseObject(info, clazz);
			if (ret != null) {
				ret = ret.parse() ? ret : null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static JSONObject parse(String info) {
		JSONObject ret = null;
		try {
			ret = JSON.parseObject(info);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static enum CResult {
		Equal, VersionChanged, ContentChanged, BothChanged
	}
}
