/*
 * Looks up a string resource by its id through the resources of the given Context.
 */
package com.neusoft.maf.plugin;

import android.content.Context;

/**
 * 资源统一管理类
 */
public class ResourceUtil {
    /**
     * 获取int类型的字符串资源
     * 
     * @param res
     * @return
     */
    public static String getText(Context context, int res) {
       return context.getResources().getString(res);
    }
}
