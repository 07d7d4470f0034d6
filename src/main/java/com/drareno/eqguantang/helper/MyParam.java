/*
 * Holds a width and height in static fields shared across the process, both zero until set.
 */
package com.drareno.eqguantang.helper;

/**
 * 宽,高存储
 *
 */
public class MyParam {
	public static int width;
	public static int height;
}
