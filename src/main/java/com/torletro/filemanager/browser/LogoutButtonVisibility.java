/*
 * Shows or hides the logout button according to the flag given at construction. Hiding uses GONE,
 * so the button takes no layout space.
 */
package com.torletro.filemanager.browser;

import android.view.View;

import com.torletro.filemanager.HPF130219_01.R;

class LogoutButtonVisibility implements Runnable{
   LogoutButtonVisibility(FileBrowser parent, boolean visible){
       this.owner = parent;
       this.visible = visible;
   }

   public void run(){
       if (visible)
           owner.activity.findViewById(R.id.btn_logout).setVisibility(View.VISIBLE);
       else
           owner.activity.findViewById(R.id.btn_logout).setVisibility(View.GONE);
   }

   final FileBrowser owner;
   final boolean visible;
}
