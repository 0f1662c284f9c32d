/*
 * Checks what BufferedResponse.send hands to the underlying response when the body was only
 * printed through the writer, with no flush and no length set.
 */
package com.bridelin.webdav.servlet;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * What send() hands on to the real response.
 */
public class BufferedResponseTest{

	@Test
	public void textPrintedWithoutFlushOrLengthIsSentWithItsLength() throws Exception{
		final WebdavServletOutputStream l_body = new WebdavServletOutputStream();
		final List<Object> l_lengths = new ArrayList<Object>();
		// A dynamic proxy implements HttpServletResponse: it records each setContentLength
		// argument, answers getOutputStream with l_body and returns null for every other call.
		HttpServletResponse l_real = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{HttpServletResponse.class}, new InvocationHandler(){
			public Object invoke(Object p_proxy, Method p_method, Object[] p_args){
				if(p_method.getName().equals("setContentLength")){
					l_lengths.add(p_args[0]);
				}
				return p_method.getName().equals("getOutputStream") ? l_body : null;
			}
		});
		BufferedResponse l_res = new BufferedResponse(l_real);
		l_res.getWriter().print("abc");
		l_res.send();
		assertEquals("abc", l_body.toString("UTF8"));
		// Exactly one length must have been set, 3 for the bytes of "abc", although the test never
		// set one.
		assertEquals(Arrays.asList((Object) 3), l_lengths);
	}
}
