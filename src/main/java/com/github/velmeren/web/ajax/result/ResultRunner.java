/*
 * Runs a Callback and wraps its outcome in a Result. On success the returned value becomes the
 * subject; on any Exception success is set to false and an Error carrying the root-cause message
 * and full stack trace is attached instead.
 */
package com.github.velmeren.web.ajax.result;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行回调并把结果封装成 Result 返回. 类似
 * <code>
 * 
 * {
 * 	subject: ...,
 *  error: ...
 * } 
 * 
 * </code>
 * 
 * 出现异常时返回给 js 一个错误描述 (根因信息和堆栈), 而不是一个错误码.
 */
public abstract class ResultRunner {
	
	private static final Logger log = LoggerFactory.getLogger(ResultRunner.class);
	
	public static <T> Result run(Callback<T> callback) {
		Result result = new Result();
		
		try {
			// Set before execute and reset in the catch block, so it stays true only when execute
			// returns normally.
			result.setSuccess(true);
			T value = callback.execute();
			
			result.setSubject(value);
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error("Error : {}.", e);
			
			Error error = new Error();
			error.setDescription(ExceptionUtils.getRootCauseMessage(e));
			error.setStackTrace(ExceptionUtils.getStackTrace(e));
			
			result.setSuccess(false);
			result.setError(error);
		}
		
		return result;
	}
}
