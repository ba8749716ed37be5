// Stands in for xUtils 2's ViewUtils: reflective @ContentView, @ViewInject, @OnClick and @OnFocusChange injection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnFocusChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.IntFunction;

public class ViewUtils {

    private static final String TAG = "ViewUtils";

    /**
     * Sets the activity's @ContentView layout, then injects with views looked up in the activity.
     */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity.getClass(), activity::findViewById);
    }

    /**
     * Injects the handler (e.g. a fragment) with views looked up in view.
     */
    public static void inject(Object handler, View view) {
        inject(handler, handler.getClass(), view::findViewById);
    }

    /**
     * Superclasses are handled first, so a subclass's bindings win for the same id. The walk stops
     * at framework classes.
     */
    private static void inject(Object handler, Class<?> type, IntFunction<View> finder) {
        String name = type.getName();
        if (name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")) {
            return;
        }
        inject(handler, type.getSuperclass(), finder);

        for (Field field : type.getDeclaredFields()) {
            ViewInject viewInject = field.getAnnotation(ViewInject.class);
            View view = viewInject == null ? null : finder.apply(viewInject.value());
            if (view != null) {
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Exception e) {
                    Log.e(TAG, "inject field " + field, e);
                }
            }
        }
        for (final Method method : type.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            OnFocusChange onFocusChange = method.getAnnotation(OnFocusChange.class);
            if (onClick == null && onFocusChange == null) {
                continue;
            }
            method.setAccessible(true);
            for (int id : onClick == null ? new int[0] : onClick.value()) {
                View view = finder.apply(id);
                if (view != null) {
                    view.setOnClickListener(v -> invoke(method, handler, v));
                }
            }
            for (int id : onFocusChange == null ? new int[0] : onFocusChange.value()) {
                View view = finder.apply(id);
                if (view != null) {
                    view.setOnFocusChangeListener((v, hasFocus) -> invoke(method, handler, v, hasFocus));
                }
            }
        }
    }

    private static void invoke(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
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
}
