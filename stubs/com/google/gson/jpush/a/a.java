// Stand-in for JPush's bundled Gson (not served): a type token; a() gives its raw class.
package com.google.gson.jpush.a;

public class a<T> {
    private final Class<? super T> rawType;

    public a(Class<? super T> rawType) {
        this.rawType = rawType;
    }

    public final Class<? super T> a() {
        return rawType;
    }
}
