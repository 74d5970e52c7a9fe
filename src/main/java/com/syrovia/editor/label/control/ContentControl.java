/*
 * Base for text and graphic controls whose content is either fixed input, a stepping sequence
 * number embedded in the text, or a column read from the root container's data sheet. The inner
 * DegreeContent splits the content into left text, number and right text, and can also read a
 * two-number range joined by a separator. Setting the content or the content type refreshes the
 * stored degree length and type. Page info and page stepping are built on DegreeContent. Changes
 * to content, type, offset or column refresh the root's page info, and the degree and column
 * properties are saved only for the content type that uses them.
 */
package com.syrovia.editor.label.control;

import android.text.TextUtils;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.label.data.DataInfo;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.prop.PropertyGroup;
import com.syrovia.editor.label.prop.content.PContent;

/**
 * 文字和图形元素的基类。<br>
 */
public abstract class ContentControl extends BaseControl {
	/**
	 * 内容类型。
	 */
	public enum ContentType {
		/**
		 * 固定文字或图形。
		 */
		Input,
		/**
		 * 可以渐长或渐减的序号。
		 */
		Degree,
		/**
		 * Excel数据文件列。
		 */
		Excel,
	}

	/**
	 * 最大的序号偏移量。
	 */
	public final static int MaxDegreeOffset = 10;

	/**
	 * 序号的最大值。
	 */
	public final static int MaxDegreeValue = 999999999;

	/**
	 * 序号的最大长度（字节数）。
	 */
	public final static int MaxDegreeLength = 9;

	/**
	 * 序号的最小值。
	 */
	public final static int MinDegreeValue = 1;

	/**
	 * 序号类型。
	 */
	public enum DegreeType {
		/**
		 * 固定序号位数。这是默认的序号类型。
		 */
		OnePart,
		/**
		 * 大端序号。即序号值大的在前面逐次递减。
		 */
		BigLeading,
		/**
		 * 小端序号。即序号值小的在前面逐次递增。
		 */
		BigTailing,
	}

	/**
	 * 构造一个文字或图形的元素。
	 * @param env 编辑环境对象。
	 */
	public ContentControl(EnvironmentManager env) {
		super(env);
	}

	/**
	 * 获取原始内容字符串。
	 */
	public String getContent() {
		return getString(pContent);
	}

	/**
	 * 设置原始内容字符串。
	 * @param value 原始内容字符串。
	 * @return 返回是否成功设置该属性的标志。
	 */
	public boolean setContent(String value) {
		// When setString reports failure, the degree info is left untouched.
		if (!setString(pContent, value))
			return false;

		updateDegreeInfo();
		return true;
	}

	/**
	 * 获取附加数字序列后用来显示的内容字符串。
	 */
	public String getShownContent() {
		String content;
		switch (getContentType()) {
			case Degree:
				// With AdditionalSteps at zero or an invalid degree the stored content is shown as it
				// is. Otherwise the degree is stepped without changing the stored content.
				if (getEnvironmentManager().AdditionalSteps != 0 && isValidDegree())
					content = new DegreeContent().step(getEnvironmentManager().AdditionalSteps);
				else
					content = getContent();
				break;
			case Excel:
				// Excel text comes straight from the root container, without the empty-content
				// fallback below.
				return getRootContainer().getShownText(getDataColumn());
			default:
				content = getContent();
				break;
		}
		// Empty or null content is replaced by the subclass's placeholder.
		return TextUtils.isEmpty(content) ? getEmptyContent() : content;
	}

	/**
	 * 获取附加数字序列后用来显示的序号值的字符串。
	 */
	public String getShownDegree() {
		// Returns null for non-Degree content. DegreeContent also returns null when the content
		// holds no valid number.
		return getContentType() == ContentType.Degree ? new DegreeContent().getShownDegree() : null;
	}

	/**
	 * 获取原始内容类型。
	 */
	public ContentType getContentType() {
		return getEnum(ContentType.values(), pContentType);
	}

