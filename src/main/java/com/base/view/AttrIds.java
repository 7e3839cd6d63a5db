/*
 * Holds, in the shape of Android's R.styleable, the attribute id arrays for UILayout and
 * UILayout_Layout and the indexes into them. Views pass an array to obtainStyledAttributes and
 * read each value from the returned TypedArray by its index constant.
 */
package com.base.view;

public final class  AttrIds{

	public static final class UILayoutStyleable {
		/**
		 * Attributes read from a UILayout tag itself. Its twelve ids are addressed by the
		 * UILayout_ui_* indexes 0 to 11.
		 */
		public static final int[] UILayout = {
				2130969448, 2130969449, 2130969450,
				2130969451, 2130969452,
				2130969453, 2130969454,
				2130969455, 2130969456,
				2130969457, 2130969458, 2130969459 };

		/**
		 * Attributes a child sets for its parent UILayout. Its twenty-four ids are addressed by
		 * the UILayout_Layout_* indexes 0 to 23, and the last id sits apart from the consecutive
		 * run before it.
		 */
		public static final int[] UILayout_Layout = {
				2130969028, 2130969029,
				2130969030, 2130969031,
				2130969032, 2130969033,
				2130969034,
				2130969035, 2130969036,
				2130969037, 2130969038,
				2130969039, 2130969040,
				2130969041, 2130969042,
				2130969043, 2130969044,
				2130969045, 2130969046,
				2130969047, 2130969048,
				2130969049, 2130969050, 2130969447 };
		/**
		 * Each index names a position in UILayout_Layout, so inserting or removing an id shifts
		 * the value of every later constant. Example: the TypedArray entry at index 3 holds the
		 * value for the id in the array's fourth slot.
		 */
		public static final int UILayout_Layout_layout_ui_bgColor = 0;
		public static final int UILayout_Layout_layout_ui_borderColor = 1;
		public static final int UILayout_Layout_layout_ui_borderWidth = 2;
		public static final int UILayout_Layout_layout_ui_cornerR = 3;
		public static final int UILayout_Layout_layout_ui_cornerR_leftB = 4;
		public static final int UILayout_Layout_layout_ui_cornerR_leftT = 5;
		public static final int UILayout_Layout_layout_ui_cornerR_rightB = 6;
		public static final int UILayout_Layout_layout_ui_cornerR_rightT = 7;
		public static final int UILayout_Layout_layout_ui_h = 8;
		public static final int UILayout_Layout_layout_ui_maxHeight = 9;
		public static final int UILayout_Layout_layout_ui_maxWidth = 10;
		public static final int UILayout_Layout_layout_ui_minHeight = 11;
		public static final int UILayout_Layout_layout_ui_minWidth = 12;
		public static final int UILayout_Layout_layout_ui_padding = 13;
		public static final int UILayout_Layout_layout_ui_paddingBottom = 14;
		public static final int UILayout_Layout_layout_ui_paddingLeft = 15;
		public static final int UILayout_Layout_layout_ui_paddingRight = 16;
		public static final int UILayout_Layout_layout_ui_paddingTop = 17;
		public static final int UILayout_Layout_layout_ui_pressBgColor = 18;
		public static final int UILayout_Layout_layout_ui_textSize = 19;
		public static final int UILayout_Layout_layout_ui_w = 20;
		public static final int UILayout_Layout_layout_ui_x = 21;
		public static final int UILayout_Layout_layout_ui_y = 22;
		public static final int UILayout_Layout_ui_alias = 23;
		/**
		 * Indexes into UILayout, kept in step with that array the same way. Both arrays list their
		 * ids in ascending order, and the constant names run alphabetically alongside them.
		 */
		public static final int UILayout_ui_base_px = 0;
		public static final int UILayout_ui_bgColor = 1;
		public static final int UILayout_ui_borderColor = 2;
		public static final int UILayout_ui_borderWidth = 3;
		public static final int UILayout_ui_cornerR = 4;
		public static final int UILayout_ui_cornerR_leftB = 5;
		public static final int UILayout_ui_cornerR_leftT = 6;
		public static final int UILayout_ui_cornerR_rightB = 7;
		public static final int UILayout_ui_cornerR_rightT = 8;
		public static final int UILayout_ui_h = 9;
		public static final int UILayout_ui_pressBgColor = 10;
		public static final int UILayout_ui_w = 11;
	}
}
