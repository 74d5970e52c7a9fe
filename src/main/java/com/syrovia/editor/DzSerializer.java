/*
 * Reads and writes DzSerializeObject trees as XML. Reading first loads an element into a
 * DzTagObject tree, creates the instance DzFactory registers for its tag name, then runs
 * beginInit, serializeProperties over the children and endInit. Writing takes the tag name from
 * the factory's ClassCreator or from the caller. It asks the object for its properties once and
 * passes them to serializeHead, serializeBody and serializeTail in that order, with indentation
 * text around them when orgIndent is non-null. The file and string entry points wrap UTF-8
 * streams, and the static tag helpers are shared building blocks for implementations.
 */
package com.syrovia.editor;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.data.DzTagObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 属性持久保存类，提供序列化机制，使得各个类之间可以按照自身规则进行XML方式存取
 */
public abstract class DzSerializer {

    /**
     * 日志对象
     */
    public static final DzLog      Log         = DzFactory.Log;

    /**
     * 系统级环境定义：支持用户自定义的系统级环境定义
     */
    public static interface DzEnvironment {

    }

    /**
     * 所有可序列化对象需要实现的接口
     */
    public static interface DzSerializeObject {

        /************************************************************************************************************
         * 对象初始化的界定函数
         */

        /**
         * 初始化的开端函数， 界定初始化的开始
         */
        abstract void beginInit(boolean updated);

        /**
         * 初始化的终止函数， 界定初始化的结束
         */
        abstract void endInit(boolean updated);

        /************************************************************************************************************
         * 容器属性值的序列化逻辑， 需要各个类自行填充代码
         */

        /**
         * 属性值的序列化过程， 可递归调用，填充整个文档树
         */
        abstract void serializeProperties(Iterable<DzTagObject> children) throws XmlPullParserException;

        /**
         * 序列化输出操作：输出所有自描述属性 <TagName ... >
         */
        abstract void serializeHead(XmlSerializer serializer, String tagName, Iterable<DzProperty> props) throws IOException;

        /**
         * 序列化输出操作：输出所有自描述属性 ... </TagName>
         */
        abstract void serializeTail(XmlSerializer serializer, String tagName, Iterable<DzProperty> props) throws IOException;

        /**
         * 序列化输出操作:所有非Attribute属性类型 <TagName><N1>A</N1><N2>B</N2></TagName>
         */
        abstract void serializeBody(XmlSerializer serializer, String orgIndent, Iterable<DzProperty> props) throws IOException;

        /**
         * The returned iterable is fetched once per write and passed to head, body and tail, so it
         * must be iterable more than once.
         */
        abstract Iterable<DzProperty> getSerializeProperties();
    }

    /**
     * 需要满足序列化的类需要实现两点：实现其标签名称，以及实现其类型创建声明
     */
    public static interface DzSerializeClass {

        /**
         * 提供类/子类的TagName(标签名称)
         */
        abstract String getTagName();

        /**
         * 提供类/子类的实例创建过程
         */
        abstract Object createInstance(DzEnvironment storage);
    }

    /********************************************************************************************
     * 序列化过程函数集实现
     */

    /**
     * 将XML流信息提取至DzTagObject，并据此创建序列化对象
     */
    public static DzSerializeObject serialize(XmlPullParser xmlParser, DzEnvironment context) throws XmlPullParserException, IOException {
        // The whole element is read into a tag tree before any instance exists, so a parse error
        // leaves no half-initialised object.
        return serialize(DzTagObject.load(xmlParser), context);
    }

    public static DzSerializeObject serialize(DzTagObject dataObject, DzEnvironment context) throws XmlPullParserException {
        if (dataObject != null) {
            // The tag name alone chooses the class; if the factory gives null or something that is
            // not a DzSerializeObject, the tree is discarded and null is returned.
            Object retObject = DzFactory.createInstance(context, dataObject.TagName);
            if (retObject instanceof DzSerializeObject) {
                DzSerializeObject serializeObject = (DzSerializeObject) retObject;
                // beginInit and endInit bracket the property load, both with true; if
                // serializeProperties throws, endInit is never called and the exception
                // propagates.
                serializeObject.beginInit(true);
                serializeObject.serializeProperties(dataObject.Children);
                serializeObject.endInit(true);
                return serializeObject;
            }
        }
        return null;
    }

