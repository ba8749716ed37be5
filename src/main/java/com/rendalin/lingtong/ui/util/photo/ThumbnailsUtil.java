package com.rendalin.lingtong.ui.util.photo;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片 id 到缩略图 uri 的缓存
 */
public class ThumbnailsUtil {

    private static final Map<Integer, String> thumbnails = new HashMap<Integer, String>();

    public static void clear() {
        thumbnails.clear();
    }

    public static void put(int imageId, String uri) {
        thumbnails.put(imageId, uri);
    }
}
