package com.welbedex.center.net.util;

import java.util.List;

/**
 * @ClassName: BaseList
 * @Description: 列表父类
 */
public abstract class BaseList<T> {
    List<T> list = null;

    /**
     * The reference is kept as given, so callers and this object share the same list; it may be
     * null until setList runs.
     */
    public BaseList(List<T> pList) {
        list = pList;
    }

    /**
     * 获取对象类型名
     *
     * @return
     */
    public abstract String getObjectType();

    /**
     * @return the list
     */
    public List<T> getList() {
        return list;
    }

    /**
     * @param pList the list to set
     */
    public void setList(List<T> pList) {
        this.list = pList;
    }

    /**
     * 获取列表数量
     *
     * @return int - 列表数量
     */
    public int getCount() {
        // Requires a non-null list.
        return list.size();
    }
}