	/**
	 * 设置原始内容类型。
	 * @param value 原始内容类型。
	 * @return 返回是否成功设置该属性的标志。
	 */
	public boolean setContentType(ContentType value) {
		if (!setValue(pContentType, value))
			return false;

		switch (value) {
			case Degree:
				// An offset of 0 makes DegreeContent invalid, so switching to Degree raises it to
				// 1 first.
				if (getDegreeOffset() == 0)
					setDegreeOffset(1);
				updateDegreeInfo();
				break;

			case Excel:
				// The do-while(false) block leaves the column unchanged when there is no data
				// file.
				do {
					if (!getRootContainer().hasDataFile(true))
						break;

					DataInfo dataInfo = getRootContainer().getDataSheet();
					// If the current column has no text, the first text column is chosen. A result
					// of 0 or less keeps the current column.
					if (!dataInfo.mSheet.hasText(getDataColumn())) {
						int col = dataInfo.mSheet.getFirstTextCol();
						if (col > 0)
							setDataColumn(col);
					}
				} while (false);
				break;

			default:
				break;
		}
		return true;
	}

	/**
	 * 获取序号增量。
	 */
	public int getDegreeOffset() {
		return getInteger(pDegreeOffset);
	}

	/**
	 * 设置序号增量。
	 * @param value 序号增量。
	 * @return 返回是否成功设置该属性的标志。
	 */
	public boolean setDegreeOffset(int value) {
		return setInteger(pDegreeOffset, value);
	}

	/**
	 * 获取序号当前长度。
	 */
	public int getDegreeLength() {
		return getInteger(pDegreeLength);
	}

	/**
	 * 设置序号当前长度。
	 * @param value 序号当前长度（字节数）。
	 * @return 返回是否成功设置该属性的标志。
	 */
	public boolean setDegreeLength(int value) {
		return setInteger(pDegreeLength, value);
	}

	/**
	 * 获取序号类型。
	 */
	public DegreeType getDegreeType() {
		return getEnum(DegreeType.class, pDegreeType);
	}

	/**
	 * 设置序号类型。
	 * @param value 序号类型。
	 * @return 返回是否成功设置该属性的标志。
	 */
	public boolean setDegreeType(DegreeType value) {
		return setValue(pDegreeType, value);
	}

	/**
	 * 更新序号的当前长度和序号词辑。
	 */
	protected void updateDegreeInfo() {
		if (getContentType() != ContentType.Degree)
			return;

		// A length of 0 and type OnePart make the parser measure the digits actually present and
		// infer the type from any separator. For example, "A-007" gives length 3. When the content
		// is invalid, the stored length and type are removed.
		DegreeContent degreeContent = new DegreeContent(0);
		if (degreeContent.isValid()) {
			setDegreeLength(degreeContent.mCurrentLength);
			setDegreeType(degreeContent.mDegreeType);
		} else {
			removeProperty(pDegreeLength);
			removeProperty(pDegreeType);
		}
	}

	/**
	 * 获取数据列。
	 */
	public int getDataColumn() {
		return getInteger(pDataColumn);
	}

	/**
	 * 设置数据列。
	 * @param value 数据列。
	 * @return 返回是否成功设置该属性的标志。
	 */
	public boolean setDataColumn(int value) {
		return setInteger(pDataColumn, value);
	}

	/**
	 * 判断原始内容是否是有效的渐长渐减内容。
	 */
	public boolean isValidDegree() {
		// Validity depends on the content containing a digit and on the offset being nonzero.
		return new DegreeContent().isValid();
	}

	/**
	 * 获取当前元素的页信息。
	 * @return 返回页信息。
	 */
	@Override
	public PageInfo getPageInfo() {
		if (getContentType() != ContentType.Degree)
			return null;

		DegreeContent degreeContent = new DegreeContent();
		// For example, content "3/10" with offset 1 gives page info with current value 3, maximum
		// 10 and length 1.
		return degreeContent.isValid() ? //
				new PageInfo(this, degreeContent.mCurrentValue, degreeContent.mMaxDegreeValue, degreeContent.mCurrentLength) : null;
	}

