package me.drakeet.uiview;

public final class R {
	public static final class attr {
		public static final int color_pressed = 0x7f0100ee;
		public static final int color_unpressed = 0x7f0100ef;
		public static final int ripple_color = 0x7f0100f0;
		public static final int ripple_alpha = 0x7f0100f1;
		public static final int ripple_duration = 0x7f0100f2;
		public static final int alpha_pressed = 0x7f0100f3;
		public static final int radius = 0x7f0100f4;
		public static final int shape_type = 0x7f0100f5;
	}
	public static final class string {
		public static final int app_name = 0x7f06006c;
	}
	public static final class style {
		public static final int uibutton = 0x7f080155;
	}
	public static final class styleable {
		/** Attributes that can be used with a UIButton.
   <p>Includes the following attributes:</p>
   <table>
   <colgroup align="left" />
   <colgroup align="left" />
   <tr><th>Attribute</th><th>Description</th></tr>
   <tr><td><code>{@link #UIButton_alpha_pressed me.drakeet.uiview:alpha_pressed}</code></td><td></td></tr>
   <tr><td><code>{@link #UIButton_color_pressed me.drakeet.uiview:color_pressed}</code></td><td></td></tr>
   <tr><td><code>{@link #UIButton_color_unpressed me.drakeet.uiview:color_unpressed}</code></td><td></td></tr>
   <tr><td><code>{@link #UIButton_radius me.drakeet.uiview:radius}</code></td><td></td></tr>
   <tr><td><code>{@link #UIButton_ripple_alpha me.drakeet.uiview:ripple_alpha}</code></td><td></td></tr>
   <tr><td><code>{@link #UIButton_ripple_color me.drakeet.uiview:ripple_color}</code></td><td></td></tr>
   <tr><td><code>{@link #UIButton_ripple_duration me.drakeet.uiview:ripple_duration}</code></td><td></td></tr>
   <tr><td><code>{@link #UIButton_shape_type me.drakeet.uiview:shape_type}</code></td><td></td></tr>
   </table>
   @see #UIButton_alpha_pressed
   @see #UIButton_color_pressed
   @see #UIButton_color_unpressed
   @see #UIButton_radius
   @see #UIButton_ripple_alpha
   @see #UIButton_ripple_color
   @see #UIButton_ripple_duration
   @see #UIButton_shape_type
   */
		public static final int[] UIButton = {
				0x7f0100ee, 0x7f0100ef, 0x7f0100f0, 0x7f0100f1,
				0x7f0100f2, 0x7f0100f3, 0x7f0100f4, 0x7f0100f5
		};
		/**
     @attr name me.drakeet.uiview:alpha_pressed
     */
		public static final int UIButton_alpha_pressed = 5;
		/**
     @attr name me.drakeet.uiview:color_pressed
     */
		public static final int UIButton_color_pressed = 0;
		/**
     @attr name me.drakeet.uiview:color_unpressed
     */
		public static final int UIButton_color_unpressed = 1;
		/**
     @attr name me.drakeet.uiview:radius
     */
		public static final int UIButton_radius = 6;
		/**
     @attr name me.drakeet.uiview:ripple_alpha
     */
		public static final int UIButton_ripple_alpha = 3;
		/**
     @attr name me.drakeet.uiview:ripple_color
     */
		public static final int UIButton_ripple_color = 2;
		/**
     @attr name me.drakeet.uiview:ripple_duration
     */
		public static final int UIButton_ripple_duration = 4;
		/**
     @attr name me.drakeet.uiview:shape_type
     */
		public static final int UIButton_shape_type = 7;
	}
	public static final class id {
		public static final int round = 0x7f0c0040;
		public static final int rectangle = 0x7f0c003f;
	}
    public static final class dimen {
		public static final int ui_radius = 0x7f070056;	
	}
	public static final class color {
		public static final int color_pressed = 0x7f0b0024;
		public static final int ripple_color = 0x7f0b0050;
		public static final int transparent = 0x7f0b005b;
	}
}
