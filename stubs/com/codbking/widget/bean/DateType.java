/*
 * Replacement of outside code (a date/time picker dialog library no registry serves here): which
 * fields the picker offers. TYPE_YMDHM = year, month, day, hour and minute.
 */
package com.codbking.widget.bean;

public enum DateType {
    TYPE_YMDHM
}
