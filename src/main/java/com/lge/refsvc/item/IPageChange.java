/*
 * Declares one callback, changePage, which receives a CVertex object.
 */
package com.lge.refsvc.item;

public interface IPageChange{
	public void changePage(CVertex obj);
}
