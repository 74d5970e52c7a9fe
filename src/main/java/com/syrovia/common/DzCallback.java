package com.syrovia.common;

/**
 * 回调Callback相关的接口
 */
public abstract class DzCallback {
	/**
	 * 不带参数的回调接口
	 *
	 * @param <RT> 回调函数的返回类型
	 */
	public interface Func0<RT> {
		/** 回调函数 */
		RT callback();
	}

	/**
	 * 带一个参数的回调接口
	 *
	 * @param <RT> 回调函数的返回类型
	 * @param <AT> 回调函数的第一个参数类型
	 */
	public interface Func1<RT, AT> {
		/**
		 * 回调函数
		 *
		 * @param param0 第一个参数
		 *
		 * @return 回调函数的返回值
		 */
		RT callback(AT param0);
	}

	/**
	 * 带两个参数的回调接口
	 *
	 * @param <RT> 回调函数的返回类型
	 * @param <AT1> 回调函数的第一个参数类型
	 * @param <AT2> 回调函数的第二个参数类型
	 */
	public interface Func2<RT, AT1, AT2> {
		/**
		 * 回调函数
		 *
		 * @param param0 第一个参数
		 * @param param1 第二个参数
		 *
		 * @return 回调函数的返回值
		 */
		RT callback(AT1 param0, AT2 param1);
	}

	/**
	 * 带三个参数的回调接口
	 *
	 * @param <RT> 回调函数的返回类型
	 * @param <AT1> 回调函数的第一个参数类型
	 * @param <AT2> 回调函数的第二个参数类型
	 * @param <AT3> 回调函数的第三个参数类型
	 */
	public interface Func3<RT, AT1, AT2, AT3> {
		/**
		 * 回调函数
		 *
		 * @param param0 第一个参数
		 * @param param1 第二个参数
		 * @param param2 第三个参数
		 *
		 * @return 回调函数的返回值
		 */
		RT callback(AT1 param0, AT2 param1, AT3 param2);
	}

	/**
	 * 带四个参数的回调接口
	 *
	 * @param <RT> 回调函数的返回类型
	 * @param <AT1> 回调函数的第一个参数类型
	 * @param <AT2> 回调函数的第二个参数类型
	 * @param <AT3> 回调函数的第三个参数类型
	 * @param <AT4> 回调函数的第四个参数类型
	 */
	public interface Func4<RT, AT1, AT2, AT3, AT4> {
		/**
		 * 回调函数
		 *
		 * @param param0 第一个参数
		 * @param param1 第二个参数
		 * @param param2 第三个参数
		 * @param param3 第四个参数
		 *
		 * @return 回调函数的返回值
		 */
		RT callback(AT1 param0, AT2 param1, AT3 param2, AT4 param3);
	}
}
