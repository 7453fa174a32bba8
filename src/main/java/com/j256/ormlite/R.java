package com.j256.ormlite;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837767;
	}

	public static final class style {
		public static final int AppBaseTheme = 2131361804;
		public static final int AppTheme = 2131361954;
	}

	public static final class string {
		public static final int app_name = 2131165261;
	}
}
