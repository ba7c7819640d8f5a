/*
 * Injection runs inside setContentView, so each lookup happens only after the layout has been
 * inflated. injectViews walks the fields declared by the subclass chain and sets every annotated
 * one. bindClick resolves the named method once by reflection and invokes it on each click.
 */
package com.quateza.permobile;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;

import com.quateza.annotation.view.QuatezaViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base screen: after setContentView(int) every field marked with QuatezaViewInject (static ones
 * too) is set to its view, and a named click method is bound to that view.
 */
public class QuatezaActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	/**
	 * Returns the platform FragmentManager under the name the support library uses.
	 */
	public FragmentManager getSupportFragmentManager() {
		return getFragmentManager();
	}

	private void injectViews() {
		// The walk stops before QuatezaActivity, so only fields of subclasses are scanned, private
		// ones of intermediate subclasses included.
		for (Class<?> c = getClass(); c != null && c != QuatezaActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				QuatezaViewInject inject = field.getAnnotation(QuatezaViewInject.class);
				if (inject == null) {
					continue;
				}
				// An id missing from the layout yields null, and the field is set to null.
				View view = findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					throw new RuntimeException("cannot set " + c.getName() + "." + field.getName(), e);
				}
				if (view != null && inject.click().length() > 0) {
					bindClick(view, inject.click());
				}
			}
		}
	}

	private void bindClick(View view, String methodName) {
		final Method method;
		try {
			// getMethod finds only public methods, inherited ones included. A missing or
			// non-public method leaves the view with no listener and no error.
			method = getClass().getMethod(methodName, View.class);
		} catch (NoSuchMethodException e) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(QuatezaActivity.this, v);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					// Unchecked causes are rethrown as they are, so a crash shows the handler's
					// own exception rather than the reflection wrapper.
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}
}