    /**
     * 从XML文件中加载序列化对象
     */
    public static DzSerializeObject serialize(String xmlFile, DzEnvironment context) throws XmlPullParserException, IOException {
        // An empty or null path returns null without touching the file system.
        DzSerializeObject serializeObject = null;
        if (!TextUtils.isEmpty(xmlFile)) {
            FileInputStream xmlStream = null;
            try {
                XmlPullParser xmlParser = Xml.newPullParser();
                xmlStream = new FileInputStream(xmlFile);
                xmlParser.setInput(xmlStream, "UTF-8");
                serializeObject = serialize(xmlParser, context);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the stream on every path, including a failed parse.
                if (xmlStream != null)
                    xmlStream.close();
            }
        }
        return serializeObject;
    }

    /**
     * 从XML字符串中加载序列化对象
     */
    public static DzSerializeObject valueOf(String xmlValue, DzEnvironment context) throws XmlPullParserException, IOException {
        DzSerializeObject serializeObject;
        if (TextUtils.isEmpty(xmlValue)) {
            serializeObject = null;
        } else {
            // The string is encoded as UTF-8 and the parser is told UTF-8, so the bytes are read
            // back in the same encoding.
            ByteArrayInputStream xmlStream = new ByteArrayInputStream(xmlValue.getBytes("UTF-8"));
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(xmlStream, "UTF-8");
            serializeObject = serialize(xmlParser, context);
        }
        return serializeObject;
    }

    /********************************************************************************************
     * 序列化输出包装函数：
     */
    public static boolean serialize(DzSerializeObject serializeObject, XmlSerializer serializer, String tagName, String orgIndent) throws IOException {
        if (serializeObject != null) {
            Iterable<DzProperty> props = serializeObject.getSerializeProperties();
            // With orgIndent "" at top level, the output is the head, a CRLF, the body indented by
            // four spaces, then the tail and a CRLF; each nested level adds four more spaces.
            if (orgIndent != null)
                serializer.text(orgIndent);
            serializeObject.serializeHead(serializer, tagName, props);
            if (orgIndent != null)
                serializer.text("\r\n");
            // A null orgIndent stays null for the body, so a compact write is compact at every
            // depth.
            serializeObject.serializeBody(serializer, orgIndent == null ? null : (orgIndent + "    "), props);
            if (orgIndent != null)
                serializer.text(orgIndent);
            serializeObject.serializeTail(serializer, tagName, props);
            if (orgIndent != null)
                serializer.text("\r\n");
            return true;
        }
        // Only a null object returns false; nothing is written then.
        return false;
    }

    public static boolean serialize(DzSerializeObject serializeObject, XmlSerializer serializer, String orgIndent) throws IOException {
        if (serializeObject != null) {
            // The tag name comes from the class's registration with DzFactory; an unregistered
            // class is logged and not written.
            DzFactory.ClassCreator classInfo = DzFactory.getClassCreator(serializeObject.getClass());
            if (classInfo == null) {
                Log.e("Serialize object without class creator info: " + serializeObject.toString());
                return false;
            }
            return serialize(serializeObject, serializer, classInfo.TagName, orgIndent);
        }
        return false;
    }

    public static boolean serialize(DzSerializeObject serializeObject, String xmlFile) throws IOException {
        if (serializeObject != null) {
            // Same lookup as above, but the output goes to a file.
            DzFactory.ClassCreator classInfo = DzFactory.getClassCreator(serializeObject.getClass());
            if (classInfo == null) {
                Log.e("Serialize object without class creator info: " + serializeObject.toString());
                return false;
            }
            return serialize(serializeObject, xmlFile, classInfo.TagName);
        }
        return false;
    }

    public static String toString(DzSerializeObject serializeObject) throws IOException {
        if (serializeObject != null) {
            // Returns null both for a null object and for an unregistered class.
            DzFactory.ClassCreator classInfo = DzFactory.getClassCreator(serializeObject.getClass());
            if (classInfo == null) {
                Log.e("Serialize object without class creator info: " + serializeObject.toString());
            } else {
                return toString(serializeObject, classInfo.TagName);
            }
        }
        return null;
    }

