package com.gg0.firebase.icon;

public final class R {
	
	public static final class drawable {
  		public static final int firebase_push_icon = 2130837652;
  	}
}
