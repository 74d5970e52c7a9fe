/*
 * Keeps a map of stored property values for one object, and falls back to each property's default,
 * found through DzFactory for the runtime class, when a key has no stored value. Typed getters
 * resolve the property, read the raw value and let the property convert it. Setters store a value
 * only when it differs from the current or default value, and they notify registered observers
 * through the helper. Loaded tags that match no known property are kept in a separate dummy list
 * so they can be written back. Saving runs serializeHead, then serializeBody, then serializeTail:
 * attributes first, then child elements, then dummies that no known property covers.
 */
package com.syrovia.editor;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.syrovia.common.DzBoolean;
import com.syrovia.common.DzFloat;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.DzTagObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * DzObject 提供了属性的支持以及序列化支持，也实现了DzPropertyProvider接口
 */
@SuppressLint("DefaultLocale")
public class DzObject implements DzProvider.DzPropertyProvider, DzSerializer.DzSerializeObject {
    /**
     * 默认的无效的Dummy元素列表，无需每次创建列表对象
     */
    protected static final Iterable<DzTagObject> sDummyValues = new ArrayList<DzTagObject>();

    /**
     * 支持的属性，以及对应的值
     */
    protected final HashMap<String, Object> mPropValues = new HashMap<String, Object>(15);

    /**
     * 保留的Dummy元素列表，保存序列化时无法识别的元素
     */
    protected ArrayList<DzTagObject> mDummyValues = null;

    /**
     * 属性变化帮助类
     */
    protected final DzProvider.DzPropertyProviderHelper mPropertyProviderHelper = new DzProvider.DzPropertyProviderHelper();

    /**
     * 对象工厂类创建器
     */
    protected static final DzFactory.ClassCreator CREATOR = new DzFactory.ClassCreator(DzObject.class, new DzSerializer.DzSerializeClass() {
        @Override
        public String getTagName() {
            // The tag name this creator reports for the class; createInstance below builds a bare
            // instance without calling init, so no class defaults are copied at creation.
            return "DzObject";
        }

        @Override
        public Object createInstance(DzSerializer.DzEnvironment env) {
            return new DzObject();
        }
    });

    /**
     * Starts with no stored values, so every getter answers with property defaults until a value
     * is set or init copies the class default object.
     */
    public DzObject() {

    }

    /**
     * 构造函数中通过已有对象复制属性，便于Clone已有对象
     *
     * @param clone 复制的对象
     */
    public DzObject(DzObject clone) {
        // No observers can be registered yet, so copying here raises no change notifications.
        copyProperties(clone);
    }

    /**
     * Keys already stored here that the source lacks are kept, since nothing is removed first.
     * Values go through setValue, so a source value equal to the property default is not stored in
     * the copy.
     */
    public void copyProperties(DzObject clone) {
        // 复制所有属性的值及对应的属性，便于克隆对象
        for (String name : clone.mPropValues.keySet()) {
            // Example: if the source stored "a" for a property whose default is "a", setValue
            // returns false here and the key stays absent in the copy, which changes what
            // containPropertyIf reports.
            setValue(name, clone.getValue(name));
        }
        if (clone.mDummyValues != null) {
            // 复制所有Dummy数据
            for (DzTagObject dumm : clone.mDummyValues) {
                // Dummy tags are added as the same objects, not duplicated, and calling this twice
                // appends them twice.
                addDummyValue(dumm);
            }
        }
    }

    @Override
    public Iterable<DzProperty> getSerializeProperties() {
        // Only the stored keys are handed to DzFactory, so a property that was never set is not
        // among the names offered for serialization.
        return DzFactory.getProperties(getClass(), mPropValues.keySet());
    }

    public DzProperty getProperty(DzProperty prop) {
        // Resolves by key against the runtime class, so the result may be a different instance
        // than the argument, or null when the class defines no property with that key.
        return prop == null ? null : getProperty(prop.Key);
    }

    public DzProperty getProperty(String prop) {
        return DzFactory.getProperty(getClass(), prop);
    }

    /**
     * Prefers the class-registered property for the key and falls back to the argument itself, so
     * a non-null argument always yields a non-null property.
     */
    protected DzProperty getRealProperty(DzProperty prop) {
        if (prop == null) {
            return null;
        }

        DzProperty real = getProperty(prop.Key);
        return real == null ? prop : real;
    }

