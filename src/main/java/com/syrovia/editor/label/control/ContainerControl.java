/*
 * Holds an ordered list of child items and passes tree-wide work to the BaseControl entries in it:
 * page info, page stepping, date and time updates, hit testing, drawing, temp-file collection and
 * end of load. Adding, inserting and deserializing a child sets its mParent to this container,
 * while removing it clears that link. Objects that are not BaseControl can sit in the list, but
 * most traversals skip them. Collection observers registered on the container are also registered
 * on the child list. When saving, the child list is written before the base class's own dummies.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzCollection;
import com.syrovia.editor.DzObserver;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropGroupList;
import com.syrovia.editor.label.utils.DateTimeChanged;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 可容纳其它元素的元素。<br>
 */
public abstract class ContainerControl extends BaseControl implements Iterable<Object> {
	/**
	 * 元素的子元素列表的描述标签。
	 */
	public static final String ChildTag = "Items";

	/**
	 * 构造一个可容纳其它元素的元素。
	 * @param env 编辑环境对象。
	 */
	public ContainerControl(EnvironmentManager env) {
		// Uses the default "Items" tag for the child list.
		this(env, ChildTag);
	}

	/**
	 * 构造一个可容纳其它元素的元素。
	 * @param env 编辑环境对象。
	 * @param childTag 元素的子元素列表的描述标签。
	 */
	public ContainerControl(EnvironmentManager env, String childTag) {
		this(env, childTag, 2);
	}

	/**
	 * 构造一个可容纳其它元素的元素。
	 * @param env 编辑环境对象。
	 * @param tagName 元素的子元素列表的描述标签。
	 * @param tagType 标签类型。
	 */
	public ContainerControl(EnvironmentManager env, String tagName, int tagType) {
		super(env);
		// The list is final and created once here. Every child operation below goes through it.
		mChildren = new DzChildren(tagName, tagType);
	}

	/**
	 * 向子元素列表尾部添加一个新的子元素。
	 * @param child 子元素。
	 */
	public void addChild(Object child) {
		// A null child is ignored. A non-control object is stored without any parent link.
		if (child != null) {
			if (child instanceof BaseControl)
				((BaseControl) child).mParent = this;
			// Only the parent link is set here. Detaching the child from another container's list
			// is up to the caller.
			mChildren.addTail(child);
		}
	}

	/**
	 * 向子元素列表指定位置插入一个新的子元素。
	 * @param index 指定的位置。
	 * @param child 子元素。
	 */
	public void insertChild(int index, Object child) {
		if (child != null) {
			if (child instanceof BaseControl)
				((BaseControl) child).mParent = this;
			mChildren.insert(index, child);
		}
	}

	/**
	 * 从子元素列表中删除指定的子元素。
	 * @param child 子元素。
	 * @return 如果删除成功返回 true，否则返回 false。
	 */
	public boolean removeChild(Object child) {
		// Returns false for null or for an object not in the list. In that case the selection and
		// the parent link are left as they were.
		if (child == null || !mChildren.remove(child))
			return false;

		if (child instanceof BaseControl) {
			BaseControl control = (BaseControl) child;
			// The control is deselected before its parent is cleared, so the selection manager
			// does not keep hold of a detached control.
			getSelectionManager().unselectItem(control);
			control.mParent = null;
		}
		return true;
	}

	/**
	 * 清空子元素列表，但不销毁子元素对象。
	 */
	public void removeChildren() {
		// Unlike removeChild, this clears only the parent links and does not touch the selection
		// manager.
		for (Object child : mChildren) {
			if (child instanceof BaseControl)
				((BaseControl) child).mParent = null;
		}
		mChildren.clear();
	}

	/**
	 * 获取子元素列表。
	 */
	public DzChildren getChildren() {
		return mChildren;
	}

	/**
	 * 判断子元素列表是否非空。
	 * @return 如果子元素列表非空则返回 true，否则返回 false。
	 */
	public boolean hasChildren() {
		// This is true only when at least one BaseControl is present. A list that holds only other
		// objects reports false.
		return getFirstChild() != null;
	}

	/**
	 * 获取第一个子元素。
	 * @return 返回第一个子元素。
	 */
	public BaseControl getFirstChild() {
		for (Object child : mChildren) {
			if (child instanceof BaseControl)
				return (BaseControl) child;
		}
		return null;
	}

	/**
	 * 获取最后一个子元素。
	 * @return 返回最后一个子元素。
	 */
	public BaseControl getLastChild() {
		// Scans from the tail and skips entries that are not BaseControl.
		for (int i = mChildren.size() - 1; i >= 0; --i) {
			Object child = mChildren.get(i);
			if (child instanceof BaseControl)
				return (BaseControl) child;
		}
		return null;
	}

