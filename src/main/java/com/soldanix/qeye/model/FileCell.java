/*
 * Describes one file entry by name, size, time, load state and transfer index, and serializes
 * through LxitSerialize. Paths for the file and its preview image are built from Config
 * directories and checked so they stay inside those directories. getOrder and getOrderType serve
 * the Order interface, which FileCellList uses to keep loaded entries ahead of the rest.
 */
package com.soldanix.qeye.model;

import com.soldanix.qeye.Config;
import com.soldanix.qeye.Order;
import com.soldanix.serialize.LxitSerialize;

import java.io.File;
import java.io.IOException;

public class FileCell implements LxitSerialize.SerializeInterface, Order {

	private static final long serialVersionUID = -5653878639508206237L;
	/**
	 * Values for state; only DOC_LOADED affects ordering, since getOrderType returns 0 for it and
	 * 1 for every other value.
	 */
	public static final int DOC_NONE = 1;
	public static final int DOC_LOADING = 2;
	public static final int DOC_LOADED = 3;

	private int id;

	private String name;

	private int size;

	private String time;

	private int state;

	private int index;
	// true 需要强制检测,默认false
	private boolean haveToDetection;

	private boolean facilityNoFile;

	private boolean readOnly;
	
	private long order;

	public boolean isShowTime;

	public int type;

	//获取图片路径
	public String getImgPath() {
		return resolve(Config.IMAGES_DIR, getTag() + ".png");
	}

	/**
	 * Concatenates dir and child, so dir is expected to end with a separator. It canonicalizes
	 * both and throws IllegalArgumentException if the target escapes dir (for example a child
	 * "../x.txt") or if canonicalization itself fails.
	 */
	private static String resolve(String dir, String child) {
		String path = dir + child;
		try {
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			if (!target.startsWith(base)) {
				throw new IllegalArgumentException("Invalid file name: " + child);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid file name: " + child, e);
		}
		return path;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public String getFilePath(){
		return resolve(Config.FILE_DIR, name.trim());
	}

	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index){
		this.index = index;
	}

	/**
	 * Number of BUFFER_SIZE chunks needed to cover size, rounded up: the integer quotient gains
	 * one when there is a remainder.
	 */
	public long getMaxCount() {
		long max = size / Config.BUFFER_SIZE;
		if (size % Config.BUFFER_SIZE != 0) {
			max++;
		}
		return max;
	}

	@Override
	public String getTag() {
		// Drops the last four characters, so "clip.mp4" gives "clip". A name shorter than four
		// characters throws StringIndexOutOfBoundsException.
		return name.substring(0, name.length() - 4);
	}

	public boolean isHaveToDetection() {
		return haveToDetection;
	}

	public void setHaveToDetection(boolean haveToDetection) {
		this.haveToDetection = haveToDetection;
	}

	public boolean isFacilityNoFile() {
		return facilityNoFile;
	}

	public void setFacilityNoFile(boolean facilityNoFile) {
		this.facilityNoFile = facilityNoFile;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public long getOrder() {
		return order;
	}

	@Override
	public long getOrderType() {
		return (getState() == DOC_LOADED) ? 0 : 1;
	}
	
	public void setOrder(long order){
		this.order = order;
	}
	
	
	
	/**
	 * Stays empty unless size / 1024 exceeds 1024. Otherwise progress scales index against
	 * getMaxCount with integer division: with 3 MB total, index 5 and 10 chunks, 5*3/10 gives
	 * "1M/3M".
	 */
	public String percent(){
		String str = "";
		
		if (size / 1024 > 1024) {
			int totalMb = (size / 1024/1024);
			str = (int) (index * totalMb / getMaxCount())+ "M/" + totalMb+"M";
		}
		return str;
	}
}
