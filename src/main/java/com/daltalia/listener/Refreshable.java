/*
 * Lets an implementer report and accept whether it should refresh.
 */
package com.daltalia.listener;

public interface Refreshable{
	public boolean isRefresh();
	public void setRefresh(boolean refresh);
}
