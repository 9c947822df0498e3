/*
 * Declares a list that is also a double-ended queue, carries a maximum size and adds "safe" add
 * and poll operations.
 */
package com.zalletia.saas.util;

import java.io.Serializable;
import java.util.Deque;
import java.util.List;

/**
 * 固定长度list接口
 */
public interface IFixedList<T> extends List<T>, Deque<T>, Cloneable, Serializable {
    List<T> setMaxSize(int maxSize);

    int getMaxSize();

    T addLastSafe(T obj);

    T pollSafe();
}
