/*
 * Keeps a list of subscribers without duplicates, checked with equals. The list is public and
 * returned directly, so changes made through it bypass that check.
 */
package com.zalletia.saas.util;

import java.util.ArrayList;

public class EventHandlerUtil<T> {
    public ArrayList<T> events = new ArrayList<T>();

    public ArrayList<T> getEventHandlers() {
        return events;
    }

    /**
     * 添加事件订阅
     *
     * @param eventHandler 事件处理程序
     */
    public void addEventHandler(T eventHandler) {
        // A handler already present is ignored, so a handler added twice needs only one removal.
        if (!events.contains(eventHandler)) {
            events.add(eventHandler);
        }
    }

    /**
     * 移除事件订阅
     */
    public void removeEventHandler(T eventHandler) {
        if (events.contains(eventHandler)) {
            events.remove(eventHandler);
        }
    }

    /**
     * 移除所有事件订阅
     */
    public void removeAllEventHandler() {
        events.clear();
    }

}
