/*
 * Static helper that pops up a one-button message dialog with an optional title.
 */
package com.drareno.eqguantang.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogHelper {
    public static void showAlertDialog(Context context,String title,String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or empty title leaves the title unset, so only the message shows.
        if(title!=null&&!title.equals("")){
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        // The handler is empty; AlertDialog dismisses itself after a button click.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
