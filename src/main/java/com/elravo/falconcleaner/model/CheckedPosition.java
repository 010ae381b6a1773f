/*
 * Immutable pair of a list position and its checked flag, both fixed at construction and read
 * through getters.
 */
package com.elravo.falconcleaner.model;

public class CheckedPosition {
	   private boolean checked;
	   private int position;
	   
	   public CheckedPosition(boolean checked, int position){
		   
		   this.checked = checked;
		   this.position = position;
	   }
	   
	   public int getPosition(){
		   return position;
	   }
	   
	   public boolean isChecked() {
		   return checked;
	   }
}
