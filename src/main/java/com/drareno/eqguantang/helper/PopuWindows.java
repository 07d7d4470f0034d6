/*
 * Shows a drop-down popup under a given anchor view with two buttons from gteq_popu_myeqbug, a
 * third of the given width wide. The first ShowWin inflates the layout and builds the popup; later
 * calls reuse them. setb1, setb2 and dismiss use the fields ShowWin creates, so they must come
 * after it.
 */
package com.drareno.eqguantang.helper;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.drareno.eqguantang.R;

public class PopuWindows {
    private View parent;
    private View view;
    private Context mcontext;
    private Button modButton;
    private Button delButton;
    private PopupWindow popupWindow;
    private int width = 0;
    
    public PopuWindows(View parent,int width,Context context){
    	
        this.parent=parent;
        this.mcontext = context;
        this.width = width;
    }

    public void   ShowWin(){

         if (popupWindow == null) {
             view = LayoutInflater.from(mcontext).inflate(R.layout.gteq_popu_myeqbug, null);
             modButton = (Button)view. findViewById(R.id.popu_mod);
             delButton = (Button)view. findViewById(R.id.popu_del);
        
             // A width of 1080 gives a 360-pixel popup; the height wraps its content, and the last
             // argument makes it focusable.
             popupWindow = new PopupWindow(view,width/3,ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }

         popupWindow.setFocusable(true);                                             

         // A PopupWindow only closes on an outside touch when it has a background, so an empty
         // BitmapDrawable is set before setOutsideTouchable.
         popupWindow.setBackgroundDrawable(new BitmapDrawable()); 

         popupWindow.setOutsideTouchable(true); 

         // Placed under the anchor, 30 pixels to the right.
         popupWindow.showAsDropDown(parent,30,0);    

    }


    /**
     * Attaches to the button with id popu_mod; setb2 attaches to popu_del.
     */
    public void setb1(View.OnClickListener m){
    	modButton.setOnClickListener(m);
    }
    public void setb2(View.OnClickListener m){
    	delButton.setOnClickListener(m);
    }
    public void dismiss(){
    	popupWindow.dismiss();
    }

}
