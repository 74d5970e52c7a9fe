package com.syrovia.zxing.oned;

/**
 * 编码内容的有效词库接口.
 * <p>
 * 可实现此接口，也可用{@link RangeContentsCheck}构造各种有效词库，如字符、数字等
 * </p>
 * 
 * @see RangeContentsCheck
 * @see DigitalContentsCheck
 */
public abstract class ContentsCheck {

	/**
	 * Check的构造函数
	 */
	public ContentsCheck() {
	}

	/**
	 * 判断当前给定字符ch是否在有效词库中.
	 * 
	 * @param ch
	 *            需要判断的字符.
	 * @return 如果字符在有效词库中将返回true.
	 */
	public abstract boolean check(char ch);

	/**
	 * 仅包含数字字符的检查实现.
	 */
	public static class DigitalContentsCheck extends ContentsCheck {
		@Override
		public boolean check(char ch) {
			// Only the ASCII digits '0' to '9' pass. Full-width or other Unicode digits are
			// rejected.
			return ((ch >= '0') && (ch <= '9'));
		}
	}

	/**
	 * 检查字符是否在给定的字符范围内. <br>
	 * 如mRange定义为"+-"，则判断输入字符是否为 +或者-
	 */
	public static class RangeContentsCheck extends ContentsCheck {
		final String mRange;

		/**
		 * 构造一个RangeContentsCheck
		 * @param range
		 *            有效的字符范围.
		 */
		public RangeContentsCheck(String range) {
			mRange = range;
		}

		/**
		 * @param ch
		 *            需要判断的字符.
		 * @return 如果字符在有效词库中将返回true.
		 */
		@Override
		public boolean check(char ch) {
			// The range is a set of single characters, not an interval. "0-9" accepts only '0',
			// '-' and '9'. A null range makes check throw NullPointerException.
			return mRange.indexOf(ch) >= 0;
		}
	}
}
