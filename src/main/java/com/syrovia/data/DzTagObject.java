/*
 * Holds an XML element as a tree of nodes, read and written through the platform pull parser and
 * serializer. Attributes become children of type Attribute, placed ahead of any element children.
 * A leaf element keeps its text in TagValue. An element that gains a child element becomes a
 * Container and its own text is dropped. Each load overload feeds into the recursive parser-based
 * load, and each save overload into the serializer-based save. Name lookups ignore case.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML读写, 兼容无前缀（将命名空间设置为null，需要XmlPullParser.FEATURE_NAMESPACES和
 * XmlPullParser.FEATURE_PROCESS_NAMESPACES设置为false）
 */
public class DzTagObject {

    /**
     * Attribute marks an XML attribute, Property a leaf element with text, and Container an
     * element with child elements; save and getProperty branch on this.
     */
    public static enum Type {
        Attribute,
        Property,
        Container,
    }

    /** 结点名称 */
    public final String TagName;

    /** 结点值 */
    public String TagValue = null;

    /** 结点类型 */
    public Type TagType = Type.Property;

    /** 所有子结点 */
    public DzArrayList<DzTagObject> Children = null;

    // ////////////////////////////////////////////////////////////////////////////

    public DzTagObject(String tagName) {
        TagName = tagName;
    }

    public DzTagObject(String tagName, String tagValue, Type tagType) {
        TagName = tagName;
        TagValue = tagValue;
        TagType = tagType;
    }

    @Override
    public int hashCode() {
        // Nodes with the same TagName hash alike, whatever their value or children.
        return TagName.hashCode();
    }

