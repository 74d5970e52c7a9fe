/*
 * Defines the change-notification contracts: property and collection provider interfaces, the info
 * objects passed to observers (property and old/new value, or index and object), and ChangedType.
 * The two helper classes hold the observer bookkeeping a provider can delegate to. Observers are
 * kept in a DzCounterStack, a reference-counted set ordered newest first. It is created on first
 * registration and dropped back to null once it empties. Notification loops over the observers,
 * swallows any exception an observer throws, and the info objects are what applyUndoRedo receives
 * to replay a change.
 */
package com.syrovia.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 各种Provider的统一接口定义，包含属性/集合变更通知的相关类型
 */
public interface DzProvider {

	/**
	 * Both info classes carry this, so an observer can tell a direct set or reset from an undo or
	 * redo replay.
	 */
	enum ChangedType {
		/**
		 * 设置，属性值被设为新值
		 */
		Set,

		/**
		 * 复位，属性值被复位到默认值
		 */
		Clear,

		/**
		 * 撤销，还原到之前的值
		 */
		Undo,

		/**
		 * 重做，执行已被撤销的操作
		 */
		Redo,
	}

	/********************************************************************************************************************
	 * 属性修改广播的实现规划：外部可通过下列接口实现注册/撤销功能
	 */

	/**
	 * 属性变更信息，随属性变更事件传递给观察者
	 */
	class DzPropertyChangedInfo {

		/**
		 * 宿主存储器
		 */
		public final DzPropertyProvider	owner;

		/**
		 * 被改变的属性定义
		 */
		public final DzProperty			property;

		/**
		 * 属性变更前的老值
		 */
		public final Object				oldValue;

		/**
		 * 属性变更后的新值
		 */
		public final Object				newValue;

		/**
		 * 属性被改变的类型
		 */
		public final ChangedType		changeType;

		/**
		 * 构造函数：通过一些成员变量定义
		 */
		public DzPropertyChangedInfo(DzPropertyProvider holder, DzProperty key, Object oldValue, Object newValue, ChangedType changeType) {
			// The values are stored by reference, so a mutable oldValue or newValue can still be
			// changed by its holder after the event.
			this.owner = holder;
			this.property = key;
			this.oldValue = oldValue;
			this.newValue = newValue;
			this.changeType = changeType;
		}

		public boolean hasFlag(int flag) {
			// An info with no property reports every flag as unset, so it affects neither view nor
			// data.
			return property == null ? false : property.hasFlag(flag);
		}

		public boolean isAffectView() {
			// Same mask as DzProperty.isAffectView: AffectView or AffectData.
			return hasFlag(DzProperty.AffectView | DzProperty.AffectData);
		}

		public boolean isAffectData() {
			// Same mask as DzProperty.isAffectData: AffectData or XmlForceSave.
			return hasFlag(DzProperty.AffectData | DzProperty.XmlForceSave);
		}
	}

	/**
	 * 属性修改广播器的接口，提供基本的属性值修改动作的广播
	 */
	interface DzPropertyProvider extends DzProvider {

		public boolean hasPropertyChangedObserver();

		public void registerPropertyChanged(DzObserver.DzPropertyObserver observer);

		public void unregisterPropertyChanged(DzObserver.DzPropertyObserver observer);

		public void unregisterAllPropertyChanged();

		public void applyUndoRedo(DzPropertyChangedInfo info, boolean forUndo);
	}

	/**
	 * 集合变更信息，随集合变更事件传递给观察者
	 */
	class DzCollectionChangedInfo {

		/**
		 * 宿主存储器
		 */
		public final DzCollectionProvider	owner;

		/**
		 * 标记性的Flag属性
		 */
		public final int					flags;

		/**
		 * 增减对象集合时的对象序号/Index
		 */
		public final int					index;

		/**
		 * 被增减至集合中的对象
		 */
		public final Object					object;

		/**
		 * 属性被改变的类型
		 */
		public final ChangedType			changeType;

		/**
		 * 构造函数: 通过Owner，FLAGS，ITEM等
		 */
		public DzCollectionChangedInfo(DzCollectionProvider holder, int flags, int index, Object item, ChangedType changeType) {
			this.owner = holder;
			this.flags = flags;
			this.index = index;
			this.object = item;
			this.changeType = changeType;
		}

		public boolean hasFlag(int flag) {
			// The flags here come from the caller of the constructor, not from any DzProperty.
			return (flags & flag) != 0;
		}

		public boolean isAffectView() {
			return hasFlag(DzProperty.AffectView | DzProperty.AffectData);
		}