    public boolean containProperty(DzProperty prop) {
        // True when a value is stored or the class defines the property even with nothing stored.
        return containPropertyIf(prop) || getProperty(prop) != null;
    }

    public boolean containProperty(String prop) {
        return containPropertyIf(prop) || getProperty(prop) != null;
    }

    public boolean containPropertyIf(DzProperty prop) {
        return prop == null ? false : containPropertyIf(prop.Key);
    }

    public boolean containPropertyIf(String prop) {
        // Only stored values count here; the class property table is not consulted.
        return mPropValues.containsKey(DzString.toKey(prop));
    }

    public boolean isDefault(DzProperty prop) {
        if (prop == null) {
            return false;
        } else if (!mPropValues.containsKey(prop.Key)) {
            // A property with no stored value is at its default by definition.
            return true;
        } else {
            prop = getRealProperty(prop);
            Object value = mPropValues.get(prop.Key);
            // A stored value that equals the default still counts as default, because the resolved
            // property judges the value itself.
            return prop.isDefValue(value);
        }
    }

    public boolean isDefault(String prop) {
        String key = DzString.toKey(prop);
        if (!mPropValues.containsKey(key)) {
            return true;
        } else {
            DzProperty prop2 = getProperty(prop);
            if (prop2 == null) {
                // A value stored under a name the class does not define can't be judged by any
                // property, so it is never reported as default.
                return false;
            } else {
                Object value = mPropValues.get(key);
                return prop2.isDefValue(value);
            }
        }
    }

    public Object getValue(DzProperty prop) {
        // The stored value wins even when it is null, so a property explicitly set to null reads
        // back null rather than its default.
        return prop == null ? null : mPropValues.containsKey(prop.Key) ? mPropValues.get(prop.Key) : getRealProperty(prop).DefValue;
    }

    public Object getValue(String prop) {
        Object value;
        prop = DzString.toKey(prop);
        if (mPropValues.containsKey(prop)) {
            // 已经设置的属性值，也就是说属性值有可能和默认值相等
            value = mPropValues.get(prop);
        } else {
            // 尝试查找对应的属性
            DzProperty property = getProperty(prop);
            // A name with no stored value and no class property reads as null.
            value = property == null ? null : property.DefValue;
        }
        return value;
    }

    public int getInteger(DzProperty prop) {
        prop = getRealProperty(prop);
        // The resolved property converts the raw value; a null property gives 0.
        return prop == null ? 0 : prop.getInteger(getValue(prop));
    }

    public float getFloat(DzProperty prop) {
        prop = getRealProperty(prop);
        return prop == null ? 0f : prop.getFloat(getValue(prop));
    }

    public String getString(DzProperty prop) {
        prop = getRealProperty(prop);
        return prop == null ? null : prop.getString(getValue(prop));
    }

    public String getShown(DzProperty prop) {
        prop = getRealProperty(prop);
        return prop == null ? "" : prop.getShown(getValue(prop));
    }

    public boolean getBoolean(DzProperty prop) {
        prop = getRealProperty(prop);
        return prop == null ? false : prop.getBoolean(getValue(prop));
    }

    public <T extends Enum<T>> T getEnum(T[] enums, DzProperty prop) {
        prop = getRealProperty(prop);
        return prop == null ? null : prop.getEnum(enums, getValue(prop));
    }

    public <T extends Enum<T>> T getEnum(Class<T> clazz, DzProperty prop) {
        prop = getRealProperty(prop);
        return prop == null ? null : prop.getEnum(clazz, getValue(prop));
    }

    public int getInteger(String prop) {
        // 尝试查找对应的属性
        DzProperty property = getProperty(prop);
        // These string overloads need a class property: a value stored under an undefined name by
        // setValue(String) still reads as 0, 0f, null, empty text, false or null.
        return property == null ? 0 : property.getInteger(getValue(property));
    }

    public float getFloat(String prop) {
        // 尝试查找对应的属性
        DzProperty property = getProperty(prop);
        return property == null ? 0f : property.getFloat(getValue(property));
    }

