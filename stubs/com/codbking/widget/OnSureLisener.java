/*
 * Replacement of outside code (a date/time picker dialog library no registry serves here): the
 * listener that receives the date chosen in DatePickDialog when the user confirms.
 */
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