		public boolean isAffectData() {
			// XmlForceSave counts as a data change, as it does for properties.
			return hasFlag(DzProperty.AffectData | DzProperty.XmlForceSave);
		}
	}

	/********************************************************************************************************************
	 * 对象集合变更广播器的接口，用于跟踪集合中对象的增减等变更
	 */
	interface DzCollectionProvider extends DzProvider {

	    public boolean hasCollectionChangedObserver();
		/**
		 * 接受集合变更动作的订阅函数，供各界面的联动调整
		 */
		public void registerCollectionChanged(DzObserver.DzCollectionObserver observer);

		/**
		 * 取消集合变更动作的订阅函数，供各界面的联动调整
		 */
		public void unregisterCollectionChanged(DzObserver.DzCollectionObserver observer);

		/**
		 * 取消所有集合变更动作的订阅函数
		 */
		public void unregisterAllCollectionChanged();

		public void applyUndoRedo(DzCollectionChangedInfo info, boolean forUndo);
	}

	/**
	 * 带引用计数的集合，新加入的对象置于最前
	 */
	class DzCounterStack<T> implements Iterable<T> {

		/**
		 * Maps each item to its registration count; its key set always matches the items in
		 * mItems.
		 */
		protected final HashMap<T, Integer> mMap   = new HashMap<T, Integer>();

		/**
		 * Each item appears once, and the most recently first-added item sits at index 0.
		 */
		protected final ArrayList<T>        mItems = new ArrayList<T>();

		public void put(T data) {
			// Example: put(A), put(B), put(A) gives mItems [B, A] and counter(A) = 2; a repeat put
			// raises the count without moving or duplicating A.
			int counter = counter(data);
			if (counter > 0) {
				mMap.put(data, counter + 1);
			} else {
				mMap.put(data, 1);
				mItems.add(0, data);
			}
		}

		public void remove(T data) {
			// Continuing the example, the first remove(A) drops the count to 1 and A stays listed;
			// only the second removes A from both structures. Removing an absent item does
			// nothing.
			int counter = counter(data);
			if (counter > 1) {
				mMap.put(data, counter - 1);
			} else if (counter == 1) {
				mMap.remove(data);
				mItems.remove(data);
			}
		}

		/**
		 * The index runs over the newest-first order and is passed straight to ArrayList.get.
		 */
		public T get(int index) {
			return mItems.get(index);
		}

		public int size() {
			// Counts distinct items, not total registrations: two puts of A count as 1.
			return mMap.size();
		}

		public boolean isEmpty() {
			return mMap.isEmpty();
		}

		public int counter(T data) {
			// Absent items report 0, which put and remove use to tell a first registration from a
			// repeat.
			return !mMap.containsKey(data) ? 0 : mMap.get(data);
		}

		public boolean contains(T data) {
			return mMap.containsKey(data);
		}

		@Override
		public Iterator<T> iterator() {
			// Iterates the live mItems list rather than a copy.
			return mItems.iterator();
		}
	}

	/**
	 * 属性修改广播器的辅助实现，提供基本的属性值修改动作的广播
	 */
	class DzPropertyProviderHelper {

		/**
		 * 已注册的属性修改观察者
		 */
		protected DzCounterStack<DzObserver.DzPropertyObserver> mPropertyChangedObserver = null;

		/********************************************************************************************
		 * 观察者的注册与取消
		 */

		/**
		 * 接受属性修改动作的订阅函数，供各界面的联动调整
		 */
		public void registerPropertyChanged(DzObserver.DzPropertyObserver observer) {
			// Null observers are ignored, and the stack is created only on first registration.
			if (observer != null) {
				if (mPropertyChangedObserver == null)
					mPropertyChangedObserver = new DzCounterStack<DzObserver.DzPropertyObserver>();
				// Registering the same observer again only raises its count, so it is notified
				// once per event but needs as many unregister calls.
				mPropertyChangedObserver.put(observer);
			}
		}

		/**
		 * 取消属性修改函数的订阅函数，实现动作接收事件的取消
		 */
		public void unregisterPropertyChanged(DzObserver.DzPropertyObserver observer) {
			if (observer != null && mPropertyChangedObserver != null) {
				mPropertyChangedObserver.remove(observer);
				// Resetting to null once empty keeps "null" meaning "no observers", which the has
				// and on methods test first.
				if (mPropertyChangedObserver.isEmpty()) {
					mPropertyChangedObserver = null;
				}
			}
		}

		/**
		 * 取消所有属性修改函数的订阅函数，实现动作接收事件的取消
		 */
		public void unregisterAllPropertyChanged() {
			// Drops every observer whatever its count, and a later register starts a fresh stack.
			mPropertyChangedObserver = null;
		}

