/*
 * Describes one typed property of an owner class: the main constructor fixes owner, primary name,
 * lookup key, default value, flag bits and parser, then registers every name from
 * DzString.splitUnique with DzFactory. The typed constructors wrap primitive defaults in
 * DzInteger, DzFloat or DzBoolean and choose a matching DzParser. The cloning constructors reuse
 * the name, flags or parser of an existing property under a new owner. The get methods convert any
 * stored value to the property's type and fall back to DefValue when conversion fails. Equality
 * compares keys and can also resolve through DzFactory lookups on the owner classes.
 */
package com.syrovia.editor;

import android.annotation.SuppressLint;

import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzClass;
import com.syrovia.common.DzEnum;
import com.syrovia.common.DzFloat;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

import java.util.ArrayList;

/**
 * 自描述属性信息类，通过与DzParser的配合，成为多项实用工具实现的共同基础
 * <p>只允许一次性的容器初始化赋值(设置默认值)，再也无权修改</p>
 * 
 * <br/><br/>
 * 自描述属性值存取的特点包括：
 * <p>可通过全局Factory管理类进行自描述属性的查询</p>
 * <p>可通过默认值来限定取值范围，以默认值的类型作为判定属性类型的条件</p>
 * <p>对于标准容器的Object，String，Integer，Boolean等，通过默认值，自动创建相应的解析类</p>
 * <p>对于枚举值属性，需要给定相应的枚举值列表</p>
 * <p>属性支持的新特点包括：UseHexadecimal用以表示Hexadecimal格式输出, XmlAttribute用以表示XML属性</p>
 */
@SuppressLint("DefaultLocale")
public class DzProperty {

	/********************************************************************************************
	 * 自描述属性的动作宏的定义，二进制相与则得到相应的动作
	 */
	/**
	 * 默认值，改变该属性值不发生任何动作
	 */
	public static final int				AffectNone			= 0x00000000;
	/**
	 * 外界显示的图形，改变该属性值后，需要重新刷新显示画面
	 */
	public static final int				AffectView			= 0x00000001;
	/**
	 * 数据本身，改变该属性值后，需要计算相关的必要数据
	 */
	public static final int				AffectData			= 0x00000002;
	/**
	 * 改变该属性值后，需要刷新显示属性值
	 */
	public static final int				AffectProp			= 0x00000010;

	/**
	 * 表明属性修改后，将引起一系列修改后动作，用以判定何种修改方才能实现相应动作的函数检测
	 */
	public static final int				NeedTrigger			= 0x00000080;
	/**
	 * 表明保存到文件时作为属性保存
	 */
	public static final int				XmlAttribute		= 0x00002000;
	/**
	 * 表明属性修改后，保存文件时该属性值亦将保存至文件中
	 */
	public static final int				XmlForceSave		= 0x00001000;
	/**
	 * 表明属性修改后，将影响视图、数据、属性显示及文件保存
	 */
	public static final int				AllAffectViews		= 0x00001013;
	
	/**
	 * 使用Enum名称
	 */
	public static final int				UseEnumName			= 0x00000100;
	/**
	 * 以Hexadecimal进行输出
	 */
	public static final int				UseHexadecimal		= 0x00000100;

	/********************************************************************************************
	 * 以下为自描述属性类的成员变量定义：宿主class， 属性名称， 属性键值， 默认值， 标记位， 输入/输出方式
	 */

	/**
	 * 属主类
	 */
	public final Class<?>				Owner;

	/**
	 * 属性名称，根据空格分隔，可设置多重名称
	 */
	public final String					Name;

	/**
	 * 键值
	 */
	public final String					Key;

	/**
	 * 默认值，用于最终存取
	 */
	public final Object					DefValue;

	/**
	 * 标注各种标记位，对应各种资源同步功能的实现描述
	 */
	public final int					Flags;

	/**
	 * 辅助类，用于输出/写入文件，或者显示字符串
	 */
	public final DzParser				Parser;

	/********************************************************************************************
	 * 以下为构造函数声明，限定属性构造的最终入口，以及各种默认类型的构造函数
	 */

