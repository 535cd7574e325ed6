package com.velmelor.hindiradio;

public final class R {
	public static final class attr {
	}

	public static final class bool {
		public static final int ga_autoActivityTracking = 2131034112;
		public static final int ga_reportUncaughtExceptions = 2131034113;
	}

	public static final class drawable {
		public static final int ic_launcher = 2130837504;
		public static final int icon = 2130837505;
		public static final int splash = 2130837506;
	}

	public static final class id {
		public static final int appView = 2131099648;
		public static final int splashscreen = 2131099649;
	}

	public static final class layout {
		public static final int main = 2130903040;
		public static final int splash_ui = 2130903041;
	}

	public static final class string {
		public static final int app_name = 2130968582;
		public static final int com_velmelor_hindiradio_Main = 2130968580;
		public static final int ga_appName = 2130968577;
		public static final int ga_appVersion = 2130968578;
		public static final int ga_sessionTimeout = 2130968579;
		public static final int ga_trackingId = 2130968576;
		public static final int hello = 2130968581;
	}
}
