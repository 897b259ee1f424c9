package com.aldemex;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
	public static final class permission {
		/**
		 * Full permission name, prefixed with this application's package name.
		 */
		public static final java.lang.String JPUSH_MESSAGE = "com.aldemex.permission.JPUSH_MESSAGE";
	}
}
