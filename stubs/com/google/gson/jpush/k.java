// Stand-in for JPush's bundled Gson (not served): the Gson instance handed to factories (no members are called).
package com.google.gson.jpush;

public final class k {
}