	/**
	 * 增加或减少一定的页号。
	 * @param value 要增加或减少的页号。
	 * @return 是否成功跳转。
	 */
	@Override
	public boolean diffCurrPageNo(int value) {
		boolean ret = super.diffCurrPageNo(value);
		do {
			// A zero step or non-Degree content keeps the base result.
			if (value == 0 || getContentType() != ContentType.Degree)
				break;

			DegreeContent degreeContent = new DegreeContent();
			// Writes through setString rather than setContent, so the stored length and type are
			// not recomputed. The result then reflects only whether the content was set.
			if (degreeContent.isValid())
				ret = setString(pContent, degreeContent.step(value));
		} while (false);
		return ret;
	}

	public boolean canInputContent() {
		// Excel content comes from the data column, so it cannot be typed in.
		return getContentType() != ContentType.Excel;
	}

	public PContent getPContent(PropertyGroup group) {
		return new PContent(group);
	}

	@Override
	public void endInit(boolean isSerialize) {
		super.endInit(isSerialize);
		// A stored offset of 0 is removed rather than kept.
		if (getDegreeOffset() == 0)
			removeProperty(pDegreeOffset);
	}

	@Override
	public String toString() {
		return super.toString() + ", " + getContent();
	}

	/**
	 * 获取内容为空时的默认的显示内容。
	 */
	public abstract String getEmptyContent();

	/**
	 * 原始内容属性。<br>
	 * 
	 * <pre>
	 * 属性类型： String
	 */
	public final static DzProperty pContent = new DzProperty(ContentControl.class, //
			"content", null, 4098);

	/**
	 * 内容类型属性。<br>
	 * 
	 * <pre>
	 * 属性类型： Enum ContentType
	 */
	public final static DzProperty pContentType = new DzProperty(ContentControl.class, //
			"contentType", ContentType.values(), ContentType.Input, 18);

	/**
	 * 渐长渐减的序号偏移量。<br>
	 * 
	 * <pre>
	 * 属性类型： Integer
	 */
	public final static DzProperty pDegreeOffset = new DzProperty(ContentControl.class, //
			"degreeOffset", Integer.valueOf(MinDegreeValue), 2);

	/**
	 * 渐长渐减的序号的当前长度。<br>
	 * 
	 * <pre>
	 * 属性类型： Integer
	 */
	public final static DzProperty pDegreeLength = new DzProperty(ContentControl.class, //
			"degreeLength", Integer.valueOf(0), 2);

	/**
	 * 渐长渐减的序号的类型。<br>
	 * 
	 * <pre>
	 * 属性类型： Enum DegreeType
	 */
	public final static DzProperty pDegreeType = new DzProperty(ContentControl.class, //
			"degreeType", DegreeType.values(), DegreeType.OnePart, 2);

	/**
	 * Excel数据文件的目标列。<br>
	 * 
	 * <pre>
	 * 属性类型： Integer
	 */
	public final static DzProperty pDataColumn = new DzProperty(ContentControl.class, //
			"dataColumn", Integer.valueOf(0), 2);

	@Override
	protected void onPropertyChanged(DzProperty prop, Object oldValue, Object newValue, DzProvider.ChangedType changeType) {
		super.onPropertyChanged(prop, oldValue, newValue, changeType);

		do {
			// Each of these four properties triggers a refresh of the root container's page info.
			if (//
			prop == pContentType || //
					prop == pDegreeOffset || //
					prop == pDataColumn || //
					prop == pContent)
				getRootContainer().refreshPageInfo();
		} while (false);
	}

	@Override
	protected boolean needSerialize(DzProperty prop) {
		do {
			// Degree properties are written only for Degree content, and the data column only for
			// Excel content.
			if (prop == pDegreeOffset || prop == pDegreeLength || prop == pDegreeType)
				return getContentType() == ContentType.Degree;
			if (prop == pDataColumn)
				return getContentType() == ContentType.Excel;
			return super.needSerialize(prop);
		} while (false);
	}

