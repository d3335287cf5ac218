package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the push service SDK's callback of {@link JPushInterface#setAliasAndTags} (the SDK is not served
 * by any registry here): told the result code (0 = success), the alias and the tags that were set.
 */
public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}
