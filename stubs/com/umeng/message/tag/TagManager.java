/*
 * Tags stay in memory here and callbacks run at once; the Umeng SDK keeps them on its push server.
 */
package com.umeng.message.tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the Umeng push SDK's tag manager (not served here): keeps the device's tags.
 */
public class TagManager {
    private final Set<String> tags = new LinkedHashSet<>();

    public interface TCallBack {
        void onMessage(boolean isSuccess, String message);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> tags);
    }

    public synchronized void addTags(TCallBack callBack, String... add) {
        if (add.length == 0) {
            callBack.onMessage(false, "no tags");
            return;
        }
        tags.addAll(Arrays.asList(add));
        callBack.onMessage(true, String.valueOf(tags.size()));
    }

    public synchronized void deleteTags(TCallBack callBack, String... delete) {
        if (delete.length == 0) {
            callBack.onMessage(false, "no tags");
            return;
        }
        tags.removeAll(Arrays.asList(delete));
        callBack.onMessage(true, String.valueOf(tags.size()));
    }

    public synchronized void getTags(TagListCallBack callBack) {
        callBack.onMessage(true, new ArrayList<>(tags));
    }
}
