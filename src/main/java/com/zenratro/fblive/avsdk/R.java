package com.zenratro.fblive.avsdk;

public final class R {
   private R() {}

	public static final class raw {
		public static final int beauty = 2131623936;
		public static final int beauty_low = 2131623937;
		public static final int fragment_shader_ext_tone_curve = 2131623938;
		public static final int fragment_shader_mosaic = 2131623939;
		public static final int fragment_shader_no_filter = 2131623940;
		public static final int vertex_shader = 2131623941;

		private raw() {}
	}


	public static final class string{
		public static final int app_name = 2131689500;

		private string() {}
	}
}
