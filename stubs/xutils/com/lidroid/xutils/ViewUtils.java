/* Replacement for xUtils 2 (com.lidroid.xutils), written for this project from its callers. */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Fills @ViewInject fields and wires @OnClick methods by reflection. */
public final class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View root) {
		try {
			// the handler's own classes, up to the first platform/library superclass
			for (Class<?> c = handler.getClass(); c != null && !c.getName().matches("(android|androidx|java)\\..*");
					c = c.getSuperclass()) {
				// Only @ViewInject and @OnClick are read here, whereas xUtils 2 also handles
				// @ContentView, @ResInject and its other listener annotations.
				for (Field f : c.getDeclaredFields()) {
					ViewInject vi = f.getAnnotation(ViewInject.class);
					View v = vi == null ? null : root.findViewById(vi.value());
					if (v != null) {
						f.setAccessible(true);
						f.set(handler, v);
					}
				}
				for (Method m : c.getDeclaredMethods()) {
					OnClick oc = m.getAnnotation(OnClick.class);
					if (oc == null) continue;
					m.setAccessible(true);
					for (int id : oc.value()) {
						View v = root.findViewById(id);
						if (v != null) v.setOnClickListener(view -> invoke(m, handler, view));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void invoke(Method m, Object handler, View view) {
		try {
			m.invoke(handler, view);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
