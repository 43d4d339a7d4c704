package com.fennovel.map;

public final class R {

	public final static class drawable {
		public static final int mobile = 2130837632;
	}
}
