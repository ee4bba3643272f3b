package com.vellezo.run;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
