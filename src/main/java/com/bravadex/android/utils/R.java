package com.bravadex.android.utils;

public final class R {
	
	public static final class id {
		
		public static final int tag_single_click = 2131297156;

		private id() {}
	}
	
	public static final class string {
		
		public static final int date_format_just_now = 2131558704;
		
		public static final int date_format_x_hour_ago = 2131558706;
		
		public static final int date_format_x_minute_ago = 2131558707;
		
		public static final int date_format_yesterday = 2131558710;
		
		public static final int date_format_before_yesterday = 2131558703;
		
		public static final int date_format_x_day_ago = 2131558705;
		
		public static final int date_format_x_month_ago = 2131558708;
		
		public static final int date_format_x_year_ago = 2131558709;

		private string() {}
	}
}
