/*
 * Cordova plugin that maps script actions to slide-menu calls on the host activity, which must be
 * a MAFDroidGap since every operation casts cordova.getActivity() to it. Only isOpen answers
 * through the callback, with the text "true" or "false". open, close, toggle and invokeMethod
 * return true without calling the callback, and an unknown action returns false.
 */
package com.neusoft.maf.plugin;

import com.neusoft.maf.MAFDroidGap;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class SlideMenu extends CordovaPlugin {

    private final String OPEN = "open";
    private final String CLOSE = "close";
    private final String IS_OPEN = "isOpen";
    private final String TOGGLE = "toggle";
    private final String INVOKE_METHOD = "invokeMethod";

    @Override
    public boolean execute(String actions, CordovaArgs args,
            CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (OPEN.equals(actions)) {
            open();
            result = true;
        } else if (CLOSE.equals(actions)) {
            close();
            result = true;
        } else if (IS_OPEN.equals(actions)) {
            // The boolean is concatenated with an empty string, so the caller receives "true" or
            // "false" as a string.
            callbackContext.success(isOpen() + "");
            result = true;
        } else if (TOGGLE.equals(actions)) {
            toggle();
            result = true;
        } else if (INVOKE_METHOD.equals(actions)) {
            String methodName = args.getString(0);
            int view = args.getInt(1);
            invokeMethod(methodName, view);
            result = true;
        }

        return result;
    }

    public boolean isOpen() {
        MAFDroidGap activity = getDroidGap();
        return activity.isOpen();
    }

    public void toggle() {
        // Reads the current state first, so toggle opens a closed menu and closes an open one.
        boolean isOpen = isOpen();
        if (isOpen) {
            close();
        } else {
            open();
        }
    }

    public void open() {
        MAFDroidGap activity = getDroidGap();
        activity.showMenu();
    }

    public void close() {
        MAFDroidGap activity = getDroidGap();
        activity.hideMenu();
    }

    public void invokeMethod(String methodName, int view) {
        MAFDroidGap activity = getDroidGap();
        // view 0 targets the LEFT view; any other number, such as 1 or 5, targets MAIN.
        if (view == 0) {
            activity.sendJavaScript(methodName, MAFDroidGap.SlideMenu.LEFT);
        } else {
            activity.sendJavaScript(methodName, MAFDroidGap.SlideMenu.MAIN);
        }
    }

    private MAFDroidGap getDroidGap() {
        return (MAFDroidGap) cordova.getActivity();
    }
}
