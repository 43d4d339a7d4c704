package com.ning.app.zxing;

public final class R {
	public static final class layout {
		public static final int activity_capture = 0x7f03001b;
		public static final int activity_main = 0x7f030020;
		public static final int activity_title = 0x7f030027;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080003;
	}

	public static final class id {		
		public static final int views_nav_layout = 0x7f0c00d7;
		public static final int button_back = 0x7f0c00d8;
		public static final int textview_title = 0x7f0c00d9;

		public static final int control = 0x7f0c007f;
		public static final int include1 = 0x7f0c007e;
		public static final int tv_input_number = 0x7f0c0080;
		public static final int tv_open_light = 0x7f0c0081;
		public static final int viewfinder_view = 0x7f0c007d;
		public static final int preview_view = 0x7f0c007c;
		public static final int gridview = 0x7f0c000b;
		public static final int webview = 0x7f0c001b;
		public static final int return_scan_result = 0x7f0c0012;
		public static final int launch_product_query = 0x7f0c000d;
		public static final int restart_preview = 0x7f0c0011;
		public static final int auto_focus = 0x7f0c0005;
		public static final int decode = 0x7f0c0006;
		public static final int decode_failed = 0x7f0c0007;
		public static final int decode_succeeded = 0x7f0c0008;
		public static final int encode_failed = 0x7f0c0009;
		public static final int encode_succeeded = 0x7f0c000a;
		public static final int button1 = 0x7f0c0099;
		public static final int result = 0x7f0c009a;
		public static final int qrcode_bitmap = 0x7f0c009b;
		public static final int search_book_contents_failed = 0x7f0c0013;
		public static final int search_book_contents_succeeded = 0x7f0c0014;
		public static final int split = 0x7f0c0015;
		public static final int quit = 0x7f0c0010;
		public static final int btn_light = 0x7f0c00da;
		public static final int about_version_code = 0x7f0c0000;
	}

	public static final class raw {
		public static final int beep = 0x7f050000;
		public static final int realm_properties = 0x7f050001;
	}

	public static final class drawable {
		public static final int back_icon = 0x7f020041;
		public static final int torch_on = 0x7f0200b1;
		public static final int torch_off = 0x7f0200b0;
		public static final int titlebar_background = 0x7f0200af;
		public static final int back = 0x7f020040;
		public static final int sacn_line = 0x7f02009e;
		public static final int open_light_selector = 0x7f020086;
		public static final int open_light_icon = 0x7f020085;
		public static final int open_bike_num_icon = 0x7f020084;
		public static final int login_page_bg = 0x7f020074;
	}

	public static final class string {
        public static final int menu_settings = 0x7f060188;		
		public static final int back=0x7f06007b;
		public static final int input_bike_num=0x7f06006a;
		public static final int open_light=0x7f06006b;
		public static final int scan_to_unlock=0x7f060126;
		public static final int item_text_scan =0x7f0600cc;
		public static final int light_off = 0x7f0600cf;
		public static final int light_on = 0x7f0600d0;
	}
	
	
	public static final class color {
		public static final int color_99ffffff = 0x7f0b0020;
		public static final int transparent = 0x7f0b005b;
		public static final int result_view = 0x7f0b004f;
		public static final int possible_result_points = 0x7f0b0046;
		public static final int viewfinder_mask = 0x7f0b005f;
		
	}
}
