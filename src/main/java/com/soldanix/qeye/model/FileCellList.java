/*
 * An ArrayList kept as two runs: elements whose getOrderType is 0 come first, the rest after, and
 * each run is sorted by descending getOrder. Elements must implement Order and also be FileCell,
 * because getDownloadCount casts to FileCell.
 */
package com.soldanix.qeye.model;

import com.soldanix.qeye.Order;

import java.util.ArrayList;
import java.util.Collection;

public class FileCellList<E> extends ArrayList<E> {
	

	private static final long serialVersionUID = 3924260641047056867L;
	
	public void addFileAll(Collection<? extends E> collection){
		for(E e : collection){
			addFile(e);
		}
	}

	/**
	 * location is not used; every element is placed by addFile exactly as in the other overload.
	 */
	public void addFileAll(int location, Collection<? extends E> collection){
		for(E e : collection){
			addFile(e);
		}
	}
	
	public void addFile(E obj){
		Order order = (Order) obj;
		if (order.getOrderType() == 0) {
			addDownLoaded(obj);
		} else {
			addNoDownloaded(obj);
		}
	}

	/**
	 * Inserts before the first loaded entry with a smaller order, so entries with equal order keep
	 * their arrival order. If there is none, the entry goes to the end of the loaded run.
	 */
	private void addDownLoaded(E obj) {
		int downC = getDownloadCount();
		for (int i = 0; i < downC; i++) {
			Order order = (Order) get(i);
			if (((Order)obj).getOrder() > order.getOrder()) {
				add(i, obj);
				return;
			}
		}
		add(downC, obj);
	}

	private void addNoDownloaded(E obj) {
		int sum = getDownloadCount();
		for (int i = sum; i < size(); i++) {
			Order order = (Order) get(i);
			if (((Order)obj).getOrder() > order.getOrder()) {
				add(i, obj);
				return;
			}
		}
		add(size(), obj);
	}

	/**
	 * Counts the leading run of DOC_LOADED cells and stops at the first other state; that count is
	 * the boundary between the two runs.
	 */
	public int getDownloadCount() {
		int count = 0;
		for (int i = 0; i < size(); i++) {
			FileCell cell = (FileCell)get(i);

			if (cell.getState()== FileCell.DOC_LOADED) {

				count++;
			} else {
				break;
			}
		}
		return count;
	}

}
