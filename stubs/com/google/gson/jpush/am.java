// Stand-in for JPush's bundled Gson (not served): the type adapter factory interface ExactTypeAdapterFactory implements.
package com.google.gson.jpush;

public interface am {
    <T> al<T> a(k gson, com.google.gson.jpush.a.a<T> typeToken);
}