	//////////////////////////////////////////////////////////////////////////////////
	/**
	 * 序号辑。
	 */
	public class DegreeContent {
		/**
		 * 构造序号辑对象。
		 */
		public DegreeContent() {
			// Uses the stored offset, length and degree type.
			this(getContent(), getDegreeOffset(), getDegreeLength(), getDegreeType());
		}

		/**
		 * 按指定长度构造序号辑对象。
		 * @param degreeLength 序号长度。
		 */
		public DegreeContent(int degreeLength) {
			// Uses a given length and type OnePart, so a separator decides the type.
			this(getContent(), getDegreeOffset(), degreeLength, DegreeType.OnePart);
		}

		public DegreeContent(String content, int degreeOffset, int degreeLength, DegreeType degreeType) {
			do {
				// Empty content breaks out with mDegreeOffset still 0, which makes the object
				// invalid.
				if (TextUtils.isEmpty(content))
					break;

				int posStartT, posEndT = content.length() - 1;
				// 从末尾查找最后一个数字，找不到则没有序号
				while (posEndT >= 0 && !Character.isDigit(content.charAt(posEndT)))
					--posEndT;
				if (posEndT < 0)
					break;

				// 确定序号的开始位置
				posStartT = posEndT - 1;
				// Takes at most MaxDegreeLength digits, which keeps parseInt within int range. For
				// example, "x1234567890" yields "234567890".
				while (posStartT >= 0 //
						&& (posEndT - posStartT) < MaxDegreeLength //
						&& Character.isDigit(content.charAt(posStartT)))
					--posStartT;
				++posStartT;

				// Scans leftwards from the number, skipping whitespace. Dash-like characters set
				// bigTailing to 'L' and then fall through to the slash group. A repeated separator
				// is accepted, but a different one stops the scan and resets the separator.
				char seperator = '\0', bigTailing = 'T';
				int posEndL = posStartT - 1;
				// 查找有无序号分隔符
				loop_seperator: while (posEndL >= 0) {
					switch (content.charAt(posEndL)) {
						case ' ':
						case '\t':
						case '\r':
						case '\n':
							// 忽略空格
							break;

						case '-':
						case '_':
						case '#':
						case '*':
						case '~':
						case '—':
						case '※':
						case '＊':
						case '－':
						case '＿':
						case '＃':
						case '～':
							// 结尾标志
							bigTailing = 'L';
						case '/':
						case '\\':
						case '|':
						case '∥':
						case '‖':
						case '／':
						case '＼':
						case '｜':
							if (seperator == '\0' || seperator == content.charAt(posEndL))
								seperator = content.charAt(posEndL);
							else {
								seperator = '\0';
								break loop_seperator;
							}
							break;

						default:
							break loop_seperator;
					}
					--posEndL;
				}
				// Treated as a single number when no separator is found, nothing is left of it, or
				// the character before it is not a digit. For example, "No.05" gives value 5 and
				// maximum MaxDegreeValue.
				if (seperator == '\0' || posEndL < 0 || !Character.isDigit(content.charAt(posEndL))) {
					// 无序号分隔符

					// 从字符串中获取数值
					mCurrentValue = Integer.parseInt(content.substring(posStartT, posEndT + 1));

					// 渐减时的最大范围
					mMaxDegreeValue = MaxDegreeValue;

					// 仅用于序号位数自适应
					mDegreeType = DegreeType.OnePart;
				} else {
					// 有序号分隔符

					// 确定左侧序号的开始位置
					int posStartL = posEndL - 1;
					while (posStartL >= 0 //
							&& (posEndL - posStartL) < MaxDegreeLength //
							&& Character.isDigit(content.charAt(posStartL)))
						--posStartL;
					++posStartL;

					// 两端序号
					int valueL = Integer.parseInt(content.substring(posStartL, posEndL + 1));
					int valueT = Integer.parseInt(content.substring(posStartT, posEndT + 1));

					// 起始序号和渐减预设的序号范围
					if (valueL == valueT) {
						mCurrentValue = valueL;
						mMaxDegreeValue = valueL;

						// 仅用于序号位数自适应
						if (degreeType == DegreeType.OnePart)
							mDegreeType = bigTailing == 'L' ? DegreeType.BigLeading : DegreeType.BigTailing;
						else
							mDegreeType = degreeType;
					} else if (valueL > valueT) {
						// 大端开头
						mCurrentValue = valueT;
						mMaxDegreeValue = valueL;
						mDegreeType = DegreeType.BigLeading;
					} else {
						// 小端开头
						mCurrentValue = valueL;
						mMaxDegreeValue = valueT;
						mDegreeType = DegreeType.BigTailing;
					}

					// 小端开头时以左侧序号为当前序号
					if (mDegreeType == DegreeType.BigTailing) {
						posStartT = posStartL;
						posEndT = posEndL;
					}
				}
				// 对于序号，我们要保证内容字符串不被截断
				mContentLeft = content.substring(0, posStartT);
				// A positive given length replaces the digit count of the matched number.
				mCurrentLength = degreeLength <= 0 ? (posEndT - posStartT + 1) : degreeLength;
				mContentRight = content.substring(posEndT + 1);

				// 渐增量
				mDegreeOffset = degreeOffset;
				return;
			} while (false);
		}

