package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * 一个自增删改功能齐全的ArrayList<E>。
 */
public class DzArrayList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	public DzArrayList() {
		super();
	}

	public DzArrayList(int capacity) {
		super(capacity);
	}

	public DzArrayList(Collection<? extends E> collection) {
		super(collection);
	}

	/**
	 * 保证Size为指定的大小。如果原来大，则截断；如果原来小，则添加到指定的大小；否则保持不变。
	 * 
	 * @param newSize
	 *            指定的大小
	 * @return 当前列表
	 */
	@SuppressWarnings("unchecked")
	public DzArrayList<E> setSize(int newSize) {
		int nowSize = size();
		// Zero or a negative size clears the list; growing the list pads it with null entries.
		if (newSize <= 0) {
			clear();
		} else if (newSize > nowSize) {
			while (nowSize < newSize) {
				add((E) null);
				nowSize++;
			}
		} else if (newSize < nowSize) {
			removeRange(newSize, nowSize);
		}
		return this;
	}

	/**
	 * 采用二分法在当前列表中根据指定的对比函数查询指定的值。
	 * 
	 * @param value
	 *            指定的值
	 * @param comparator
	 *            对比函数
	 * @return 如果当前列表中存在指定值的位置，则返回该位置。如果当前列表中不存在指定值的位置，则返回这个值应该放置的位置结果再取负数并减一。
	 */
	public int binarySearch(E value, Comparator<E> comparator) {
		return binarySearch(0, size(), value, comparator);
	}

	/**
	 * 采用二分法在当前列表指定范围内根据指定的对比函数查询指定的值。
	 * 
	 * @param fromIndex
	 *            指定范围的起始位置（包括该位置）
	 * @param toIndex
	 *            指定范围的结束位置（不包括该位置）
	 * @param value
	 *            指定的值
	 * @param comparator
	 *            对比函数
	 * @return 如果当前列表中存在指定值的位置，则返回该位置。如果当前列表中不存在指定值的位置，则返回这个值应该放置的位置结果再取负数并减一。
	 */
	public int binarySearch(int fromIndex, int toIndex, E value, Comparator<E> comparator) {
		int low = fromIndex;
		int high = toIndex - 1;

		while (low <= high) {
			// This form of the midpoint avoids the int overflow that (low + high) / 2 would hit
			// when the indices are large.
			int mid = low + ((high - low) / 2);
			int compResult = comparator.compare(get(mid), value);
			if (compResult == 0) {
				return mid; // value found
			} else if (compResult > 0) {
				high = mid - 1; // value is "less"
			} else {
				low = mid + 1; // value is "greater"
			}
		}

		// A miss encodes the insertion point p as -(p + 1), so it is always negative. Example:
		// inserting before index 0 gives -1, and a miss at index 3 gives -4.
		return -(low + 1); // value not present, return where it should be
	}

	/**
	 * 对当前列表的内容按照指定对比函数排序。<br/>
	 * 
	 * @param comparator
	 *            对比函数
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void sort(Comparator<? super E> comparator) {
		// This is a binary insertion sort, O(n²) moves in the worst case. Equal elements go after
		// the last equal match found, which keeps the sort stable only when the prefix holds no
		// run of equal values that the search lands in the middle of.
		if (comparator == null) {
			comparator = (a, b) -> ((Comparable<Object>) a).compareTo(b);
		}
		for (int i = 1; i < size(); i++) {
			E v = get(i);
			int n = binarySearch(0, i, v, (Comparator<E>) comparator);
			// On a hit the element is placed after the match; when n equals i, it is already in
			// place and is not moved.
			if (n >= 0) {
				n++;
			} else {
				n = -n - 1;
			}
			if (n < i) {
				remove(i);
				add(n, v);
			}
		}
	}

	/**
	 * 按照指定对比函数向当前列表添加指定值并排序。新加入的值根据对比函数比较时，在列表中靠后。
	 * 
	 * @param value
	 *            指定值
	 * @param comparator
	 *            对比函数
	 * @return 新加入的位置
	 */
	public int sortAdd(E value, Comparator<E> comparator) {
		return sortAdd(value, comparator, false);
	}

	/**
	 * 按照指定对比函数向当前列表添加指定值并排序。
	 * 
	 * @param value
	 *            指定值
	 * @param comparator
	 *            对比函数
	 * @param unique
	 *            true，当前列表中相等的指定值只会保留最后一个
	 * @return 新加入的位置
	 */
	public int sortAdd(E value, Comparator<E> comparator, boolean unique) {
		int pos = this.binarySearch(value, comparator);
		if (pos >= 0 && unique) {
			// 存在旧数据要删除
			while (pos >= 0) {
				this.remove(pos);
				pos = this.binarySearch(value, comparator);
			}
		}
		// Without unique, an equal value is inserted right after the match that was found, which
		// is not necessarily after the last equal element.
		if (pos >= 0) {
			pos++;
		} else {
			pos = -pos - 1;
		}
		this.add(pos, value);
		return pos;
	}

	/**
	 * 统计一个Iterable内有多少个元素
	 * 
	 * @param items
	 *            一个Iterable
	 * @return 该Iterable的元素个数
	 */
	public static int getSize(Iterable<?> items) {
		int nSize = 0;
		if (items == null) {
			nSize = 0;
		} else {
			for (@SuppressWarnings("unused")
			Object item : items) {
				nSize++;
			}
		}
		return nSize;
	}

	/**
	 * 将一个Iterable的内容转换为一个List
	 * 
	 * @param items
	 *            一个Iterable
	 * @return 包含Iterable内容的一个List
	 */
	public static <T> List<T> getList(Iterable<T> items) {
		List<T> retItems = new ArrayList<T>();
		if (items != null) {
			for (T item : items) {
				retItems.add(item);
			}
		}
		return retItems;
	}

	/**
	 * 将一个指定类型的VALUE数组转换为一个List
	 * 
	 * @param items
	 *            一个指定类型的VALUE数组
	 * @return 包含VALUE数组内容的一个List
	 */
	public static <T> List<T> getList(T[] items) {
		List<T> retItems = new ArrayList<T>();
		if (items != null) {
			for (T item : items) {
				retItems.add(item);
			}
		}
		return retItems;
	}

	/**
	 * 将一个任意类型的Iterable转换为一个指定类型的List
	 * 
	 * 仅保留items中能转换为class类型的items元素。
	 * 
	 * @param items
	 *            一个Iterable
	 * @param clazz
	 *            能接受的类型
	 * @return 包含任意类型的Iterable转换后的一个指定类型的List
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(Iterable<?> items, Class<T> clazz) {
		List<T> retItems = new ArrayList<T>();
		if (items != null) {
			for (Object i : items) {
				// Null entries and entries that are not of the given class are skipped, so the
				// result can be shorter than the input.
				if (i != null && DzClass.isSubclassOf(i.getClass(), clazz)) {
					T item = (T) i;
					retItems.add(item);
				}
			}
		}
		return retItems;
	}
}
