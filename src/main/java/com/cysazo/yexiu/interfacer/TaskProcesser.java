/*
 * Callback contract taking a data string and an integer tag.
 */
package com.cysazo.yexiu.interfacer;

public interface TaskProcesser {
	void getData(String string, int tag);

}
