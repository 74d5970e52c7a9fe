/*
 * Keeps an ordered list of arbitrary items, reports each insertion and removal to observers, and
 * relays change events raised by its items. insert and remove update mItems and then build one
 * DzCollectionChangedInfo, which goes to both the collection helper and the property helper. The
 * collection subscribes to its own items only while it has a property observer. The first such
 * registration subscribes every item, the last unregistration unsubscribes them, and insert and
 * remove keep added or removed items in step. The collection can also fill itself from a
 * DzTagObject tree and write itself back through an XmlSerializer.
 */
package com.syrovia.editor;

import com.syrovia.data.DzTagObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DzCollection implements DzProvider.DzCollectionProvider, DzProvider.DzPropertyProvider, DzObserver.DzCollectionObserver, DzObserver.DzPropertyObserver, Iterable<Object>, RandomAccess {
    /**
     * getItems and iterator expose this list directly, so changes made through them raise no
     * events and do not subscribe items.
     */
    protected final ArrayList<Object> mItems = new ArrayList<Object>(15);

    protected final DzProvider.DzPropertyProviderHelper mPropertyProviderHelper = new DzProvider.DzPropertyProviderHelper();
    protected final DzProvider.DzCollectionProviderHelper mCollectionProviderHelper = new DzProvider.DzCollectionProviderHelper();

    /**
     * Element name used when writing; it is null when built with a flag-only constructor.
     */
    public final String TagName;
    /**
     * Passed into every DzCollectionChangedInfo this collection raises.
     */
    public final int Flags;

    public DzCollection() {
        this(0);
    }

    public DzCollection(int flags) {
        this.TagName = null;
        this.Flags = flags;
    }

    public DzCollection(String tagName) {
        this(tagName, 0);
    }

    public DzCollection(String tagName, int flags) {
        this.TagName = tagName;
        this.Flags = flags;
    }

    public String getTagName() {
        return TagName;
    }

    public void addHead(Object o) {
        insert(0, o);
    }

    public void addTail(Object o) {
        insert(size(), o);
    }

    public void addAll(Iterable<Object> items) {
        for (Object item: items) {
            addTail(item);
        }
    }

    public void insert(int index, Object o) {
        // An index outside 0 to size() is ignored silently; an index equal to size() appends.
        if (index < 0 || index > size()) return;

        mItems.add(index, o);
        // Insertions are reported with ChangedType.Set and removals with ChangedType.Clear.
        onCollectionChanged(index, o, DzProvider.ChangedType.Set);

        if (hasPropertyChangedObserver()) registerItemPropertyChanged(o, true);
    }

    public boolean removeHead() {
        return remove(0);
    }

    public boolean removeTail() {
        // On an empty list this asks for index -1, which remove rejects by returning false.
        return remove(size() - 1);
    }

    public boolean remove(Object o) {
        return remove(indexOf(o));
    }

    public boolean remove(int index) {
        if (index < 0 || index >= size()) return false;

        Object o = get(index);
        // The item is unsubscribed before it leaves the list, and the event raised after removal
        // carries its old index.
        if (hasPropertyChangedObserver()) registerItemPropertyChanged(o, false);

        mItems.remove(index);
        onCollectionChanged(index, o, DzProvider.ChangedType.Clear);

        return true;
    }

    public boolean clear() {
        if (size() <= 0) return false;

        // Each item is reported as cleared, last index first, while the list still holds it at the
        // reported index; the list is emptied only afterwards.
        for (int i = size() - 1; i >= 0; --i) {
            onCollectionChanged(i, get(i), DzProvider.ChangedType.Clear);
        }

        if (hasPropertyChangedObserver()) registerAllItemsPropertyChanged(false);

        mItems.clear();
        return true;
    }

    public Object get(int index) {
        return mItems.get(index);
    }

    public int indexOf(Object o) {
        return mItems.indexOf(o);
    }

    public boolean contains(Object o) {
        return mItems.contains(o);
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public int size() {
        return mItems.size();
    }

    public void setSize(int size) {
        final int nows = mItems.size();
        // Zero or negative empties the list. Growing pads with null items, each reported as an
        // insert. Shrinking removes from the tail with one event per item, so going from size 5 to
        // 3 removes index 4, then index 3.
        if (size <= 0) {
            clear();
        } else if (nows >= size) {
            for (int i = nows; i > size; --i) {
                removeTail();
            }
        } else {
            for (int i = nows; i < size; ++i) {
                addTail(null);
            }
        }
    }

    public List<Object> getItems() {
        return mItems;
    }


    @Override
    public Iterator<Object> iterator() {
        return mItems.iterator();
    }

    @Override
    public void registerPropertyChanged(DzObserver.DzPropertyObserver observer) {
        if (observer != null) {
            boolean bHasObserver = hasPropertyChangedObserver();
            mPropertyProviderHelper.registerPropertyChanged(observer);

            // An observer that also implements DzCollectionObserver is registered with the
            // collection helper as well; unregistering removes it from both helpers.
            if (observer instanceof DzObserver.DzCollectionObserver) {
                mCollectionProviderHelper.registerCollectionChanged((DzObserver.DzCollectionObserver) observer);
            }

            // Items are subscribed only when the count goes from no property observer to one, so
            // later observers do not register the items again.
            if (!bHasObserver && hasPropertyChangedObserver()) registerAllItemsPropertyChanged(true);
        }
    }

    @Override
    public void unregisterPropertyChanged(DzObserver.DzPropertyObserver observer) {
        if (observer != null) {
            boolean bHasObserver = hasPropertyChangedObserver();

            if (observer instanceof DzObserver.DzCollectionObserver) {
                mCollectionProviderHelper.unregisterCollectionChanged((DzObserver.DzCollectionObserver) observer);
            }

            mPropertyProviderHelper.unregisterPropertyChanged(observer);

            // Items are unsubscribed only when the last property observer leaves.
            if (bHasObserver && !hasPropertyChangedObserver()) registerAllItemsPropertyChanged(false);
        }
    }

    @Override
    public void unregisterAllPropertyChanged() {
        // When a property observer exists, this also drops every collection observer, including
        // ones added through registerCollectionChanged; otherwise nothing changes.
        if (hasPropertyChangedObserver()) {
            mCollectionProviderHelper.unregisterAllCollectionChanged();
            mPropertyProviderHelper.unregisterAllPropertyChanged();
            registerAllItemsPropertyChanged(false);
        }
    }

    @Override
    public boolean hasPropertyChangedObserver() {
        return mPropertyProviderHelper.hasPropertyChangedObserver();
    }

    @Override
    public void applyUndoRedo(DzProvider.DzPropertyChangedInfo changedInfo, boolean isUndo) {
        // 不接受回复属性状态的请求。
    }

    @Override
    public void onPropertyChanged(DzProvider.DzPropertyChangedInfo info) {
        // Property changes from a subscribed item are passed on to this collection's property
        // observers.
        mPropertyProviderHelper.onPropertyChanged(info);
    }

    @Override
    public void registerCollectionChanged(DzObserver.DzCollectionObserver observer) {
        mCollectionProviderHelper.registerCollectionChanged(observer);
    }

    @Override
    public void unregisterCollectionChanged(DzObserver.DzCollectionObserver observer) {
        mCollectionProviderHelper.unregisterCollectionChanged(observer);
    }

    @Override
    public void unregisterAllCollectionChanged() {
        mCollectionProviderHelper.unregisterAllCollectionChanged();
    }

    @Override
    public boolean hasCollectionChangedObserver() {
        return mCollectionProviderHelper.hasCollectionChangedObserver();
    }

    @Override
    public void applyUndoRedo(DzProvider.DzCollectionChangedInfo changedInfo, boolean isUndo) {
        // 不接受回复属性状态的请求。
    }

    @Override
    public void onCollectionChanged(DzProvider.DzCollectionChangedInfo info) {
        // Changes from a child collection provider reach only this collection's collection
        // observers.
        mCollectionProviderHelper.onCollectionChanged(info);
    }

    protected void onCollectionChanged(int index, Object item, DzProvider.ChangedType changeType) {
        // No info object is built when nobody listens.
        if (hasPropertyChangedObserver() || hasCollectionChangedObserver()) {
            DzProvider.DzCollectionChangedInfo info = new DzProvider.DzCollectionChangedInfo(this, Flags, index, item, changeType);
            mCollectionProviderHelper.onCollectionChanged(info);

            // 子集合的变化当作单元素的属性变化。
            mPropertyProviderHelper.onCollectionChanged(info);
        }
    }

    protected void registerAllItemsPropertyChanged(boolean bRegister) {
        for (Object item: mItems) {
            registerItemPropertyChanged(item, bRegister);
        }
    }

    protected void registerItemPropertyChanged(Object item, boolean bRegister) {
        // An item that is both kinds of provider is subscribed only as a property provider; items
        // of other types are skipped.
        if (item instanceof DzProvider.DzPropertyProvider) {
            if (bRegister) ((DzProvider.DzPropertyProvider) item).registerPropertyChanged(this);
            else ((DzProvider.DzPropertyProvider) item).unregisterPropertyChanged(this);
        } else if (item instanceof DzProvider.DzCollectionProvider) {
            if (bRegister) ((DzProvider.DzCollectionProvider) item).registerCollectionChanged(this);
            else ((DzProvider.DzCollectionProvider) item).unregisterCollectionChanged(this);
        }
    }

    public Object serializeItem(DzTagObject child, DzSerializer.DzEnvironment env) throws XmlPullParserException {
        return DzSerializer.serialize(child, env);
    }

    public boolean serializeItems(DzTagObject source, DzSerializer.DzEnvironment env) throws XmlPullParserException {
        // Each child goes through serializeItem, and when that yields null the raw DzTagObject is
        // kept as the item; the method always returns true.
        if (source.Children != null) {
            for (DzTagObject child: source.Children) {
                Object o = serializeItem(child, env);
                addTail(o == null ? child : o);
            }
        }
        return true;
    }

    public boolean serializeItems(XmlSerializer target, String indent) throws IOException {
        DzSerializer.serializeStartTag(target, TagName, mItems, indent);
        // A null indent stays null for the children; otherwise children are indented four more
        // spaces.
        String strChildIndent = indent == null ? null : indent + "    ";
        // Only DzSerializeObject items and non-attribute DzTagObject items are written here; all
        // other items are skipped.
        for (Object item: mItems) {
            if (item instanceof DzSerializer.DzSerializeObject) {
                // A failed item stops the write at once and returns false before the end tag is
                // written.
                if (!DzSerializer.serialize((DzSerializer.DzSerializeObject) item, target, strChildIndent)) return false;
            } else if (item instanceof DzTagObject && !((DzTagObject) item).isAttribute()) {
                ((DzTagObject) item).save(target, strChildIndent);
            }
        }
        DzSerializer.serializeEndTag(target, TagName, indent);
        return true;
    }

}
