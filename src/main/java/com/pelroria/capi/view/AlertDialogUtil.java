/*
 * Builds and shows dialogs through static helpers: every confirm and showDialog overload funnels
 * into createMyDialog, which fills a MyDialog.Builder and supplies defaults for a missing title or
 * back label, while showArrayDialog uses the platform AlertDialog to show a single-choice list.
 */
package com.pelroria.capi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogUtil {
    
    static public void confirm(Context context, String title, String msg, String backMsg, String comfirmMsg, android.content.DialogInterface.OnClickListener backListener, android.content.DialogInterface.OnClickListener confirmListener) {
        createMyDialog(context, title, msg, backMsg, comfirmMsg, backListener, confirmListener);
    }

    /**
     * Like the full confirm, but with no title, so the default title is used, and with no listener
     * on the back button.
     */
    static public void confirm(Context context, String msg, String backMsg, String comfirmMsg,
            DialogInterface.OnClickListener confirmListener) {
        createMyDialog(context, null, msg, backMsg, comfirmMsg, null, confirmListener);
    }

    
    /**
     * The listener goes to the back button, not the confirm button; the confirm label and listener
     * are both passed as null.
     */
    static public void showDialog(Context context, String strTitle,String strText,DialogInterface.OnClickListener listener) {
    	createMyDialog(context, strTitle, strText, null, null, listener, null);
    }
    
    
    static public void showDialog(Context context, String strText) {
    	createMyDialog(context, null, strText, null, null, null, null);
    }
    
    /**
     * A null or empty title falls back to a fixed default title, and a null backMsg falls back to
     * a fixed default label; comfirmMsg is passed on unchanged even when null.
     */
    private static void createMyDialog(Context context, String title,String msg, String backMsg, String comfirmMsg,
            DialogInterface.OnClickListener backListener, DialogInterface.OnClickListener confirmListener) {
        MyDialog.Builder  myBuilder = new MyDialog.Builder(context);
        if(title ==null || title.length() ==0){
        	 myBuilder.setTitle("温馨提示"); 
        }else{
        	myBuilder.setTitle(title);
        }
        myBuilder.setMessage(msg);
        myBuilder.setBackButton(backMsg==null? "返回":backMsg , backListener);
       
        myBuilder.setConfirmButton(comfirmMsg , confirmListener);
        myBuilder.create().show();
    }
    
    
    /**
     * defaultValue is the index that starts out checked; pl receives the clicked item's index as
     * its which argument.
     */
    public static void showArrayDialog(Activity  context,String title ,int defaultValue, String[] array ,DialogInterface.OnClickListener pl) {
        AlertDialog.Builder myBuilder = new AlertDialog.Builder(context);  
        myBuilder.setTitle(title); 
        myBuilder.setSingleChoiceItems(array,defaultValue, pl);
        myBuilder.create().show();
    }
    
}
