/*
 * Holds a checked flag and a list position for one row, plus either a parent position or an app
 * scan kind, depending on which constructor built it.
 */
package com.elravo.falconcleaner.model;

public class CheckableItem {
	   private boolean checked;
	   private int position;
	   private int parentPosition;
	   private int appScanKind;
	   /**
	    * Leaves appScanKind at 0.
	    */
	   public CheckableItem(int position,boolean checked, int parentPosition){
		   this.checked = checked;
		   this.position = position;
		   this.parentPosition = parentPosition;
	   }
	   
	   /**
	    * The boolean comes first here, which is what tells this constructor apart; it leaves
	    * parentPosition at 0.
	    */
	   public CheckableItem(boolean checked, int position, int appScanKind){
		   this.checked = checked;
		   this.position = position;
		   this.appScanKind = appScanKind;
	   }
	   
	   	public int getAppScanKind(){
		   return appScanKind;
	   }
	   
	   public int getParentPosition(){
		   return parentPosition;
	   }
	   
	   public int getPosition(){
		   return position;
	   }
	   
	   public boolean isCheck(){
		   return checked;
	   }
}