		/********************************************************************************************
		 * 属性/集合修改的事件动作触发函数集
		 */

		/**
		 * 判定当前是否注册了任何属性修改观察者
		 */
		public boolean hasPropertyChangedObserver() {
			// Also checks size, in case the stack is non-null but empty.
			return mPropertyChangedObserver != null && mPropertyChangedObserver.size() > 0;
		}

		/**
		 * 判定当前是否已经注册了指定的属性修改观察者
		 */
		public boolean hasPropertyChangedObserver(DzObserver.DzPropertyObserver observer) {
			return mPropertyChangedObserver != null && mPropertyChangedObserver.contains(observer);
		}

		/**
		 * 当某一个Property真正发生修改动作时，通知所有观察者，观察者抛出的异常被忽略
		 */
		public void onPropertyChanged(DzPropertyChangedInfo info) {
			if (mPropertyChangedObserver != null) {
				// The loop runs over a copy of the list, so an observer can register or unregister
				// during its callback; exceptions are swallowed, so one failing observer does not
				// stop the others.
				for (DzObserver.DzPropertyObserver observer : new ArrayList<DzObserver.DzPropertyObserver>(mPropertyChangedObserver.mItems)) {
					try {
						observer.onPropertyChanged(info);
					} catch (Exception e) {
					}
				}
			}
		}

		/**
		 * 将集合变更通知给同时实现了集合观察者接口的属性观察者
		 */
		public void onCollectionChanged(DzCollectionChangedInfo info) {
			if (mPropertyChangedObserver != null) {
				// Only property observers that also implement DzCollectionObserver receive
				// collection events through this helper.
				for (DzObserver.DzPropertyObserver observer : mPropertyChangedObserver) {
					try {
						if (observer instanceof DzObserver.DzCollectionObserver) {
							((DzObserver.DzCollectionObserver) observer).onCollectionChanged(info);
						}
					} catch (Exception e) {
					}
				}
			}
		}

	}

	/**
	 * 集合变更广播器的辅助实现，提供集合变更动作的广播
	 */
	class DzCollectionProviderHelper {

		/**
		 * 已注册的集合修改观察者
		 */
		protected DzCounterStack<DzObserver.DzCollectionObserver> mCollectionChangedObserver = null;

		/**
		 * 接受集合修改动作的订阅函数，供各界面的联动调整
		 */
		public void registerCollectionChanged(DzObserver.DzCollectionObserver observer) {
			// Mirrors the property helper: null is ignored and the stack is created on first
			// registration.
			if (observer != null) {
				if (mCollectionChangedObserver == null)
					mCollectionChangedObserver = new DzCounterStack<DzObserver.DzCollectionObserver>();
				mCollectionChangedObserver.put(observer);
			}
		}

		/**
		 * 取消集合修改函数的订阅函数，实现动作接收事件的取消
		 */
		public void unregisterCollectionChanged(DzObserver.DzCollectionObserver observer) {
			if (observer != null && mCollectionChangedObserver != null) {
				mCollectionChangedObserver.remove(observer);
				// Back to null once empty, so hasCollectionChangedObserver and onCollectionChanged
				// stay cheap.
				if (mCollectionChangedObserver.isEmpty()) {
					mCollectionChangedObserver = null;
				}
			}
		}

		/**
		 * 取消集合修改函数的订阅函数，实现所有订阅动作接收事件的取消
		 */
		public void unregisterAllCollectionChanged() {
			// Clears all registrations regardless of their counts.
			mCollectionChangedObserver = null;
		}

		/********************************************************************************************
		 * 集合存储器修改事件动作触发函数集
		 */

		/**
		 * 判定当前是否注册了任何集合修改观察者
		 */
		public boolean hasCollectionChangedObserver() {
			return mCollectionChangedObserver != null && mCollectionChangedObserver.size() > 0;
		}

		/**
		 * 判定当前是否已经注册了指定的集合修改观察者
		 */
		public boolean hasCollectionChangedObserver(DzObserver.DzCollectionObserver observer) {
			return mCollectionChangedObserver != null && mCollectionChangedObserver.contains(observer);
		}

		/**
		 * 当集合真正发生变更时，通知所有观察者，观察者抛出的异常被忽略
		 */
		public void onCollectionChanged(DzCollectionChangedInfo info) {
			if (mCollectionChangedObserver != null) {
				// Works on a copy, as the property helper does, and ignores observer exceptions.
				for (DzObserver.DzCollectionObserver observer : new ArrayList<DzObserver.DzCollectionObserver>(mCollectionChangedObserver.mItems)) {
					try {
						observer.onCollectionChanged(info);
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
