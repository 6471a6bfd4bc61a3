/*
 * Holds the data that ListDataFile turns to and from JSON: an ordered list of strings, a size cap,
 * and a flag for whether the default system logo was deleted.
 */
package com.quaviro.starpic.editpic.util;

import java.util.List;

class ListData {
    private List<String> stringList = null;
    /**
     * It stays 0 until intList sets it; with a cap of 0, add removes each new entry right away.
     */
    private int cacheSize = 0;
    private boolean deleteSystemLogo=false;//判断系统默认logo是否删除

    public List<String> getStringList() {
        return stringList;
    }

    public void setStringList(List<String> stringList) {
        this.stringList = stringList;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public boolean isDeleteSystemLogo() {
        return deleteSystemLogo;
    }

    public void setDeleteSystemLogo(boolean deleteSystemLogo) {
        this.deleteSystemLogo = deleteSystemLogo;
    }
}
