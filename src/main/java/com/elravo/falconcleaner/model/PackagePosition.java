/*
 * Immutable pair of a package name and a list position, both set by the constructor and read
 * through getters.
 */
package com.elravo.falconcleaner.model;

public class PackagePosition {
	private String packageName;
	private int position;
	public PackagePosition(String packageName, int position){
		this.packageName = packageName;
		this.position = position;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getPosition() {
		return position;
	}

	
}
