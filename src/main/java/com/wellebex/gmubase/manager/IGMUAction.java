package com.wellebex.gmubase.manager;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 无页面的GMU动作（如分享），由GmuManager创建实例后调用execute
 */
public interface IGMUAction {
    /** 执行 GMU 动作 */
    public abstract void execute(Context context, JSONObject inputParams, Bundle localArgs);
}
