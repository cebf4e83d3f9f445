/*
 * Holds the app's cloud-to-device message permission name as a string constant inside a nested
 * permission class.
 */
package com.elvivan.physics.collection;

public final class Manifest {
	public static final class permission {
  		public static final java.lang.String C2D_MESSAGE="com.elvivan.physics.collection.permission.C2D_MESSAGE";
  	}
}
