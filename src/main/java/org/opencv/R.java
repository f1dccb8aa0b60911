package org.opencv;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int Black=0x7f050001;
        public static final int BrightGray=0x7f050002;
        public static final int White=0x7f050000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int btn_measure=0x7f020001;
        public static final int btn_shoot=0x7f020002;
        public static final int button_custom=0x7f020003;
        public static final int button_dwn=0x7f020004;
        public static final int button_up=0x7f020005;
        public static final int demo1=0x7f020006;
        public static final int demo10=0x7f020007;
        public static final int demo11=0x7f020008;
        public static final int demo12=0x7f020009;
        public static final int demo2=0x7f02000a;
        public static final int demo3=0x7f02000b;
        public static final int demo4=0x7f02000c;
        public static final int demo5=0x7f02000d;
        public static final int demo6=0x7f02000e;
        public static final int demo7=0x7f02000f;
        public static final int demo8=0x7f020010;
        public static final int demo9=0x7f020011;
        public static final int footer_no_i=0x7f020012;
        public static final int icon=0x7f020013;
        public static final int led_gray=0x7f020014;
        public static final int led_green=0x7f020015;
        public static final int led_red=0x7f020016;
        public static final int led_yellow=0x7f020017;
        public static final int measure_dwn=0x7f020018;
        public static final int measure_up=0x7f020019;
        public static final int pic_button=0x7f02001a;
        public static final int shoot_dwn=0x7f02001b;
        public static final int shoot_up=0x7f02001c;
        public static final int splash=0x7f02001d;
        public static final int splash_old=0x7f02001e;
        public static final int transparent=0x7f02001f;
    }
    public static final class id {
        public static final int LEDImage01=0x7f070004;
        public static final int LEDImage02=0x7f070005;
        public static final int LEDImage03=0x7f070006;
        public static final int RelativeLayout1=0x7f070000;
        public static final int TextView01=0x7f07000f;
        public static final int btnAnalyzeImage=0x7f070003;
        public static final int btnDemo=0x7f07001c;
        public static final int btnFinish=0x7f070007;
        public static final int btnHelp=0x7f07001b;
        public static final int btnHelp2=0x7f070017;
        public static final int btnLegal=0x7f07001d;
        public static final int btnLoadPhoto=0x7f070013;
        public static final int btnOnline=0x7f070018;
        public static final int btnTakePhoto=0x7f070012;
        public static final int button1=0x7f070011;
        public static final int button2=0x7f070019;
        public static final int button3=0x7f07001a;
        public static final int editText1=0x7f070016;
        public static final int horizontalPager1=0x7f070010;
        public static final int imageResult=0x7f070009;
        public static final int imageToAnalyze=0x7f070008;
        public static final int imageView1=0x7f070001;
        public static final int linearLayout1=0x7f070002;
        public static final int linearLayout2=0x7f07000b;
        public static final int ribOverlayImageView1=0x7f07000e;
        public static final int seekBar1=0x7f07000c;
        public static final int textView1=0x7f070015;
        public static final int textView2=0x7f070014;
        public static final int txtContourCount=0x7f07000a;
        public static final int txtRibCount=0x7f07000d;
    }
    public static final class layout {
        public static final int analyze_image=0x7f030000;
        public static final int analyze_image2=0x7f030001;
        public static final int demo_page=0x7f030002;
        public static final int diagnose_belt_page=0x7f030003;
        public static final int help_detail_page=0x7f030004;
        public static final int help_page=0x7f030005;
        public static final int legal_page=0x7f030006;
        public static final int main_page=0x7f030007;
        public static final int more_page=0x7f030008;
        public static final int splash=0x7f030009;
    }
    public static final class string {
        public static final int analysisImageDescription=0x7f06000f;
        public static final int app_name=0x7f060000;
        public static final int app_version=0x7f060001;
        public static final int app_version_no=0x7f060002;
        public static final int backgroundDescription=0x7f06000e;
        public static final int btnDemo=0x7f060009;
        public static final int btnHelp=0x7f060008;
        public static final int btnLegal=0x7f06000a;
        public static final int btnOnline=0x7f06000b;
        public static final int footerDescription=0x7f06000c;
        public static final int helpText=0x7f060011;
        public static final int ledDescription=0x7f06000d;
        public static final int legalText=0x7f060010;
        public static final int loadFromRoll=0x7f060007;
        public static final int mainButton1=0x7f060003;
        public static final int mainButton2=0x7f060004;
        public static final int mainButton3=0x7f060005;
        public static final int takeNewPhoto=0x7f060006;
    }
    public static final class style {
        public static final int ButtonOverlayText=0x7f040001;
        public static final int Theme_Splash=0x7f040000;
    }
}