	/**
	 * 最终构造函数，基于上述变量定义的各种Owner，Name(s)， DefValue，Flag，Parser，以及注册等，实现最终的构造
	 */
	public DzProperty(Class<?> owner, String names, Object defValue, int flags, DzParser parser) {
		Owner = owner;
		DefValue = defValue;
		Flags = flags;
		// A null parser becomes sObjectParser, so Parser is never null and valueOf, getString and
		// getShown call it without checks.
		Parser = parser != null ? parser : DzParser.sObjectParser;

		// Only the first entry becomes Name; the remaining entries act as aliases that reach this
		// instance through DzFactory alone.
		ArrayList<String> strSet = DzString.splitUnique(names);
		// If names yields no entries, Name is "" and the loop below registers nothing, so the
		// property cannot be found through the factory.
		Name = strSet.size() > 0 ? strSet.get(0) : "";
		// Key comes from the primary name only, which is why equals and hashCode ignore aliases
		// unless they go through DzFactory.
		Key = DzString.toKey(Name);
		// 将所有名称(包括别名)注册到Factory中
		for (String name : strSet) {
			// Registration is the last step, after every final field is assigned, so a factory
			// lookup never sees a half-built property.
			DzFactory.addProperty(name, this);
		}
	}

	/**
	 * 构造一个int型的属性专用构造函数：name(s)， int型默认值，属性flag定义
	 */
	public DzProperty(Class<?> owner, String name, int defValue, int flags) {
		// 检查是否为以十六进制输出
		this(owner, name, new DzInteger(defValue), flags, (flags & UseHexadecimal) != 0 ? DzParser.sHexadecimalParser : DzParser.sIntegerParser);
	}

	/**
	 * 构造一个float型的属性专用构造函数：name(s)， float型默认值，属性flag定义
	 */
	public DzProperty(Class<?> owner, String name, float defValue, int flags) {
		// The default is wrapped as DzFloat and read back with sFloatParser.
		this(owner, name, new DzFloat(defValue), flags, DzParser.sFloatParser);
	}

	/**
	 * 构造一个double型的属性专用构造函数：name(s)， double型默认值，属性flag定义
	 */
	public DzProperty(Class<?> owner, String name, double defValue, int flags) {
		// Double defaults share the DzFloat wrapper and float parser, so the property keeps no
		// separate double type.
		this(owner, name, new DzFloat(defValue), flags, DzParser.sFloatParser);
	}

	/**
	 * 构造一个String型的属性专用构造函数：name(s)， String型默认值， 属性flag定义
	 */
	public DzProperty(Class<?> owner, String name, String defValue, int flags) {
		// String defaults are stored unwrapped; getString and getShown return them through
		// sStringParser.
		this(owner, name, defValue, flags, DzParser.sStringParser);
	}

	/**
	 * 构造一个boolean型的属性专用构造函数：name(s)， boolean型默认值， 属性flag定义
	 */
	public DzProperty(Class<?> owner, String name, boolean defValue, int flags) {
		// The default is wrapped as DzBoolean, which getBoolean and isDefValue then work with.
		this(owner, name, new DzBoolean(defValue), flags, DzParser.sBooleanParser);
	}

	/**
	 * 构造一个Object型的属性专用构造函数：name(s)， Object型默认值，属性flag定义
	 */
	public DzProperty(Class<?> owner, String name, Object defValue, int flags) {
		// Java picks this overload for any reference default that is not a String, so a boxed
		// Integer default lands here with sObjectParser instead of taking the int path.
		this(owner, name, defValue, flags, DzParser.sObjectParser);
	}

	/**
	 * 用于Enum型的属性构造函数：name(s), Enum型的合法值列表, Enum型的默认值
	 */
	public <T extends Enum<T>> DzProperty(Class<?> owner, String name, T[] values, T defValue, int flags) {
		// The tested bit is 0x100, the same value as UseHexadecimal: when set, the enum uses
		// DzEnumParser over values, otherwise DzIndexParser.
		this(owner, name, defValue, flags, (flags & UseEnumName) != 0 ? new DzParser.DzEnumParser(values) : new DzParser.DzIndexParser(values));
	}

