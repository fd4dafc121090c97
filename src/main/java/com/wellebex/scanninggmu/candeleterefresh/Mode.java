/*
 * Whether one or several swipe items in a list may be open together.
 */
package com.wellebex.scanninggmu.candeleterefresh;

/**
 * 列表中可同时打开的滑动项：单个/多个
 */
public enum Mode {
	Single, Multiple
}
