// Replacement for xUtils 2 (com.lidroid.xutils, not served): cookie store kept in SharedPreferences ("CookiePrefsFile"); HttpUtils sends its cookies back once set by configCookieStore.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * Unlike xUtils 2's PreferencesCookieStore, which implements Apache HttpClient's
 * org.apache.http.client.CookieStore (addCookie, getCookies, clearExpired, clear), this stub
 * implements java.net.CookieStore; it serves cookies from a CookieManager's in-memory store and
 * writes each change through to the preferences.
 */
public class PreferencesCookieStore implements CookieStore {
    private final SharedPreferences prefs;
    private final CookieStore mem = new CookieManager().getCookieStore();

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
        // each entry: uri, name, value, domain, path, expiry time in ms (-1: session cookie)
        for (Object v : prefs.getAll().values()) {
            String[] p = String.valueOf(v).split("\n", -1);
            HttpCookie c = new HttpCookie(p[1], p[2]);
            c.setDomain(p[3].isEmpty() ? null : p[3]);
            c.setPath(p[4].isEmpty() ? null : p[4]);
            long expiry = Long.parseLong(p[5]);
            if (expiry >= 0) c.setMaxAge((expiry - System.currentTimeMillis()) / 1000);
            if (!c.hasExpired()) mem.add(URI.create(p[0]), c);
        }
    }

    private static String key(HttpCookie c) {
        return c.getName() + "|" + c.getDomain() + "|" + c.getPath();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        mem.add(uri, cookie);
        if (cookie.getMaxAge() == 0) {
            prefs.edit().remove(key(cookie)).apply();
            return;
        }
        long expiry = cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000;
        prefs.edit().putString(key(cookie), uri + "\n" + cookie.getName() + "\n" + cookie.getValue() + "\n"
                + (cookie.getDomain() == null ? "" : cookie.getDomain()) + "\n"
                + (cookie.getPath() == null ? "" : cookie.getPath()) + "\n" + expiry).apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mem.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mem.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mem.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(key(cookie)).apply();
        return mem.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        return mem.removeAll();
    }

    public void clear() {
        removeAll();
    }
}