	@Override
	public PageInfo getPageInfo() {
		// Keeps whichever info has the highest mLevel, starting from this control's own info.
		// Because the comparison is strict, a tie keeps the earlier one. For example, own level 1
		// with children at levels 2 and 2 yields the first child's info.
		PageInfo retInfo = super.getPageInfo();
		for (Object child : mChildren) {
			if (child instanceof BaseControl) {
				BaseControl bc = (BaseControl) child;
				PageInfo thisInfo = bc.getPageInfo();
				if (thisInfo != null && (retInfo == null || thisInfo.mLevel > retInfo.mLevel))
					retInfo = thisInfo;
			}
		}
		return retInfo;
	}

	@Override
	public boolean diffCurrPageNo(int value) {
		boolean ret = super.diffCurrPageNo(value);
		// Every child is stepped with no short-circuit. The result is true if this control or any
		// child reported a change.
		for (Object child : mChildren) {
			if (child instanceof BaseControl) {
				BaseControl bc = (BaseControl) child;
				if(bc.diffCurrPageNo(value)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public Iterator<Object> iterator() {
		return mChildren.iterator();
	}

	@Override
	public String toString() {
		return super.toString() + ", Children " + mChildren.size();
	}

	//////////////////////////////////////////////////////////////////////////////////
	// DzCollection Observer
	@Override
	public void registerPropertyChanged(DzObserver.DzPropertyObserver observer) {
		super.registerPropertyChanged(observer);
		// Only collection observers reach the child list. Plain property observers stay on this
		// control.
		if (observer instanceof DzObserver.DzCollectionObserver)
			mChildren.registerPropertyChanged(observer);
	}

	@Override
	public void unregisterPropertyChanged(DzObserver.DzPropertyObserver observer) {
		// Removal runs in the reverse order of registration: child list first, then the base
		// class.
		if (observer instanceof DzObserver.DzCollectionObserver)
			mChildren.unregisterPropertyChanged(observer);
		super.unregisterPropertyChanged(observer);
	}

	@Override
	public void unregisterAllPropertyChanged() {
		mChildren.unregisterAllPropertyChanged();
		super.unregisterAllPropertyChanged();
	}

	/**
	 * Hook that DzChildren.serializeItem uses to turn a child tag into an object. Subclasses may
	 * override it to build children differently.
	 */
	protected Object serializeChild(DzTagObject child, DzSerializer.DzEnvironment env) throws XmlPullParserException {
		return DzSerializer.serialize(child, env);
	}

	/**
	 * Check if child list has a dateTime control.
	 * 
	 * @return true when child list have dateTime changed control
	 */
	public boolean hasDateTime() {
		// This container counts if it is itself an observer. Nested containers are searched
		// recursively, and a container child is always checked through the recursive branch.
		if (this instanceof DateTimeChanged.IDateTimeChangedObserver) {
			return true;
		}
		for (Object child : mChildren) {
			if (child instanceof ContainerControl) {
				if (((ContainerControl) child).hasDateTime())
					return true;
			} else if (child instanceof DateTimeChanged.IDateTimeChangedObserver)
				return true;
		}
		return false;
	}

	/**
	 * update all datetime control
	 * 
	 * @return when dateTime control related to date changed return true, or return false;
	 */
	public boolean updateDateTime(Date now, boolean updateOnDate, boolean updateOnTime) {
		boolean ret = false;
		// The do-while(false) acts as a breakable block that skips this control's own update when
		// it is not an observer.
		do {
			if (!(this instanceof DateTimeChanged.IDateTimeChangedObserver))
				break;

			if (((DateTimeChanged.IDateTimeChangedObserver) this).onDateTimeChanged(now, updateOnDate, updateOnTime))
				ret = true;
		} while (false);

		// Every child is updated even after one returns true, so no date or time control is
		// missed.
		for (Object child : mChildren) {
			if (child instanceof ContainerControl) {
				if (((ContainerControl) child).updateDateTime(now, updateOnDate, updateOnTime))
					ret = true;
			} else if (child instanceof DateTimeChanged.IDateTimeChangedObserver) {
				if (((DateTimeChanged.IDateTimeChangedObserver) child).onDateTimeChanged(now, updateOnDate, updateOnTime))
					ret = true;
			}
		}
		return ret;
	}

	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public HitTestResult hittest(PointF pt) {
		HitTestResult minAreaResult = null;

		// 与子元素做点碰撞检测
		for (int i = mChildren.size() - 1; i >= 0; --i) {
			Object _child = mChildren.get(i);
			if (!(_child instanceof BaseControl))
				continue;

			BaseControl child = (BaseControl) _child;
			HitTestResult result = child.hittest(pt);
			if (result == null || result.Position == HitTestPosition.Outside)
				continue;

			if (minAreaResult == null // 第一个点
					|| minAreaResult.Control.getArea() > result.Control.getArea()) // 重叠了并且新选择的元素的面积更小
				minAreaResult = result;
		}

		// This control's own test is used only when no child was hit.
		if (minAreaResult == null)
			minAreaResult = super.hittest(pt);
		return minAreaResult;
	}

	@Override
	protected void drawContent(Canvas canvas, DrawParams params) {
		super.drawContent(canvas, params);
		drawChildrenContent(canvas, params);
	}

	protected void drawChildrenContent(Canvas canvas, DrawParams params) {
		for (Object child : mChildren) {
			if (child instanceof BaseControl) {
				BaseControl bc = (BaseControl) child;
				// When printing, children whose printing flag is off are not drawn at all.
				if (params.isPrint && !bc.getPrinting())
					continue;
				bc.drawContent(canvas, params.isPrint);
			}
		}
	}

	@Override
	protected boolean hasModifierFlags() {
		if (super.hasModifierFlags())
			return true;

		for (Object child : mChildren) {
			if ((child instanceof BaseControl) && ((BaseControl) child).hasModifierFlags())
				return true;
		}
		return false;
	}

	@Override
	protected void drawModifier(Canvas canvas, DrawParams params) {
		super.drawModifier(canvas, params);
		drawChildrenModifier(canvas, params);
	}

	protected void drawChildrenModifier(Canvas canvas, DrawParams params) {
		// Unselected children are drawn first. Selected ones belonging to this container are drawn
		// afterwards, walking the selection from the end, so their modifiers appear on top.
		for (Object child : mChildren) {
			if (child instanceof BaseControl) {
				BaseControl control = (BaseControl) child;
				if (!control.isSelected())
					control.drawModifier(canvas);
			}
		}

		DzCollection selectedItems = getSelectedItems();
		for (int i = selectedItems.size() - 1; i >= 0; --i) {
			Object selected = selectedItems.get(i);
			if (selected instanceof BaseControl) {
				BaseControl control = (BaseControl) selected;
				if (control.mParent == this)
					control.drawModifier(canvas);
			}
		}
	}

	@Override
	protected void collectTempFiles(HashMap<String, String> files) {
		// This control's own files go into the shared map first, then each child adds its files to
		// the same map.
		super.collectTempFiles(files);

		for (Object child : mChildren) {
			if ((child instanceof BaseControl))
				((BaseControl) child).collectTempFiles(files);
		}
	}

	@Override
	protected void endLoad() {
		// Children finish loading before this control, so the base endLoad sees fully loaded
		// children.
		for (Object child : mChildren) {
			if ((child instanceof BaseControl))
				((BaseControl) child).endLoad();
		}
		super.endLoad();
	}

	@Override
	public void serializeUnknown(DzTagObject unknown) throws XmlPullParserException {
		// A tag matching the child tag, compared case-insensitively, is read as the child list
		// only while the list is empty. A second matching tag falls through to the base handler.
		if (unknown.TagName.equalsIgnoreCase(mChildren.getTagName()) && mChildren.isEmpty()) {
			mChildren.serializeItems(unknown, getEnvironmentManager());
		} else {
			super.serializeUnknown(unknown);
		}
	}

	@Override
	protected void serializeDummies(XmlSerializer target, String indent) throws IOException {
		// Children are written before the base class's dummy entries.
		mChildren.serializeItems(target, indent);
		super.serializeDummies(target, indent);
	}

	/**
	 * 子元素列表。
	 */
	protected final DzChildren mChildren;

	public class DzChildren extends DzCollection {
		public DzChildren(String tagName, int tagType) {
			super(tagName, tagType);
		}

		@Override
		public Object serializeItem(DzTagObject child, final DzSerializer.DzEnvironment env) throws XmlPullParserException {
			// A deserialized control gets the same parent link that addChild would give it.
			Object obj = ContainerControl.this.serializeChild(child, env);
			if (obj instanceof BaseControl)
				((BaseControl) obj).mParent = ContainerControl.this;
			return obj;
		}
	}

	/**
	 * Delegates entirely to the owner's own list building; this container adds nothing.
	 */
	protected void buildPropGroupList(PropGroupList propGroupList, BaseControl owner) {
		owner.buildPropGroupList(propGroupList);
	}
}
