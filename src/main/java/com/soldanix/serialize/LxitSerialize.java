/*
 * Keeps a set of serializable objects on disk under Config.OBJ_DIR, each in its own file named
 * from its tag, plus one stored tag list under FILE_CELL that records which tags belong to the
 * set. Each method adds the directory and list name, then hands off to the shared ObjListSerialize
 * instance.
 */
package com.soldanix.serialize;

import com.soldanix.qeye.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用中序列化的接口使用
 */
public class LxitSerialize {

	// 用于序列化
	ObjListSerialize listSerialize = new ObjListSerialize();

	// 用于列表序列化的接口
	public interface SerializeInterface extends Serializable {
		/**
		 * The tag keys both the object's file and its list entry, so objects with equal tags
		 * overwrite each other.
		 */
		public String getTag();
	}

	// 从序列化列表中删除其中的一个
	public void removeObjForList(SerializeInterface obj) {
		removeObjForList(obj.getTag());
	}

	// 从序列化列表中删除其中的一个
	public void removeObjForList(String tag) {
		String rootDir = Config.OBJ_DIR;
		listSerialize.removeObjForList(rootDir, FILE_CELL, tag);
	}

	// 返回序列化的其中的一个
	public Object getObject(String tag) {
		String rootDir = Config.OBJ_DIR;
		return listSerialize.loadObj(rootDir, tag);
	}

	// 获取存储的列表
	public List<Object> getObjList() {
		String rootDir = Config.OBJ_DIR;
		// A missing or unreadable list file loads as null and is treated as an empty list.
		List<String> tagList = (List<String>) listSerialize.loadObj(rootDir,FILE_CELL);
		if (tagList == null)
			tagList = new ArrayList<String>();

		List<Object> tList = new ArrayList<Object>();
		for (int i = 0; i < tagList.size(); i++) {
			String tag = tagList.get(i);
			Object obj = listSerialize.loadObj(rootDir, tag);
			// Tags whose object file is missing or unreadable are skipped, so the result can be
			// shorter than the tag list.
			if (obj == null)
				continue;
			tList.add(obj);
		}
		return tList;
	}

	// 清空文件内容
	public void clear() {
		String rootDir = Config.OBJ_DIR;
		listSerialize.clear(rootDir, FILE_CELL);
	}

	// 更新文件类容
	public void updateObject(SerializeInterface obj) {
		// Existence means the object file loads; if so only that file is rewritten, otherwise the
		// tag is also registered.
		Object storedObj = getObject(obj.getTag());
		String rootDir = Config.OBJ_DIR;
		if (storedObj != null)
			// 确定存在再更新
			listSerialize.saveObj(rootDir, obj.getTag(), obj);
		else
			addObjectToList(obj);
	}

	// 添加到指定列表
	public void addObjectToList(SerializeInterface obj) {
		String rootDir = Config.OBJ_DIR;
		// The object file is always written, but its tag is appended only when not already listed.
		listSerialize.addObjToSet(rootDir, FILE_CELL, obj, obj.getTag());
	}

	// 文件列表名称
	private static final String FILE_CELL = "file-cell";
}
