/*
 * Pairs an app scan kind with a checked flag; the fields are public and mutable, so getters and
 * direct access see the same values.
 */
package com.elravo.falconcleaner.model;

public class ScanKindCheck {
	public int appScanKind;
	public boolean checked;
	public ScanKindCheck(int appScanKind, boolean checked){
		this.appScanKind = appScanKind;
		this.checked = checked;
	}
	  public int getAppScanKind(){
 	 	   return appScanKind;
 	    }
 	    
 	    public boolean isChecked(){
 	 	   return checked;
 	    }
}