    public static boolean serialize(DzSerializeObject serializeObject, String xmlFile, String tagName) throws IOException {
        if (!TextUtils.isEmpty(xmlFile)) {
            FileOutputStream fileStream = null;
            try {
                XmlSerializer xmlSerializer = Xml.newSerializer();
                // The file is created or truncated before serializeObject is checked.
                fileStream = new FileOutputStream(xmlFile);
                xmlSerializer.setOutput(fileStream, "UTF-8");
                xmlSerializer.startDocument("UTF-8", true);
                // The line break after the XML declaration, together with the "" indent below,
                // makes the file output indented.
                xmlSerializer.text("\r\n");
                if (serialize(serializeObject, xmlSerializer, tagName, "")) {
                    // endDocument runs only after a successful write, and only then does the
                    // method return true.
                    xmlSerializer.endDocument();
                    return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fileStream != null)
                    fileStream.close();
            }
        }
        return false;
    }

    /**
     * Writes compactly (null indent) into memory and returns null when serializeObject is null.
     */
    public static String toString(DzSerializeObject serializeObject, String tagName) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(byteBuffer, "UTF-8");
        xmlSerializer.startDocument("UTF-8", true);
        if (serialize(serializeObject, xmlSerializer, tagName, null)) {
            // endDocument closes open tags and flushes the serializer before the buffer is
            // decoded.
            xmlSerializer.endDocument();
            return byteBuffer.toString("UTF-8");
        }
        return null;
    }

    /********************************************************************************************
     * 序列化输出公共函数
     **/

    /**
     * 属性集合的标签头生成函数
     */
    public static void serializeStartTag(XmlSerializer serializer, String xmlTagName, String orgIndent) throws IOException {
        // Writes only the start tag; the null collection means no attributes are written.
        serializeStartTag(serializer, xmlTagName, null, orgIndent);
    }

    /**
     * 属性集合的标签头生成函数
     */
    public static void serializeStartTag(XmlSerializer serializer, String xmlTagName, Iterable<?> systemAtts, String orgIndent)
            throws IOException {
        if (orgIndent != null)
            serializer.text(orgIndent);
        serializer.startTag(null, xmlTagName);

        // A null collection writes just the tag name.
        if (systemAtts == null) {
            // NOP
        } else {
            // 输出起始的XML属性，遇到第一个非属性对象即停止
            for (Object object : systemAtts) {
                // Only leading DzTagObjects marked as attributes are written, and the loop stops
                // at the first other element. For example [attrA, attrB, childC, attrD] writes
                // only attrA and attrB, so attributes must come first.
                if (object instanceof DzTagObject) {
                    DzTagObject tagObject = (DzTagObject) object;
                    if (tagObject.isAttribute()) {
                        // A null TagValue is written through DzString.noNull.
                        serializer.attribute(null, tagObject.TagName, DzString.noNull(tagObject.TagValue));
                        continue;
                    }
                }
                break;
            }
        }
        // The line break comes after the attributes because XmlSerializer accepts attributes only
        // directly after startTag, before any text.
        if (orgIndent != null)
            serializer.text("\r\n");
    }

    /**
     * 输出一个仅包含文本内容的标签
     */
    public static void serializeText(XmlSerializer serializer, String xmlTagName, String xmlTagBody, String orgIndent) throws IOException {
        if (orgIndent != null)
            serializer.text(orgIndent);
        serializer.startTag(null, xmlTagName);
        // A null body is written through DzString.noNull, and the whole element stays on one line.
        serializer.text(DzString.noNull(xmlTagBody));
        serializer.endTag(null, xmlTagName);
        if (orgIndent != null)
            serializer.text("\r\n");
    }

    /**
     * 属性集合的标签尾输出函数
     */
    public static void serializeEndTag(XmlSerializer serializer, String xmlTagName, String orgIndent) throws IOException {
        if (orgIndent != null)
            serializer.text(orgIndent);
        // The same indent and CRLF rules as the start tag keep the closing tag aligned with its
        // start.
        serializer.endTag(null, xmlTagName);
        if (orgIndent != null)
            serializer.text("\r\n");
    }
}
