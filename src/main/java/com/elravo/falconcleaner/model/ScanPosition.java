/*
 * Immutable record of a list position and an app scan kind, both set by its one constructor; a
 * parent position is also exposed through its own getter.
 */
package com.elravo.falconcleaner.model;

public class ScanPosition {
	   private int position;
	   private int parentPosition;
	   private int appScanKind;
	   public ScanPosition(int position, int appScanKind){
		   this.position = position;
		   this.appScanKind = appScanKind;
		   this.parentPosition = appScanKind;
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
}
