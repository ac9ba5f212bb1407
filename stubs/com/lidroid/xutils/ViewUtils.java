// Replacement for xUtils 2 (com.lidroid.xutils, not served): injects @ViewInject fields and binds @OnClick methods of an Activity
// (fields and methods declared in the activity's own class, as xUtils 2 does).
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(final Activity activity) {
        for (Field f : activity.getClass().getDeclaredFields()) {
            ViewInject vi = f.getAnnotation(ViewInject.class);
            View v = vi == null ? null : activity.findViewById(vi.value());
            if (v == null) continue;
            try {
                f.setAccessible(true);
                f.set(activity, v);
            } catch (Exception e) {
                Log.e("ViewUtils", "inject " + f.getName(), e);
            }
        }
        for (final Method m : activity.getClass().getDeclaredMethods()) {
            OnClick oc = m.getAnnotation(OnClick.class);
            if (oc == null) continue;
            m.setAccessible(true);
            for (int id : oc.value()) {
                View v = activity.findViewById(id);
                if (v != null) v.setOnClickListener(view -> {
                    try {
                        if (m.getParameterTypes().length == 1) m.invoke(activity, view);
                        else m.invoke(activity);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }
}