    public static DzTagObject load(XmlPullParser source) throws XmlPullParserException, IOException {
        // Advances to the next START_TAG and builds a node from it, reading through that element's
        // END_TAG; returns null if the document ends first or an unhandled event appears.
        if (nextUntil(source, XmlPullParser.START_TAG)) {
            DzTagObject This = new DzTagObject(source.getName());
            int n = source.getAttributeCount();
            // Attributes go in before any child element, which save depends on when it stops
            // writing attributes at the first non-attribute child.
            if (n > 0) {
                This.Children = new DzArrayList<DzTagObject>();
                for (int i = 0; i < n; i++) {
                    String attributeName = source.getAttributeName(i);
                    String attributeValue = source.getAttributeValue(i);
                    This.Children.add(new DzTagObject(attributeName, attributeValue, Type.Attribute));
                }
            }
            int event;
            for (event = source.next(); event == XmlPullParser.IGNORABLE_WHITESPACE; event = source.next()) {
                // Skip IGNORABLE_WHITESPACE
            }
            // 标签如果有属性的话，可以是<，也可以是>，考虑为
            // <AutoID IsAutoID="True" IterateNumericValues="True" IterateNumber="True" AlphaPositions="0" />
            switch (event) {
                // Text followed directly by the end tag makes a leaf, so <Name>abc</Name> yields
                // TagValue "abc".
                case XmlPullParser.TEXT:
                    This.TagValue = source.getText();
                    event = source.next();
                    if (event == XmlPullParser.END_TAG)
                        return This;
                    // 后面还有子结点, 文本不作为结点值
                    This.TagValue = null;
                    break;
                case XmlPullParser.END_TAG:
                    // Self-closing and empty elements therefore read back with "" rather than
                    // null.
                    This.TagValue = "";// 如果有属性的话，可以是<，也可以是>，考虑为 <AutoID IsAutoID="True" ... />
                    return This;
                default:
                    break;
            }

            // The loop starts from an event already read. Each START_TAG recurses, and the
            // recursive call reads through the child's END_TAG, so the next END_TAG seen here
            // closes this element.
            while (true) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        DzTagObject Child = load(source);
                        if (Child != null) {
                            if (This.Children == null)
                                This.Children = new DzArrayList<DzTagObject>();
                            This.Children.add(Child);
                            This.TagType = Type.Container;
                            break;
                        } else {
                            // One failed child makes the whole parse return null.
                            return null;
                        }

                    case XmlPullParser.TEXT:
                    case XmlPullParser.IGNORABLE_WHITESPACE:
                        // Skip TEXT
                        break;

                    case XmlPullParser.END_TAG:
                    // Reaching END_DOCUMENT returns the node built so far, so truncated input
                    // still yields a partial tree.
                    case XmlPullParser.END_DOCUMENT:
                        return This;

                    default:
                        // Any event other than those above ends the parse with null.
                        return null;
                }
                event = source.next();
            }
        } else {
            return null;
        }
    }

    public static DzTagObject load(InputStream source) throws XmlPullParserException, IOException {
        if (source != null) {
            try {
                XmlPullParser pullParser = Xml.newPullParser();
                // The stream is read as UTF-8 and is not closed here; the caller owns it.
                pullParser.setInput(source, "UTF-8");// 输入源
                return load(pullParser);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static DzTagObject load(String fileName) throws XmlPullParserException, IOException {
        if (!TextUtils.isEmpty(fileName)) {
            // A missing file prints the stack trace and returns null; other IO and parse errors
            // propagate after the stream is closed.
            FileInputStream fis = null;
            try {
                XmlPullParser pullParser = Xml.newPullParser();
                // The FileInputStream is closed once loading ends.
                fis = new FileInputStream(fileName);
                pullParser.setInput(fis, "UTF-8");// 输入源
                return load(pullParser);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fis != null)
                    fis.close();
            }
        }
        return null;
    }

    public static DzTagObject valueOf(String buffer) throws XmlPullParserException, IOException {
        if (TextUtils.isEmpty(buffer))
            return null;

        // The string is encoded to UTF-8 bytes to match the encoding the parser is told to read.
        ByteArrayInputStream is = new ByteArrayInputStream(buffer.getBytes("UTF-8"));
        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(is, "UTF-8");// 输入源
        return load(pullParser);
    }

    /**
     * Added once per nesting level when pretty-printing.
     */
    public static final String XmlSerializerIndent = "    ";

    public static final String XmlSerializerNewLine = "\r\n";

    // ////////////////////////////////////////////////////////////////////////////
    public boolean save(XmlSerializer sr, String indent) throws IOException {
        // 添加前缀
        if (indent != null) {
            sr.text(indent);
        }
        // A null indent writes compact output with no added whitespace. A non-null indent is
        // written before the tag, followed by a line break after it, and children are indented one
        // XmlSerializerIndent deeper.
        sr.startTag(null, TagName);
        // 写属性
        if (Children != null) {
            // Writes only the leading run of Attribute children; an attribute must come before any
            // element child to be written, which load arranges.
            for (DzTagObject property : Children) {
                if (property.isAttribute()) {
                    sr.attribute(null, property.TagName, DzString.noNull(property.TagValue));
                } else {
                    break;
                }
            }
        }
        if (TagType == Type.Container) {
            // 换行
            if (indent != null) {
                sr.text(XmlSerializerNewLine);
            }
            // 递归输出子结点
            String childIndent = (indent == null) ? null : (indent + XmlSerializerIndent);
            for (DzTagObject child : Children) {
                if (!child.isAttribute()) {
                    // A child returning false aborts the whole save with false.
                    if (!child.save(sr, childIndent))
                        return false;
                }
            }
            // 添加前缀
            if (indent != null) {
                sr.text(indent);
            }
        } else {
            // 写TEXT内容
            sr.text(DzString.noNull(TagValue));
        }
        sr.endTag(null, TagName);

        // 换行
        if (indent != null) {
            sr.text(XmlSerializerNewLine);
        }
        return true;
    }

    public boolean save(OutputStream target, String indent) throws IOException {
        // Writes a standalone UTF-8 declaration; the stream is not closed, and a null target
        // returns false.
        if (target != null) {
            try {
                XmlSerializer xmlSerializer = Xml.newSerializer();
                xmlSerializer.setOutput(target, "UTF-8");// 输出到流中
                xmlSerializer.startDocument("UTF-8", true);

                // 换行
                if (indent != null) {
                    xmlSerializer.text(XmlSerializerNewLine);
                }
                // 添加根标签
                if (save(xmlSerializer, indent)) {
                    // 结束文档
                    xmlSerializer.endDocument();
                    return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean save(String fileName) throws IOException {
        if (!TextUtils.isEmpty(fileName)) {
            FileOutputStream fos = null;
            try {
                XmlSerializer xmlSerializer = Xml.newSerializer();
                // The output stream is closed once saving ends, and an empty indent still gives
                // pretty output at the root level.
                fos = new FileOutputStream(fileName);
                xmlSerializer.setOutput(fos, "UTF-8");// 输出到流中
                xmlSerializer.startDocument("UTF-8", true);

                // 换行
                xmlSerializer.text(XmlSerializerNewLine);
                // 添加根标签
                if (save(xmlSerializer, "")) {
                    // 结束文档
                    xmlSerializer.endDocument();
                    return true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // The file is closed even when an IO error propagates; a missing directory or
                // unwritable path prints the trace and returns false.
                if (fos != null)
                    fos.close();
            }
        }
        return false;
    }

    @Override
    public String toString() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(buffer, "UTF-8");// 输出到流中
            xmlSerializer.startDocument("UTF-8", true);
            // A null indent gives compact XML, including the declaration; any IOException makes
            // toString return null.
            if (save(xmlSerializer, null)) {
                // 结束文档
                xmlSerializer.endDocument();
                return buffer.toString("UTF-8");
            }
        } catch (IOException e) {
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////

    public boolean isAttribute() {
        return (this.TagType == Type.Attribute);
    }

    public String getProperty(String tagName) {
        // Attributes are searched along with property elements by default.
        return getProperty(tagName, true);
    }

    public String getProperty(String tagName, boolean includeAttribute) {
        if (Children != null && !TextUtils.isEmpty(tagName)) {
            for (DzTagObject p : Children) {
                switch (p.TagType) {
                    // When includeAttribute is true, Attribute falls through to Property;
                    // Container children never match. The first match in order wins, so an
                    // attribute beats a same-named child element.
                    case Attribute:
                        if (!includeAttribute)
                            break;
                    case Property:
                        if (tagName.equalsIgnoreCase(p.TagName)) {
                            return p.TagValue;
                        }
                        break;
                }
            }
        }
        return null;
    }

    public String getContent() {
        // Prefers a "Content" attribute or property, falling back to the node's own text when that
        // is absent or empty.
        String content = getProperty("Content");
        if (TextUtils.isEmpty(content))
            content = TagValue;
        return content;
    }

    protected static final DzArrayList<DzTagObject> sEmptyChildren = new DzArrayList<DzTagObject>();

    public DzArrayList<DzTagObject> safeChildren() {
        // Every node without children returns this one shared instance, so callers must not add to
        // it.
        return (Children == null ? sEmptyChildren : Children);
    }

    public DzTagObject getChild(String childName) {
        if (Children != null && !TextUtils.isEmpty(childName)) {
            for (DzTagObject child : Children) {
                // Matches children of any type, attributes included.
                if (childName.equalsIgnoreCase(child.TagName)) {
                    return child;
                }
            }
        }
        return null;
    }

    public DzArrayList<DzTagObject> getChildren(String childName) {
        // Always returns a new list, empty rather than null when nothing matches.
        DzArrayList<DzTagObject> children = new DzArrayList<DzTagObject>();
        if (Children != null && !TextUtils.isEmpty(childName)) {
            for (DzTagObject child : Children) {
                if (childName.equalsIgnoreCase(child.TagName)) {
                    children.add(child);
                }
            }
        }
        return children;
    }

    // ////////////////////////////////////////////////////////////////////////////

    // 跳过事件直到指定事件, 遇到文档结束则返回false
    public static boolean nextUntil(XmlPullParser source, int event) throws XmlPullParserException, IOException {
        // Starts from the current event, so a parser already on the wanted event returns true
        // without advancing.
        int n = source.getEventType();
        while (n != event) {
            if (n == XmlPullParser.END_DOCUMENT)
                return false;
            n = source.next();
        }
        return true;
    }

}