		/**
		 * 判断当前序号辑是否是有效的序号辑。
		 */
		public boolean isValid() {
			return mDegreeOffset != 0;
		}

		/**
		 * 获取渐长渐减后的内容字符串。
		 * @param step 步长。
		 * @return 返回渐长渐减后的内容字符串。
		 */
		public String step(int step) {
			// Clamps the current value plus offset times step. For example, current 3 with offset
			// 1 and step 2 gives 5, step 20 with maximum 10 gives 10, and a negative result gives
			// 1. The value is updated in place, so repeated calls accumulate.
			mCurrentValue = rangeValue(mCurrentValue + mDegreeOffset * step);
			return toString();
		}

		/**
		 * 获取当前序号辑的内容字符串。
		 */
		@Override
		public String toString() {
			// An invalid object falls back to Object.toString.
			return !isValid() ? super.toString() : //
					new StringBuilder(mContentLeft) //
							.append(getShownDegree())
							.append(mContentRight) //
							.toString();
		}

		/**
		 * 获取当前序号辑的序号字符串。
		 */
		public String getShownDegree() {
			return !isValid() ? null : DzInteger.toString(mCurrentValue, mCurrentLength);
		}

		/**
		 * 原始内容在当前序号词辑中的开始序号。
		 */
		protected int mCurrentValue;

		/**
		 * 当前序号词辑中的序号最大值。
		 */
		protected int mMaxDegreeValue;

		/**
		 * 当前序号词辑中的序号长度。
		 */
		protected int mCurrentLength;

		/**
		 * 当前序号词辑中的序号类型。
		 */
		protected DegreeType mDegreeType;

		/**
		 * 当前序号词辑中的左侧内容字符串。
		 */
		protected String mContentLeft;

		/**
		 * 当前序号词辑中的右侧内容字符串。
		 */
		protected String mContentRight;

		/**
		 * 当前序号词辑中的序号增量。
		 */
		protected int mDegreeOffset;

		/**
		 * 将序号值限制在最小值和最大值之间。
		 * @param value 序号值。
		 * @return 返回限制后的序号值。
		 */
		protected int rangeValue(int value) {
			// Keeps the value within MinDegreeValue and the parsed maximum.
			if (value > mMaxDegreeValue)
				value = mMaxDegreeValue;
			else if (value < MinDegreeValue)
				value = MinDegreeValue;
			return value;
		}
	}
}
