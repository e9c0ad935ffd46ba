package com.github.velmeren.web.ajax.result;

/**
 * 回调执行接口. 执行的结果会返回一个 Result 进行封装.
 * 
 */
public interface Callback<T> {

	T execute() throws Exception;
	
}