	/********************************************************************************************
	 * 用于“克隆”属性定义的现成定义, 可替换Owner，以及Flags或DefValue
	 * 主要用于同名属性在不同类上定义时，存取限定时，可以借用这个宏来处理
	 */
	public DzProperty(Class<?> owner, int flags, DzProperty prevProp) {
		// Keeps name, default and parser and replaces the flags; the main constructor registers
		// the same names again for this new instance.
		this(owner, prevProp.Name, prevProp.DefValue, flags, prevProp.Parser);
	}

	/**
	 * The parser is copied from prevProp and not chosen again from the new default's type, so the
	 * default must suit prevProp's parser.
	 */
	public DzProperty(Class<?> owner, DzProperty prevProp, Object defValue) {
		this(owner, prevProp.Name, defValue, prevProp.Flags, prevProp.Parser);
	}

	/**
	 * The int is wrapped as DzInteger whatever prevProp's parser is.
	 */
	public DzProperty(Class<?> owner, DzProperty prevProp, int defValue) {
		this(owner, prevProp.Name, new DzInteger(defValue), prevProp.Flags, prevProp.Parser);
	}

	public DzProperty(Class<?> owner, DzProperty prevProp, float defValue) {
		this(owner, prevProp.Name, new DzFloat(defValue), prevProp.Flags, prevProp.Parser);
	}

	public DzProperty(Class<?> owner, DzProperty prevProp, double defValue) {
		this(owner, prevProp.Name, new DzFloat(defValue), prevProp.Flags, prevProp.Parser);
	}

	public DzProperty(Class<?> owner, DzProperty prevProp, boolean defValue) {
		this(owner, prevProp.Name, new DzBoolean(defValue), prevProp.Flags, prevProp.Parser);
	}

	public DzProperty(Class<?> owner, DzProperty prevProp, String defValue) {
		this(owner, prevProp.Name, defValue, prevProp.Flags, prevProp.Parser);
	}

	public <T extends Enum<T>> DzProperty(Class<?> owner, DzProperty prevProp, T defValue) {
		this(owner, prevProp.Name, defValue, prevProp.Flags, prevProp.Parser);
	}

	/********************************************************************************************
	 * 用于“克隆”属性定义的现成定义, 并改名, 可替换Owner，Name以及DefValue
	 * 主要用于同名属性在不同类上定义时，存取限定时，通过“克隆”提供限定类型，通过“改名”创造新属性
	 */
	public DzProperty(Class<?> owner, DzProperty prevProp, String name, Object defValue) {
		// Registers the new name(s) instead of prevProp's; only flags and parser carry over.
		this(owner, name, defValue, prevProp.Flags, prevProp.Parser);
	}

	public DzProperty(Class<?> owner, DzProperty prevProp, String name, int defValue) {
		this(owner, name, new DzInteger(defValue), prevProp.Flags, prevProp.Parser);
	}

	public DzProperty(Class<?> owner, DzProperty prevProp, String name, float defValue) {
		this(owner, name, new DzFloat(defValue), prevProp.Flags, prevProp.Parser);
	}

	public DzProperty(Class<?> owner, DzProperty prevProp, String name, double defValue) {
		this(owner, name, new DzFloat(defValue), prevProp.Flags, prevProp.Parser);
	}

	public DzProperty(Class<?> owner, DzProperty prevProp, String name, boolean defValue) {
		this(owner, name, new DzBoolean(defValue), prevProp.Flags, prevProp.Parser);
	}

	public DzProperty(Class<?> owner, DzProperty prevProp, String name, String defValue) {
		this(owner, name, defValue, prevProp.Flags, prevProp.Parser);
	}

	public <T extends Enum<T>> DzProperty(Class<?> owner, DzProperty prevProp, String name, T defValue) {
		this(owner, name, defValue, prevProp.Flags, prevProp.Parser);
	}

	/********************************************************************************************
	 * 常用属性值操作的实现： 将输入值转换为各种类型，不改变宿主对象
	 */

	/**
	 * 通过相应的解析器将输入值转换成该属性的值对象
	 */
	public Object valueOf(Object obj) {
		// Conversion depends wholly on the parser chosen at construction.
		return Parser.valueOf(obj);
	}

