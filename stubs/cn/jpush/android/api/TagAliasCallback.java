// Stand-in for the JPush SDK (not served): answer to an alias/tag request; code 0 means set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
