package com.renvomex.android.guitar;

public final class R {
    public static final class array {
        public static final int tones=0x7f060000;
        public static final int variations=0x7f060001;
        public static final int rythms=0x7f060002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int acoustic=0x7f020000;
        public static final int chordbutton=0x7f020001;
        public static final int chordbuttonsel=0x7f020002;
        public static final int chorus=0x7f020003;
        public static final int electric=0x7f020004;
        public static final int flute=0x7f020005;
        public static final int fret=0x7f020006;
        public static final int fretboard=0x7f020007;
        public static final int ic_launcher=0x7f020008;
        public static final int ic_menu_info=0x7f020009;
        public static final int ic_menu_instrument=0x7f02000a;
        public static final int ic_menu_metronome=0x7f02000b;
        public static final int ic_menu_preset=0x7f02000c;
        public static final int ic_menu_settings=0x7f02000d;
        public static final int ic_menu_tuner=0x7f02000e;
        public static final int markerbad=0x7f02000f;
        public static final int markergood=0x7f020010;
        public static final int metro=0x7f020011;
        public static final int renvomex=0x7f020012;
        public static final int piano=0x7f020013;
        public static final int s1=0x7f020014;
        public static final int s2=0x7f020015;
        public static final int s3=0x7f020016;
        public static final int s4=0x7f020017;
        public static final int s5=0x7f020018;
        public static final int s6=0x7f020019;
    }
    public static final class id {
        public static final int adView=0x7f080000;
        public static final int all_i0=0x7f080001;
        public static final int all_i1=0x7f080002;
        public static final int all_i2=0x7f080003;
        public static final int all_i3=0x7f080004;
        public static final int all_i4=0x7f080005;
        public static final int all_i5=0x7f080006;
        public static final int buttonBar=0x7f08002c;
        public static final int inner_layout=0x7f08002b;
        public static final int mainBrowser=0x7f080035;
        public static final int mainChord1=0x7f08002d;
        public static final int mainChord2=0x7f08002e;
        public static final int mainChord3=0x7f08002f;
        public static final int mainChord4=0x7f080030;
        public static final int mainChord5=0x7f080031;
        public static final int mainChord6=0x7f080032;
        public static final int mainChord7=0x7f080033;
        public static final int mainGuitar=0x7f080034;
        public static final int mainTones=0x7f080036;
        public static final int mainVariations=0x7f080037;
        public static final int metBPM=0x7f08003b;
        public static final int metOn=0x7f080038;
        public static final int metRythm=0x7f08003a;
        public static final int metVolume=0x7f080039;
        public static final int s0i0=0x7f080007;
        public static final int s0i1=0x7f080008;
        public static final int s0i2=0x7f080009;
        public static final int s0i3=0x7f08000a;
        public static final int s0i4=0x7f08000b;
        public static final int s0i5=0x7f08000c;
        public static final int s1i0=0x7f08000d;
        public static final int s1i1=0x7f08000e;
        public static final int s1i2=0x7f08000f;
        public static final int s1i3=0x7f080010;
        public static final int s1i4=0x7f080011;
        public static final int s1i5=0x7f080012;
        public static final int s2i0=0x7f080013;
        public static final int s2i1=0x7f080014;
        public static final int s2i2=0x7f080015;
        public static final int s2i3=0x7f080016;
        public static final int s2i4=0x7f080017;
        public static final int s2i5=0x7f080018;
        public static final int s3i0=0x7f080019;
        public static final int s3i1=0x7f08001a;
        public static final int s3i2=0x7f08001b;
        public static final int s3i3=0x7f08001c;
        public static final int s3i4=0x7f08001d;
        public static final int s3i5=0x7f08001e;
        public static final int s4i0=0x7f08001f;
        public static final int s4i1=0x7f080020;
        public static final int s4i2=0x7f080021;
        public static final int s4i3=0x7f080022;
        public static final int s4i4=0x7f080023;
        public static final int s4i5=0x7f080024;
        public static final int s5i0=0x7f080025;
        public static final int s5i1=0x7f080026;
        public static final int s5i2=0x7f080027;
        public static final int s5i3=0x7f080028;
        public static final int s5i4=0x7f080029;
        public static final int s5i5=0x7f08002a;
        public static final int setDragPick=0x7f08003d;
        public static final int setHitPick=0x7f08003e;
        public static final int setKeepOnlyCommon=0x7f080042;
        public static final int setLeft=0x7f08003f;
        public static final int setRight=0x7f080040;
        public static final int setShowDiagram=0x7f080043;
        public static final int setVibration=0x7f080041;
        public static final int setVolume=0x7f08003c;
        public static final int tunContainer=0x7f080044;
        public static final int tunFreq=0x7f080046;
        public static final int tunLevel=0x7f080049;
        public static final int tunSlider=0x7f080048;
        public static final int tunSliderContainer=0x7f080047;
        public static final int tunStringName=0x7f080045;
    }
    public static final class layout {
        public static final int admob=0x7f030000;
        public static final int instrument=0x7f030001;
        public static final int main=0x7f030002;
        public static final int main_inner=0x7f030003;
        public static final int metro=0x7f030004;
        public static final int settings=0x7f030005;
        public static final int tuner=0x7f030006;
    }
    public static final class raw {
        public static final int as1d=0x7f040000;
        public static final int as1u=0x7f040001;
        public static final int as2d=0x7f040002;
        public static final int as2u=0x7f040003;
        public static final int as3d=0x7f040004;
        public static final int as3u=0x7f040005;
        public static final int as4d=0x7f040006;
        public static final int as4u=0x7f040007;
        public static final int as5d=0x7f040008;
        public static final int as5u=0x7f040009;
        public static final int as6d=0x7f04000a;
        public static final int as6u=0x7f04000b;
        public static final int ch_a4=0x7f04000c;
        public static final int ch_b5=0x7f04000d;
        public static final int ch_d5=0x7f04000e;
        public static final int ch_e4=0x7f04000f;
        public static final int ch_e6=0x7f040010;
        public static final int ch_g5=0x7f040011;
        public static final int es1d=0x7f040012;
        public static final int es1u=0x7f040013;
        public static final int es2d=0x7f040014;
        public static final int es2u=0x7f040015;
        public static final int es3d=0x7f040016;
        public static final int es3u=0x7f040017;
        public static final int es4d=0x7f040018;
        public static final int es4u=0x7f040019;
        public static final int es5d=0x7f04001a;
        public static final int es5u=0x7f04001b;
        public static final int es6d=0x7f04001c;
        public static final int es6u=0x7f04001d;
        public static final int fl_a4=0x7f04001e;
        public static final int fl_b5=0x7f04001f;
        public static final int fl_d5=0x7f040020;
        public static final int fl_e4=0x7f040021;
        public static final int fl_e6=0x7f040022;
        public static final int fl_g5=0x7f040023;
        public static final int metro1=0x7f040024;
        public static final int metro2=0x7f040025;
        public static final int pi_a2=0x7f040026;
        public static final int pi_a4=0x7f040027;
        public static final int pi_b3=0x7f040028;
        public static final int pi_b5=0x7f040029;
        public static final int pi_d3=0x7f04002a;
        public static final int pi_d5=0x7f04002b;
        public static final int pi_e2=0x7f04002c;
        public static final int pi_e4=0x7f04002d;
        public static final int pi_e6=0x7f04002e;
        public static final int pi_g3=0x7f04002f;
        public static final int pi_g5=0x7f040030;
    }
    public static final class string {
        public static final int about=0x7f050003;
        public static final int accept=0x7f050000;
        public static final int app_name=0x7f050005;
        public static final int body=0x7f050002;
        public static final int description=0x7f050004;
        public static final int refuse=0x7f050001;
    }
    public static final class style {
        public static final int ThemeSelector=0x7f070000;
    }
}
