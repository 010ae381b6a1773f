/*
 * Wraps one package name string, fixed at construction and readable through a getter.
 */
package com.elravo.falconcleaner.model;

public class PackageHolder {
   private String packageName;
   
   public PackageHolder(String packageName){
	   this.packageName = packageName;
   }
   
   public String getPackageName(){
	   return this.packageName;
   }
}
