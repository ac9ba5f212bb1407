// Stand-in for JPush's bundled Gson (not served): a type adapter for T (no members are called).
package com.google.gson.jpush;

public abstract class al<T> {
}
