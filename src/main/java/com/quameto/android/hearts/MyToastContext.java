package com.quameto.android.hearts;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The toast view's context on API 25. The toast takes its WindowManager from
 * getApplicationContext().getSystemService(WINDOW_SERVICE); here that is the real one behind a
 * wrapper that drops the BadTokenException addView throws when the toast's window is already gone.
 */
public class MyToastContext extends ContextWrapper {
	public MyToastContext(Context base) {
		super(base);
	}

	@Override
	public Context getApplicationContext() {
		return this;
	}

	@Override
	public Object getSystemService(String name) {
		final Object service = getBaseContext().getApplicationContext().getSystemService(name);
		if (!Context.WINDOW_SERVICE.equals(name))
			return service;
		return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[] { WindowManager.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							return method.invoke(service, args);
						} catch (InvocationTargetException e) {
							if (e.getCause() instanceof WindowManager.BadTokenException)
								return null;
							throw e.getCause();
						}
					}
				});
	}
}
