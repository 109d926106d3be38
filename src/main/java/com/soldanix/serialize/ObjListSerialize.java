package com.soldanix.serialize;

import java.util.ArrayList;
import java.util.List;

/**
 * 进行继承的实现
 */
public class ObjListSerialize extends ObjSerialize {

    /**
     * 添加到指定列表
     *
     * @param rootDir
     * @param listName
     * @param obj
     * @param tag
     */
    public void addObjToList(String rootDir, String listName, Object obj, String tag) {
        // 写入文件
        saveObj(rootDir + "/obj-" + tag, obj);
        // 更新文件名
        List<String> tList = (List<String>) loadObj(rootDir + "/obj-" + listName);
        // A missing list file loads as null, so the first add starts a new list.
        if (tList == null)
            tList = new ArrayList<String>();
        // No duplicate check: adding the same tag twice leaves two entries, and the object file is
        // overwritten.
        tList.add(tag);
        saveObj(rootDir + "/obj-" + listName, tList);
    }

    /**
     * 添加到指定列表,如果存在就不进行添加
     *
     * @param rootDir
     * @param listName
     * @param obj
     * @param tag
     */
    public void addObjToSet(String rootDir, String listName, Object obj, String tag) {
        // 写入文件
        saveObj(rootDir + "/obj-" + tag, obj);
        // 更新文件名
        List<String> tList = (List<String>) loadObj(rootDir + "/obj-" + listName);
        // The object file is written before the duplicate check, so an existing tag still gets its
        // object replaced even though the list is unchanged.
        if (tList == null)
            tList = new ArrayList<String>();

        for (int i = 0; i < tList.size(); i++) {
            if (tag.equals(tList.get(i)))
                return;
        }
        tList.add(tag);
        saveObj(rootDir + "/obj-" + listName, tList);
    }

    /**
     * 从列表中进行删除
     *
     * @param rootDir
     * @param listName
     * @param tag
     */
    public void removeObjForList(String rootDir, String listName, String tag) {
        // 删除对象文件并更新文件名
        removeObj(rootDir + "/obj-" + tag);
        List<String> tList = (List<String>) loadObj(rootDir + "/obj-" + listName);
        if (tList != null) {
            // Removes only the first matching entry; duplicates added through addObjToList remain.
            tList.remove(tag);
            saveObj(rootDir + "/obj-" + listName, tList);
        }
    }

    /**
     * 清空列表
     *
     * @param rootDir
     * @param listName
     */
    public void clear(String rootDir, String listName) {
        // Each listed object file is deleted, then the list file itself. Without a list file
        // nothing is deleted.
        List<String> tList = (List<String>) loadObj(rootDir + "/obj-" + listName);
        if (tList != null) {
            for (int i = 0; i < tList.size(); i++) {
                removeObj(rootDir + "/obj-" + tList.get(i));
            }
            removeObj(rootDir + "/obj-" + listName);
        }
    }

    /**
     * 读取指定的序列化对象
     *
     * @param rootDir
     * @param tag
     */
    public Object loadObj(String rootDir, String tag) {
        return loadObj(rootDir + "/obj-" + tag);
    }

    /**
     * 进行序列化保存
     *
     * @param rootDir
     * @param tag
     * @param obj
     */
    public void saveObj(String rootDir, String tag, Object obj) {
        saveObj(rootDir + "/obj-" + tag, obj);
    }
}
