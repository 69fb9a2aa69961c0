package net.londatiga.android.instagram;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f05003c;
        public static final int activity_vertical_margin=0x7f05003d;
    }
    public static final class drawable {
        public static final int icon=0x7f0200af;
    }
    public static final class id {
        public static final int action_settings=0x7f0a011f;
    }
    public static final class menu {
        public static final int main=0x7f0e0002;
    }
    public static final class string {
        public static final int action_settings=0x7f0c0014;
        public static final int app_name_xx=0x7f0c0017;
        public static final int hello_world=0x7f0c0053;
    }
    public static final class style {
        /**

            Base application theme for API 11+. This theme completely replaces
            AppBaseTheme from res/values/styles.xml on API 11+ devices.
    
	 	*/
        public static final int AppBaseTheme=0x7f0d0006;
        /**  Application theme. 

        	All customizations that are NOT specific to a particular API-level can go here.
    
	 	*/
        public static final int AppTheme=0x7f0d0007;
    }
}