    public String getString(String prop) {
        // 尝试查找对应的属性
        DzProperty property = getProperty(prop);
        return property == null ? null : property.getString(getValue(property));
    }

    public String getShown(String prop) {
        // 尝试查找对应的属性
        DzProperty property = getProperty(prop);
        return property == null ? "" : property.getShown(getValue(property));
    }

    public boolean getBoolean(String prop) {
        // 尝试查找对应的属性
        DzProperty property = getProperty(prop);
        return property == null ? false : property.getBoolean(getValue(property));
    }

    public <T extends Enum<T>> T getEnum(T[] enums, String prop) {
        // 尝试查找对应的属性
        DzProperty property = getProperty(prop);
        return property == null ? null : property.getEnum(enums, getValue(property));
    }

    public <T extends Enum<T>> T getEnum(Class<T> clazz, String prop) {
        // 尝试查找对应的属性
        DzProperty property = getProperty(prop);
        return property == null ? null : property.getEnum(clazz, getValue(property));
    }

    /**
     * 如果当前对象没有设置对应的属性值，就设置对应属性
     *
     * @param prop  属性
     * @param value 值
     * @return 如果设置成功，就返回true，否则返回false
     */
    public boolean setValueIf(DzProperty prop, Object value) {
        // Only a stored key blocks the write; with no stored key, setValue may still return false
        // when the value equals the default.
        return prop != null && !mPropValues.containsKey(prop.Key) ? setValue(prop, value) : false;
    }

    /**
     * 如果当前对象没有设置对应的属性值，就设置对应属性
     *
     * @param prop  属性
     * @param value 值
     * @return 如果设置成功，就返回true，否则返回false
     */
    public boolean setValueIf(String prop, Object value) {
        // An empty or null name is rejected before the key is normalized.
        if (!TextUtils.isEmpty(prop)) {
            prop = DzString.toKey(prop);
            if (!mPropValues.containsKey(prop)) {
                return setValue(prop, value);
            }
        }
        return false;
    }

    /**
     * 设置属性值，如果已经有属性值，就更新，否则添加属性值，设置成功返回true，参数错误或者相等返回false
     *
     * @param prop  属性
     * @param value 值
     * @return 如果设置成功，就返回true，否则返回false
     */
    public boolean setValue(DzProperty prop, Object value) {
        if (prop == null) {
            return false;
        }

        // Resolving first makes the class's key and default the ones compared and stored.
        prop = getRealProperty(prop);
        boolean hasValue = mPropValues.containsKey(prop.Key);
        // Example: default "a", nothing stored, setString(prop, "a") finds original "a", returns
        // false and stores nothing.
        Object original = hasValue ? mPropValues.get(prop.Key) : prop.DefValue;
        if (original == null ? value == null : original.equals(value)) {
            return false;
        }

        // The value is stored before notification, so observers reading the object inside the
        // callback already see the new value.
        mPropValues.put(prop.Key, value);
        onPropertyChanged(prop, original, value, DzProvider.ChangedType.Set);
        return true;
    }

    /**
     * 设置属性值，如果已经有属性值，就更新，否则添加属性值，设置成功返回true，参数错误或者相等返回false
     *
     * @param prop  属性
     * @param value 值
     * @return 如果设置成功，就返回true，否则返回false
     */
    public boolean setValue(String prop, Object value) {
        // Names the class defines take the property path with change notification; other names are
        // stored raw below without any notification.
        DzProperty prop2 = getProperty(prop);
        if (prop2 != null) {
            return setValue(prop2, value);
        }

        if (!TextUtils.isEmpty(prop)) {
            prop = DzString.toKey(prop);
            // For an unknown name with nothing stored the original counts as null, so storing null
            // for a new name does nothing.
            Object original = mPropValues.containsKey(prop) ? mPropValues.get(prop) : null;
            if (original == null ? value != null : !original.equals(value)) {
                mPropValues.put(prop, value);
                return true;
            }
        }
        return false;
    }

    public boolean setInteger(DzProperty prop, int value) {
        // Numbers and booleans are wrapped in the common value types, while setString stores the
        // string itself.
        return setValue(prop, new DzInteger(value));
    }

    public boolean setFloat(DzProperty prop, float value) {
        return setValue(prop, new DzFloat(value));
    }

