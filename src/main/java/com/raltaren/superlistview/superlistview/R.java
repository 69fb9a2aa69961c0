package com.raltaren.superlistview.superlistview;

public final class R {
    public static final class attr {
        public static final int supergv__columns = 0x7f010179;
        public static final int supergv__verticalSpacing = 0x7f01017a;
        public static final int supergv__horizontalSpacing = 0x7f01017b;
        public static final int superlv__listSelector = 0x7f01017c;
        public static final int superlv__empty = 0x7f01017d;
        public static final int superlv__moreProgress = 0x7f01017e;
        public static final int superlv__progress = 0x7f01017f;
        public static final int superlv__listDivider = 0x7f010180;
        public static final int superlv__listDividerHeight = 0x7f010181;
        public static final int superlv__listClipToPadding = 0x7f010182;
        public static final int superlv__listPadding = 0x7f010183;
        public static final int superlv__listPaddingTop = 0x7f010184;
        public static final int superlv__listPaddingBottom = 0x7f010185;
        public static final int superlv__listPaddingLeft = 0x7f010186;
        public static final int superlv__listPaddingRight = 0x7f010187;
        public static final int superlv__scrollbarStyle = 0x7f010188;
        public static final int superlv_mainLayoutID = 0x7f010189;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f02009a;
    }
    public static final class id {
        public static final int empty = 0x7f0a0117;
        public static final int insideInset = 0x7f0a0058;
        public static final int insideOverlay = 0x7f0a0059;
        public static final int more_progress = 0x7f0a0118;
        public static final int outsideInset = 0x7f0a005a;
        public static final int outsideOverlay = 0x7f0a005b;
        public static final int ptr_layout = 0x7f0a0116;
    }
    public static final class layout {
        public static final int view_more_progress = 0x7f03005f;
        public static final int view_progress = 0x7f030060;
        public static final int view_progress_gridview = 0x7f030061;
        public static final int view_progress_listview = 0x7f030062;
    }
    public static final class string {
        public static final int app_name = 0x7f0c0015;
    }
    public static final class styleable {
        public static final int[] supergridview = {
            0x7f010179, 0x7f01017a, 0x7f01017b
        };
        public static final int supergridview_supergv__columns = 0;
        public static final int supergridview_supergv__verticalSpacing = 1;
        public static final int supergridview_supergv__horizontalSpacing = 2;
        public static final int[] superlistview = {
            0x7f01017c, 0x7f01017d, 0x7f01017e, 0x7f01017f,
            0x7f010180, 0x7f010181, 0x7f010182, 0x7f010183,
            0x7f010184, 0x7f010185, 0x7f010186, 0x7f010187,
            0x7f010188, 0x7f010189
        };
        public static final int superlistview_superlv__listSelector = 0;
        public static final int superlistview_superlv__empty = 1;
        public static final int superlistview_superlv__moreProgress = 2;
        public static final int superlistview_superlv__progress = 3;
        public static final int superlistview_superlv__listDivider = 4;
        public static final int superlistview_superlv__listDividerHeight = 5;
        public static final int superlistview_superlv__listClipToPadding = 6;
        public static final int superlistview_superlv__listPadding = 7;
        public static final int superlistview_superlv__listPaddingTop = 8;
        public static final int superlistview_superlv__listPaddingBottom = 9;
        public static final int superlistview_superlv__listPaddingLeft = 10;
        public static final int superlistview_superlv__listPaddingRight = 11;
        public static final int superlistview_superlv__scrollbarStyle = 12;
        public static final int superlistview_superlv_mainLayoutID = 13;
    }
}
