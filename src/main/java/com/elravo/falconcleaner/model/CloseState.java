/*
 * Holds one flag, set at construction, telling whether close was clicked.
 */
package com.elravo.falconcleaner.model;

public class CloseState {
	   private boolean clickedClose = false;
	   public CloseState(boolean clickedClose){
		   this.clickedClose = clickedClose;
	   }
	   
	   public boolean isClickedClose(){
		   return clickedClose;
	   }
}
