package com.renvomex.common;

public final class R
{
	public static final class array
	{
		public static final int rythms = 2131099650;
		public static final int tones = 2131099648;
		public static final int variations = 2131099649;
	}

	public static final class attr
	{
	}

	public static final class drawable
	{
		public static final int acoustic = 2130837504;
		public static final int chordbutton = 2130837505;
		public static final int chordbuttonsel = 2130837506;
		public static final int chorus = 2130837507;
		public static final int electric = 2130837508;
		public static final int flute = 2130837509;
		public static final int fret = 2130837510;
		public static final int fretboard = 2130837511;
		public static final int ic_launcher = 2130837512;
		public static final int ic_menu_info = 2130837513;
		public static final int ic_menu_instrument = 2130837514;
		public static final int ic_menu_metronome = 2130837515;
		public static final int ic_menu_preset = 2130837516;
		public static final int ic_menu_settings = 2130837517;
		public static final int ic_menu_tuner = 2130837518;
		public static final int markerbad = 2130837519;
		public static final int markergood = 2130837520;
		public static final int metro = 2130837521;
		public static final int renvomex = 2130837522;
		public static final int piano = 2130837523;
		public static final int s1 = 2130837524;
		public static final int s2 = 2130837525;
		public static final int s3 = 2130837526;
		public static final int s4 = 2130837527;
		public static final int s5 = 2130837528;
		public static final int s6 = 2130837529;
	}

	public static final class id
	{
		public static final int adView = 2131230720;
		public static final int all_i0 = 2131230721;
		public static final int all_i1 = 2131230722;
		public static final int all_i2 = 2131230723;
		public static final int all_i3 = 2131230724;
		public static final int all_i4 = 2131230725;
		public static final int all_i5 = 2131230726;
		public static final int buttonBar = 2131230764;
		public static final int inner_layout = 2131230763;
		public static final int mainBrowser = 2131230773;
		public static final int mainChord1 = 2131230765;
		public static final int mainChord2 = 2131230766;
		public static final int mainChord3 = 2131230767;
		public static final int mainChord4 = 2131230768;
		public static final int mainChord5 = 2131230769;
		public static final int mainChord6 = 2131230770;
		public static final int mainChord7 = 2131230771;
		public static final int mainGuitar = 2131230772;
		public static final int mainTones = 2131230774;
		public static final int mainVariations = 2131230775;
		public static final int metBPM = 2131230779;
		public static final int metOn = 2131230776;
		public static final int metRythm = 2131230778;
		public static final int metVolume = 2131230777;
		public static final int s0i0 = 2131230727;
		public static final int s0i1 = 2131230728;
		public static final int s0i2 = 2131230729;
		public static final int s0i3 = 2131230730;
		public static final int s0i4 = 2131230731;
		public static final int s0i5 = 2131230732;
		public static final int s1i0 = 2131230733;
		public static final int s1i1 = 2131230734;
		public static final int s1i2 = 2131230735;
		public static final int s1i3 = 2131230736;
		public static final int s1i4 = 2131230737;
		public static final int s1i5 = 2131230738;
		public static final int s2i0 = 2131230739;
		public static final int s2i1 = 2131230740;
		public static final int s2i2 = 2131230741;
		public static final int s2i3 = 2131230742;
		public static final int s2i4 = 2131230743;
		public static final int s2i5 = 2131230744;
		public static final int s3i0 = 2131230745;
		public static final int s3i1 = 2131230746;
		public static final int s3i2 = 2131230747;
		public static final int s3i3 = 2131230748;
		public static final int s3i4 = 2131230749;
		public static final int s3i5 = 2131230750;
		public static final int s4i0 = 2131230751;
		public static final int s4i1 = 2131230752;
		public static final int s4i2 = 2131230753;
		public static final int s4i3 = 2131230754;
		public static final int s4i4 = 2131230755;
		public static final int s4i5 = 2131230756;
		public static final int s5i0 = 2131230757;
		public static final int s5i1 = 2131230758;
		public static final int s5i2 = 2131230759;
		public static final int s5i3 = 2131230760;
		public static final int s5i4 = 2131230761;
		public static final int s5i5 = 2131230762;
		public static final int setDragPick = 2131230781;
		public static final int setHitPick = 2131230782;
		public static final int setKeepOnlyCommon = 2131230786;
		public static final int setLeft = 2131230783;
		public static final int setRight = 2131230784;
		public static final int setShowDiagram = 2131230787;
		public static final int setVibration = 2131230785;
		public static final int setVolume = 2131230780;
		public static final int tunContainer = 2131230788;
		public static final int tunFreq = 2131230790;
		public static final int tunLevel = 2131230793;
		public static final int tunSlider = 2131230792;
		public static final int tunSliderContainer = 2131230791;
		public static final int tunStringName = 2131230789;
	}

	public static final class layout
	{
		public static final int admob = 2130903040;
		public static final int instrument = 2130903041;
		public static final int main = 2130903042;
		public static final int main_inner = 2130903043;
		public static final int metro = 2130903044;
		public static final int settings = 2130903045;
		public static final int tuner = 2130903046;
	}

	public static final class raw
	{
		public static final int as1d = 2130968576;
		public static final int as1u = 2130968577;
		public static final int as2d = 2130968578;
		public static final int as2u = 2130968579;
		public static final int as3d = 2130968580;
		public static final int as3u = 2130968581;
		public static final int as4d = 2130968582;
		public static final int as4u = 2130968583;
		public static final int as5d = 2130968584;
		public static final int as5u = 2130968585;
		public static final int as6d = 2130968586;
		public static final int as6u = 2130968587;
		public static final int ch_a4 = 2130968588;
		public static final int ch_b5 = 2130968589;
		public static final int ch_d5 = 2130968590;
		public static final int ch_e4 = 2130968591;
		public static final int ch_e6 = 2130968592;
		public static final int ch_g5 = 2130968593;
		public static final int es1d = 2130968594;
		public static final int es1u = 2130968595;
		public static final int es2d = 2130968596;
		public static final int es2u = 2130968597;
		public static final int es3d = 2130968598;
		public static final int es3u = 2130968599;
		public static final int es4d = 2130968600;
		public static final int es4u = 2130968601;
		public static final int es5d = 2130968602;
		public static final int es5u = 2130968603;
		public static final int es6d = 2130968604;
		public static final int es6u = 2130968605;
		public static final int fl_a4 = 2130968606;
		public static final int fl_b5 = 2130968607;
		public static final int fl_d5 = 2130968608;
		public static final int fl_e4 = 2130968609;
		public static final int fl_e6 = 2130968610;
		public static final int fl_g5 = 2130968611;
		public static final int metro1 = 2130968612;
		public static final int metro2 = 2130968613;
		public static final int pi_a2 = 2130968614;
		public static final int pi_a4 = 2130968615;
		public static final int pi_b3 = 2130968616;
		public static final int pi_b5 = 2130968617;
		public static final int pi_d3 = 2130968618;
		public static final int pi_d5 = 2130968619;
		public static final int pi_e2 = 2130968620;
		public static final int pi_e4 = 2130968621;
		public static final int pi_e6 = 2130968622;
		public static final int pi_g3 = 2130968623;
		public static final int pi_g5 = 2130968624;
	}

	public static final class string
	{
		public static final int about = 2131034115;
		public static final int accept = 2131034112;
		public static final int app_name = 2131034117;
		public static final int body = 2131034114;
		public static final int description = 2131034116;
		public static final int refuse = 2131034113;
	}

	public static final class style
	{
		public static final int ThemeSelector = 2131165184;
	}
}
