/*
 * Stand-in for the push service's client (a service that is not rebuilt here): the answer to
 * JPushInterface.setAliasAndTags. code 0 = success.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