    public boolean setFloat(DzProperty prop, double value) {
        return setValue(prop, new DzFloat(value));
    }

    public boolean setString(DzProperty prop, String value) {
        return setValue(prop, value);
    }

    public boolean setBoolean(DzProperty prop, boolean value) {
        return setValue(prop, new DzBoolean(value));
    }

    public boolean setInteger(String prop, int value) {
        return setValue(prop, new DzInteger(value));
    }

    public boolean setFloat(String prop, float value) {
        return setValue(prop, new DzFloat(value));
    }

    public boolean setFloat(String prop, double value) {
        return setValue(prop, new DzFloat(value));
    }

    public boolean setString(String prop, String value) {
        return setValue(prop, value);
    }

    public boolean setBoolean(String prop, boolean value) {
        return setValue(prop, new DzBoolean(value));
    }

    public boolean removeProperty(DzProperty prop) {
        // A null property removes nothing.
        return prop == null ? false : removeProperty(prop.Key);
    }

    public boolean removeProperty(String prop) {
        if (!TextUtils.isEmpty(prop)) {
            prop = DzString.toKey(prop);
            if (mPropValues.containsKey(prop)) {
                DzProperty property = getProperty(prop);
                Object original = mPropValues.get(prop);
                // After removal, getters fall back to the property default.
                mPropValues.remove(prop);

                if (property != null) {
                    // 触发属性更新事件
                    onPropertyChanged(property, original, null, DzProvider.ChangedType.Clear);
                }
                // True is returned even when no notification was sent, because the name had no
                // class property.
                return true;
            }
        }

        return false;
    }

    /**
     * 移除掉所有属性
     */
    public boolean removeAllProperties() {
        // False only when there are neither stored values nor dummies.
        if (mPropValues.isEmpty() && (mDummyValues == null || mDummyValues.isEmpty())) {
            return false;
        }

        // Lookups are skipped when nobody listens; notifications are sent before clearing, so
        // observers still find the old values in the map.
        if (mPropertyProviderHelper.hasPropertyChangedObserver()) {
            for (String prop : mPropValues.keySet()) {
                DzProperty property = getProperty(prop);
                if (property != null) {
                    onPropertyChanged(property, mPropValues.get(prop), null, DzProvider.ChangedType.Clear);
                }
            }
        }

        mPropValues.clear();
        if (mDummyValues != null) {
            // The dummy list is emptied but kept, unlike removeDummyValue, which drops it to null.
            mDummyValues.clear();
        }
        return true;
    }

    /**
     * 添加未知的属性和值，会保存下来，以便保存的时候处理
     *
     * @param dumm 添加的数据
     */
    public boolean addDummyValue(DzTagObject dumm) {
        // Tags without a name are rejected; tags with a name already present are still appended.
        if (dumm != null && !TextUtils.isEmpty(dumm.TagName)) {
            if (mDummyValues == null) {
                mDummyValues = new ArrayList<DzTagObject>();
            }
            mDummyValues.add(dumm);
            return true;
        }
        return false;
    }

    public boolean addDummyValue(String tagName, String tagValue) {
        // Without a flag the tag is stored as a child element rather than an attribute.
        return addDummyValue(new DzTagObject(tagName, tagValue, DzTagObject.Type.Property));
    }

    public boolean addDummyValue(String tagName, String tagValue, boolean isAttribute) {
        return addDummyValue(new DzTagObject(tagName, tagValue, isAttribute ? DzTagObject.Type.Attribute : DzTagObject.Type.Property));
    }

