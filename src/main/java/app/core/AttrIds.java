/*
 * Pairs arrays of styleable attribute IDs with index constants used to read values obtained for
 * those arrays. Each int array lists resource attribute IDs in a fixed order. Each companion
 * constant, named Array_attr, holds the position of that attribute in its array, so a lookup by
 * that index finds the matching value. The constants are declared alphabetically, not in array
 * order, so check each value against its array rather than against the neighbouring lines.
 */
package app.core;

import com.telsavik.telsavik.R;

/**
 * Attribute IDs.
 */
public final class AttrIds
{

	public static final class Attrs
	{
		/**
		 * The array order is the contract: AdsAttrs_adSize, _adSizes and _adUnitId below are 0, 1
		 * and 2 to match the order of the entries here.
		 */
		public static final int[] AdsAttrs = {
			R.attr.adSize,
			R.attr.adSizes,
			R.attr.adUnitId,
		};

		public static final int AdsAttrs_adSize = 0;
		public static final int AdsAttrs_adSizes = 1;
		public static final int AdsAttrs_adUnitId = 2;

		/**
		 * The order is border, border_width, border_color, shadow, so border_width is 1 and
		 * border_color is 2, even though the constants below list border_color first.
		 */
		public static final int[] CircularImageView = {
			R.attr.border,
			R.attr.border_width,
			R.attr.border_color,
			R.attr.shadow
		};

		public static final int CircularImageView_border = 0;
		/**
		 * This is 2 because R.attr.border_color is the third entry; reordering the array without
		 * updating this constant would read the wrong attribute.
		 */
		public static final int CircularImageView_border_color = 2;
		public static final int CircularImageView_border_width = 1;
		public static final int CircularImageView_shadow = 3;

		/**
		 * emojiconTextStart comes before emojiconTextLength here, which is why TextStart is 1 and
		 * TextLength is 2.
		 */
		public static final int[] Emojicon = {
			R.attr.emojiconSize,
			R.attr.emojiconTextStart,
			R.attr.emojiconTextLength,
			R.attr.emojiconUseSystemDefault
		};

		public static final int Emojicon_emojiconSize = 0;
		public static final int Emojicon_emojiconTextLength = 2;
		public static final int Emojicon_emojiconTextStart = 1;
		public static final int Emojicon_emojiconUseSystemDefault = 3;

		/**
		 * The fourteen entries are indexed 0 to 13 by the MapAttrs_ constants. mapType comes
		 * first, so it is index 0, although its constant is declared after the camera ones.
		 */
		public static final int[] MapAttrs = {
			R.attr.mapType,
			R.attr.cameraBearing,
			R.attr.cameraTargetLat,
			R.attr.cameraTargetLng,
			R.attr.cameraTilt,
			R.attr.cameraZoom,
			R.attr.uiCompass,
			R.attr.uiRotateGestures,
			R.attr.uiScrollGestures,
			R.attr.uiTiltGestures,
			R.attr.uiZoomControls,
			R.attr.uiZoomGestures,
			R.attr.useViewLifecycle,
			R.attr.zOrderOnTop
		};

		public static final int MapAttrs_cameraBearing = 1;
		public static final int MapAttrs_cameraTargetLat = 2;
		public static final int MapAttrs_cameraTargetLng = 3;
		public static final int MapAttrs_cameraTilt = 4;
		public static final int MapAttrs_cameraZoom = 5;
		public static final int MapAttrs_mapType = 0;
		public static final int MapAttrs_uiCompass = 6;
		public static final int MapAttrs_uiRotateGestures = 7;
		public static final int MapAttrs_uiScrollGestures = 8;
		public static final int MapAttrs_uiTiltGestures = 9;
		public static final int MapAttrs_uiZoomControls = 10;
		public static final int MapAttrs_uiZoomGestures = 11;
		public static final int MapAttrs_useViewLifecycle = 12;
		public static final int MapAttrs_zOrderOnTop = 13;

		/**
		 * The array has a single entry, so Theme_circularImageViewStyle is 0.
		 */
		public static final int[] Theme = {
			R.attr.circularImageViewStyle
		};

		public static final int Theme_circularImageViewStyle = 0;

		/**
		 * The twenty entries are indexed 0 to 19. The constants below are ordered alphabetically,
		 * so match each value against this order; for example, stl_distributeEvenly is the last
		 * entry and therefore 19.
		 */
		public static final int[] stl_SmartTabLayout = {
			R.attr.stl_indicatorAlwaysInCenter,
			R.attr.stl_indicatorInFront,
			R.attr.stl_indicatorInterpolation,
			R.attr.stl_indicatorColor,
			R.attr.stl_indicatorColors,
			R.attr.stl_indicatorThickness,
			R.attr.stl_indicatorCornerRadius,
			R.attr.stl_underlineColor,
			R.attr.stl_underlineThickness,
			R.attr.stl_dividerColor,
			R.attr.stl_dividerColors,
			R.attr.stl_dividerThickness,
			R.attr.stl_defaultTabTextAllCaps,
			R.attr.stl_defaultTabTextColor,
			R.attr.stl_defaultTabTextSize,
			R.attr.stl_defaultTabTextHorizontalPadding,
			R.attr.stl_defaultTabTextMinWidth,
			R.attr.stl_customTabTextLayoutId,
			R.attr.stl_customTabTextViewId,
			R.attr.stl_distributeEvenly
		};

		public static final int stl_SmartTabLayout_stl_customTabTextLayoutId = 17;
		public static final int stl_SmartTabLayout_stl_customTabTextViewId = 18;
		public static final int stl_SmartTabLayout_stl_defaultTabTextAllCaps = 12;
		public static final int stl_SmartTabLayout_stl_defaultTabTextColor = 13;
		public static final int stl_SmartTabLayout_stl_defaultTabTextHorizontalPadding = 15;
		public static final int stl_SmartTabLayout_stl_defaultTabTextMinWidth = 16;
		public static final int stl_SmartTabLayout_stl_defaultTabTextSize = 14;
		public static final int stl_SmartTabLayout_stl_distributeEvenly = 19;
		public static final int stl_SmartTabLayout_stl_dividerColor = 9;
		public static final int stl_SmartTabLayout_stl_dividerColors = 10;
		public static final int stl_SmartTabLayout_stl_dividerThickness = 11;
		/**
		 * This is index 0 because stl_indicatorAlwaysInCenter is the first entry of
		 * stl_SmartTabLayout.
		 */
		public static final int stl_SmartTabLayout_stl_indicatorAlwaysInCenter = 0;
		public static final int stl_SmartTabLayout_stl_indicatorColor = 3;
		public static final int stl_SmartTabLayout_stl_indicatorColors = 4;
		public static final int stl_SmartTabLayout_stl_indicatorCornerRadius = 6;
		public static final int stl_SmartTabLayout_stl_indicatorInFront = 1;
		public static final int stl_SmartTabLayout_stl_indicatorInterpolation = 2;
		public static final int stl_SmartTabLayout_stl_indicatorThickness = 5;
		public static final int stl_SmartTabLayout_stl_underlineColor = 7;
		public static final int stl_SmartTabLayout_stl_underlineThickness = 8;
	}

}