	/**
	 * 将该输入Object属性专属值转换成可识别int类型输出，出错则输出缺省值的整型值
	 * (用于Integer类型属性专属值的获取，同时兼容String输入类型,)
	 */
	public int getInteger(Object obj) {
		// The result starts at 0 and keeps that value when neither obj nor DefValue parses as
		// DzInteger.
		int result = 0;
		DzInteger ret = DzInteger.parse(obj);
		if (ret != null)
			result = ret.value;
		else
			result = (ret = DzInteger.parse(DefValue)) != null ? ret.value : result;
		return result;
	}

	/**
	 * 将该输入Object属性专属值转换成可识别float类型输出，出错则输出缺省值的浮点值
	 * (用于Float类型属性专属值的获取，同时兼容String输入类型,)
	 */
	public float getFloat(Object obj) {
		// As in getInteger, the result stays 0.0f when neither obj nor DefValue parses.
		float result = 0.0f;
		DzFloat ret = DzFloat.parse(obj);
		if (ret != null)
			result = ret.value;
		else
			result = (ret = DzFloat.parse(DefValue)) != null ? ret.value : result;
		return result;
	}

	/**
	 * 将该输入Object属性专属值转换成可识别String类型(通过相应的解析器)输出，出错则输出缺省值的字符串值
	 */
	public String getString(Object obj) {
		// Unlike getShown, this can return null: when both conversions fail or obj and DefValue
		// are both null.
		String result = null;
		if (obj != null) {
			result = Parser.toString(obj);
			if (result != null)
				return result;
		}
		if (DefValue != null)
			result = Parser.toString(DefValue);
		return result;
	}

	/**
	 * 获取用于显示的字符串(通过相应的解析器)，出错则使用缺省值，都无效时返回空字符串
	 */
	public String getShown(Object obj) {
		// Same order as getString, obj then DefValue, but ends with "" so callers showing the
		// value need no null check.
		String result = null;
		if (obj != null) {
			result = Parser.toShown(obj);
			if (result != null)
				return result;
		}
		if (DefValue != null) {
			result = Parser.toShown(DefValue);
			if (result != null)
				return result;
		}
		return "";
	}
	
	/**
	 * 将该输入Object属性专属值转换成可识别bool类型输出，出错则输出缺省值的布尔值
	 */
	public boolean getBoolean(Object obj) {
		// The result is false when neither obj nor DefValue parses as DzBoolean.
		boolean result = false;
		DzBoolean ret = DzBoolean.parse(obj);
		if (ret != null)
			result = ret.value;
		else
			result = (ret = DzBoolean.parse(DefValue)) != null ? ret.value : result;
		return result;
	}

	/**
	 * 将该输入Object属性专属值转换成可识别Enum类型输出，出错则输出缺省值的枚举值
	 * 该函数为Enum类型属性专属值的获取，需要用户传入一个有效的枚举值列表，最终返回一个有效的枚举值
	 */
	public <T extends Enum<T>> T getEnum(T[] values, Object obj) {
		// Returns null when neither obj nor DefValue resolves to an element of values.
		Enum<?> result = null;

		T retValue = DzEnum.valueOf(values, obj);
		if (retValue != null)
			result = retValue;
		else
			result = (retValue = DzEnum.valueOf(values, DefValue)) != null ? retValue : result;
		// The cast cannot fail at run time, because result only ever holds a T or null.
		@SuppressWarnings("unchecked")
		T result2 = (T) result;
		return result2;
	}

	/**
	 * Same fallback as the array overload, but DzEnum resolves the enum by its class instead of a
	 * value list.
	 */
	public <T extends Enum<T>> T getEnum(Class<T> cls, Object obj) {
		Enum<?> result = null;
		T retValue = DzEnum.valueOf(cls, obj);
		if (retValue != null)
			result = retValue;
		else
			result = (retValue = DzEnum.valueOf(cls, DefValue)) != null ? retValue : result;
		@SuppressWarnings("unchecked")
		T result2 = (T) result;
		return result2;
	}

	/********************************************************************************************
	 * 判别成员方法
	 */

	@Override
	public String toString() {
		// For example, Name "Width", owner class Foo and Flags 0x1013 give "Width(Foo,
		// 0x00001013)"; Owner must be non-null.
		return String.format("%s(%s, 0x%08X)", Name, Owner.getSimpleName(), Flags);
	}

	/**
	 * 计算HashCode，基于属性键值
	 */
	@Override
	public int hashCode() {
		// The hash depends only on Key, matching the key comparison in equals.
		return Key.hashCode();
	}