    /**
     * 删除未知的属性和对应的值
     *
     * @param tagName 删除的标记名称
     * @return 如果删除成功，就返回true，否则返回false
     */
    public boolean removeDummyValue(String tagName) {
        if (mDummyValues != null) {
            // The search runs from the end, so only the most recently added matching tag is
            // removed.
            for (int i = mDummyValues.size() - 1; i >= 0; i--) {
                if (DzString.equalsIgnoreCase(mDummyValues.get(i).TagName, tagName)) {
                    mDummyValues.remove(i);
                    if (mDummyValues.isEmpty()) {
                        // Dropping the empty list makes getDummyValues return the shared empty
                        // list again.
                        mDummyValues = null;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取对应元素的值，和getDummyValue(String)不同，该函数直接将保存的数据转换为字符串
     *
     * @param tagName 获取值的元素名字
     */
    public String getDummyString(String tagName) {
        DzTagObject tagValue = getDummyValue(tagName);
        return tagValue == null ? null : tagValue.TagValue;
    }

    /**
     * 获取对应元素的值，和getDummyString(String)不同，该函数直接返回保存的数据
     *
     * @param tagName 获取值的元素名字
     */
    public DzTagObject getDummyValue(String tagName) {
        // The search runs from the start, so with duplicates the oldest tag is returned.
        DzTagObject value = null;
        if (mDummyValues != null) {
            for (DzTagObject dumm : mDummyValues) {
                if (DzString.equalsIgnoreCase(dumm.TagName, tagName)) {
                    // Example: after adding "a" with x and then "a" with y, getDummyString("a")
                    // gives x while popDummyString("a") gives y.
                    return dumm;
                }
            }
        }
        return value;
    }

    /**
     * 弹出对应元素的值，和popDummyValue(String)不同，该函数直接将保存的数据转换为字符串
     *
     * @param tagName 获取值的元素名字
     */
    public String popDummyString(String tagName) {
        DzTagObject tagValue = popDummyValue(tagName);
        return tagValue == null ? null : tagValue.TagValue;
    }

    /**
     * 弹出对应元素的值，和getDummyValue(String)不同，该函数会将保存的数据从列表中删除并返回
     *
     * @param tagName 弹出值的元素名字
     */
    public DzTagObject popDummyValue(String tagName) {
        if (mDummyValues != null) {
            // The search runs from the end, like removeDummyValue, so the newest matching tag is
            // popped.
            for (int i = mDummyValues.size() - 1; i >= 0; i--) {
                DzTagObject dumm = mDummyValues.get(i);
                if (DzString.equalsIgnoreCase(dumm.TagName, tagName)) {
                    mDummyValues.remove(i);
                    if (mDummyValues.isEmpty()) {
                        mDummyValues = null;
                    }
                    return dumm;
                }
            }
        }

        return null;
    }

    public Iterable<DzTagObject> getDummyValues() {
        // Returns the live list, not a copy, so changes made through it affect what is saved.
        return mDummyValues == null ? sDummyValues : mDummyValues;
    }

    @Override
    public void registerPropertyChanged(DzObserver.DzPropertyObserver observer) {
        // Observer bookkeeping is held entirely by the helper.
        mPropertyProviderHelper.registerPropertyChanged(observer);
    }

    @Override
    public void unregisterPropertyChanged(DzObserver.DzPropertyObserver observer) {
        mPropertyProviderHelper.unregisterPropertyChanged(observer);
    }

    @Override
    public void unregisterAllPropertyChanged() {
        // 注销所有属性更新事件监听
        mPropertyProviderHelper.unregisterAllPropertyChanged();
    }

    @Override
    public boolean hasPropertyChangedObserver() {
        return mPropertyProviderHelper.hasPropertyChangedObserver();
    }

    /**
     * The base class has no undo or redo handling, so change info passed here has no effect.
     */
    @Override
    public void applyUndoRedo(DzProvider.DzPropertyChangedInfo changeInfo, boolean isUndo) {
    }

    protected void onPropertyChanged(DzProperty property, Object oldValue, Object newValue, DzProvider.ChangedType changeType) {
        // The change info object is built only when at least one observer is registered.
        if (mPropertyProviderHelper.hasPropertyChangedObserver()) {
            DzProvider.DzPropertyChangedInfo changeInfo = new DzProvider.DzPropertyChangedInfo(this, property, oldValue, newValue, changeType);
            mPropertyProviderHelper.onPropertyChanged(changeInfo);
        }
    }

    public DzFactory.ClassCreator getCreator() {
        // Every instance returns the same static creator.
        return CREATOR;
    }

    /**
     * 初始化对象，加载该类的默认属性
     */
    public void init() {
        // Copies the class default object's values, then runs the end hook; both calls pass false,
        // so the copy happens.
        beginInit(false);
        endInit(false);
    }

    @Override
    public void beginInit(boolean isInit) {
        // 如果从类图中查找到该对象的默认对象，就从默认对象复制属性过来
        if (!isInit) {
            // With isInit true nothing is copied; otherwise default values overwrite stored values
            // with the same key.
            DzObject object = DzFactory.getClassDefault(getClass());
            if (object != null) {
                copyProperties(object);
            }
        }
    }

    @Override
    public void serializeProperties(Iterable<DzTagObject> properties) throws XmlPullParserException {
        if (properties != null) {
            Class<?> clazz = getClass();
            for (DzTagObject prop : properties) {
                // Container tags always become dummies, even if their name matches a property.
                if (prop.TagType == DzTagObject.Type.Container) {
                    // 容器类型直接作为未知元素序列化
                    serializeUnknown(prop);
                    continue;
                }

                // The tag name is looked up directly against the runtime class.
                DzProperty property = DzFactory.getProperty(clazz, prop.TagName);
                if (property == null) {
                    // 未知元素序列化
                    serializeUnknown(prop);
                    continue;
                }

                // Tags are applied in order, so a later tag with the same name overwrites an
                // earlier one.
                serializeProperty(property, prop.TagValue);
            }
        }
    }

    public void serializeProperty(DzProperty property, String value) throws XmlPullParserException {
        // The raw text is stored as-is, and conversion happens later in the property's typed
        // getters.
        setValue(property, value);
    }

    public void serializeUnknown(DzTagObject prop) throws XmlPullParserException {
        addDummyValue(prop);
    }

    @Override
    public void endInit(boolean isInit) {
        // 默认无处理
    }

    protected boolean needSerialize(DzProperty prop) {
        // The base class writes every property it is offered.
        return true;
    }

    public void serializeAttribute(XmlSerializer xml, DzProperty prop) throws IOException {
        // A null string value is written through DzString.noNull instead of being passed to the
        // serializer.
        xml.attribute(null, prop.Name, DzString.noNull(getString(prop)));
    }

    public void serializeAttribute(XmlSerializer xml, DzTagObject prop) throws IOException {
        xml.attribute(null, prop.TagName, DzString.noNull(prop.TagValue));
    }

    public void serializeProperty(XmlSerializer xml, DzProperty prop, String prefix) throws IOException {
        DzSerializer.serializeText(xml, prop.Name, getString(prop), prefix);
    }

    @Override
    public void serializeHead(XmlSerializer xml, String objectName, Iterable<DzProperty> properties) throws IOException {
        // The tag must be started before any attribute is written, since XmlSerializer accepts
        // attributes only right after startTag.
        xml.startTag(null, objectName);

        // 先保存所有的属性
        for (DzProperty prop : properties) {
            if (prop.isAttribute() && needSerialize(prop)) {
                serializeAttribute(xml, prop);
            }
        }

        // 保存未被已知属性覆盖的Dummy属性
        for (DzTagObject prop : getDummyValues()) {
            // Dummies whose name the class defines or stores are skipped, so a known value is not
            // written twice.
            if (prop.isAttribute() && !containProperty(prop.TagName)) {
                serializeAttribute(xml, prop);
            }
        }
    }

    @Override
    public void serializeBody(XmlSerializer xml, String prefix, Iterable<DzProperty> properties) throws IOException {
        for (DzProperty prop : properties) {
            if (!prop.isAttribute() && needSerialize(prop)) {
                serializeProperty(xml, prop, prefix);
            }
        }

        // Dummy elements come after all known child elements.
        serializeDummies(xml, prefix);
    }

    protected void serializeDummies(XmlSerializer xml, String prefix) throws IOException {
        // 保存未被已知属性覆盖的Dummy元素
        for (DzTagObject prop : getDummyValues()) {
            // Attribute dummies were already written in the head, and names covered by known
            // properties are skipped.
            if (prop.isAttribute() || containProperty(prop.TagName)) {
                continue;
            }

            prop.save(xml, prefix);
        }
    }

    @Override
    public void serializeTail(XmlSerializer xml, String objectName, Iterable<DzProperty> properties) throws IOException {
        // Closes the tag with the name given to serializeHead, so callers must pass the same
        // objectName to both.
        xml.endTag(null, objectName);
    }

}