	/**
	 * 判别属性名称是否对应当前属性：键值相同(忽略大小写)，或者通过Factory在Owner上查询到当前属性
	 */
	public boolean equals(String propName) {
		// True when propName matches Key ignoring case, or when DzFactory resolves propName on
		// Owner to this very instance, as it does for a registered alias.
		return DzString.equalsIgnoreCase(Key, propName) || DzFactory.getProperty(Owner, propName) == this;
	}

	/**
	 * 比较另一属性与当前属性，如果他们定义一致,则认为相同，不同Owner则可以使用Factory的getProperty方法查询
	 */
	public boolean equals(DzProperty prop) {
		// Check order: identity, null, equal keys, then the same owner with different keys gives
		// false without a factory lookup; only different owners get the cross lookup by key in
		// each owner.
		if (this == prop)
			return true;
		else if (prop == null)
			return false;
		else if (DzString.equals(Key, prop.Key))
			return true;
		else if (Owner == prop.Owner)
			return false;
		else if (DzFactory.getProperty(Owner, prop.Key) == this || DzFactory.getProperty(prop.Owner, Key) == prop)
			return true;
		else
			return false;
	}

	/**
	 * 重写Object对象的equal方法，可同时兼容String和自身比较
	 */
	@Override
	public boolean equals(Object obj) {
		// Only String and DzProperty arguments can compare equal; any other type, or null, gives
		// false.
		boolean result = false;
		if (obj != null)
			if (obj instanceof String)
				result = equals((String) obj);
			else if (obj instanceof DzProperty)
				result = equals((DzProperty) obj);
		return result;
	}

	/**
	 * 判别某个类是否直接或间接包含了该属性定义
	 */
	public boolean belongTo(Class<?> cls) {
		// Null gives false, the exact Owner gives true, and anything else is left to
		// DzClass.isSubclassOf(cls, Owner).
		if (cls == null)
			return false;
		else if (cls == Owner)
			return true;
		else
			return DzClass.isSubclassOf(cls, Owner);
	}

	/**
	 * 判别某个对象的类是否直接或间接包含了该属性定义
	 */
	public boolean belongTo(Object obj) {
		return obj == null ? false : belongTo(obj.getClass());
	}

	/**
	 * 判定输入的值是否等同于其默认值
	 */
	public boolean isDefValue(Object value) {
		// Uses DefValue's own equals, so the result depends on the wrapper type; a null default
		// matches only null.
		return DefValue == null ? value == null : DefValue.equals(value);
	}

	/********************************************************************************************
	 * 属性在Flag上的动作判定函数
	 */

	/**
	 * 判别该属性是否带有某标记
	 */
	public boolean hasFlag(int flag) {
		// True if any bit of the mask is set, so hasFlag(A | B) means A or B.
		return (Flags & flag) != 0;
	}

	public boolean isAffectView() {
		// AffectData counts as well, so any property that changes data also asks for a redraw.
		return hasFlag(AffectView | AffectData);
	}

	public static boolean isAffectView(int flag) {
		// Same mask as the instance method, for flag words that do not belong to a property.
		return (flag & (AffectView | AffectData)) != 0;
	}

	public boolean isAffectData() {
		// XmlForceSave also counts as a data change, for example Flags 0x1000 alone makes this
		// true.
		return hasFlag(AffectData | XmlForceSave);
	}

	public static boolean isAffectData(int flag) {
		// Same mask as the instance method, for a raw flag word.
		return (flag & (AffectData | XmlForceSave)) != 0;
	}

	public boolean isAffectProp() {
		// True only for the AffectProp bit 0x10.
		return hasFlag(AffectProp);
	}

	public static boolean isAffectProp(int flag) {
		return (flag & AffectProp) != 0;
	}

	public boolean needTrigger() {
		// Tests only the NeedTrigger bit 0x80.
		return hasFlag(NeedTrigger);
	}

	public boolean isAttribute() {
		// Tests the XmlAttribute bit 0x2000.
		return hasFlag(XmlAttribute);
	}

	
	public boolean isForceSave() {
		// Tests the XmlForceSave bit 0x1000.
		return hasFlag(XmlForceSave);
	}
}
