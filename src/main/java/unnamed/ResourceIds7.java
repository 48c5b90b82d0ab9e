/*
 * Holds a flat table of 1021 named int values in one abstract class, with no methods and no logic;
 * other code reads them by name, as in ResourceIds7.resIda. The values rise strictly from
 * 2131820544 to 2131821647 in declaration order, and the names follow a fixed suffix order, so a
 * field's position in the file and the size of its value go together. The fields are static and
 * not final, so each class loader holds one shared copy of each. Each is set once when the class
 * is initialized and can be reassigned by any code after that.
 * These numbers are string ids of a build whose string type was 0x12; in this build strings are
 * type 0x11 (ResourceIds keeps those numbers), so the fields the code reads take the generated R's
 * string of the same name instead, and the numbers in the comments below are the other build's.
 */
package unnamed;

import app.resources.ids.R;

/**
 * The class is abstract but declares no abstract members, so it can never be created with new;
 * everything in it is static and is reached through the class name. A subclass would not get its
 * own copies: it would share these same static variables.
 */
public abstract class ResourceIds7
{
	
	/**
	 * Every field here is static and not final, so none of them is a compile-time constant.
	 * Readers fetch the current value at run time, and a field cannot serve as a case label in a
	 * switch. All of them get their values, in this order, when the class is first initialized,
	 * for example on the first read of any field.
	 */
	public static int resIda = 2131820544;
	/**
	 * The first run of names puts one letter after resId: a through z, then A through Z. That
	 * gives 52 fields, ending at resIdZ = 2131820596. The run spans 2131820596 - 2131820544 + 1 =
	 * 53 values for 52 names, so exactly one value inside it is not given to any field here.
	 */
	public static int resIdb = 2131820545;
	public static int resIdc = 2131820546;
	public static int resIdd = 2131820547;
	public static int resIde = 2131820548;
	public static int resIdf = 2131820549;
	/**
	 * The single unused value of the first run sits here. resIdf is 2131820549 and resIdg is
	 * 2131820551, so 2131820550 belongs to no field in this class. Values are never reused, so a
	 * lookup by value finds at most one field.
	 */
	public static int resIdg = 2131820551;
	public static int resIdh = 2131820552;
	public static int resIdi = R.string.resIdi;
	public static int resIdj = R.string.resIdj;
	public static int resIdk = 2131820555;
	public static int resIdl = 2131820556;
	public static int resIdm = 2131820557;
	public static int resIdn = 2131820558;
	public static int resIdo = 2131820559;
	public static int resIdp = 2131820560;
	public static int resIdq = 2131820561;
	public static int resIdr = 2131820562;
	public static int resIds = 2131820563;
	public static int resIdt = 2131820564;
	public static int resIdu = 2131820565;
	public static int resIdv = 2131820566;
	public static int resIdw = 2131820567;
	public static int resIdx = R.string.resIdx;
	public static int resIdy = R.string.resIdy;
	public static int resIdz = 2131820570;
	/**
	 * The names switch from lowercase to uppercase here, and the values keep counting: resIdz is
	 * 2131820570 and resIdA is 2131820571. Java identifiers are case-sensitive, so resIda and
	 * resIdA are separate fields with unrelated values, 2131820544 and 2131820571.
	 */
	public static int resIdA = 2131820571;
	public static int resIdB = 2131820572;
	public static int resIdC = 2131820573;
	public static int resIdD = 2131820574;
	public static int resIdE = 2131820575;
	public static int resIdF = R.string.resIdF;
	public static int resIdG = 2131820577;
	public static int resIdH = 2131820578;
	public static int resIdI = 2131820579;
	public static int resIdJ = 2131820580;
	public static int resIdK = 2131820581;
	public static int resIdL = R.string.resIdL;
	public static int resIdM = 2131820583;
	public static int resIdN = 2131820584;
	public static int resIdO = 2131820585;
	public static int resIdP = 2131820586;
	public static int resIdQ = 2131820587;
	public static int resIdR = 2131820588;
	public static int resIdS = R.string.resIdS;
	public static int resIdT = 2131820590;
	public static int resIdU = R.string.resIdU;
	public static int resIdV = 2131820592;
	public static int resIdW = 2131820593;
	public static int resIdX = 2131820594;
	public static int resIdY = 2131820595;
	public static int resIdZ = 2131820596;
	/**
	 * The second run repeats the same 52 letters with 0 appended. It starts one above resIdZ, at
	 * 2131820597, and ends at resIdZ0 = 2131820651. That is 55 values for 52 names, so three
	 * values inside it are unused: 2131820636, 2131820638 and 2131820645.
	 */
	public static int resIda0 = 2131820597;
	public static int resIdb0 = 2131820598;
	public static int resIdc0 = 2131820599;
	public static int resIdd0 = 2131820600;
	public static int resIde0 = 2131820601;
	public static int resIdf0 = 2131820602;
	public static int resIdg0 = 2131820603;
	public static int resIdh0 = 2131820604;
	public static int resIdi0 = 2131820605;
	public static int resIdj0 = 2131820606;
	public static int resIdk0 = 2131820607;
	public static int resIdl0 = 2131820608;
	public static int resIdm0 = 2131820609;
	public static int resIdn0 = 2131820610;
	public static int resIdo0 = 2131820611;
	public static int resIdp0 = 2131820612;
	public static int resIdq0 = 2131820613;
	public static int resIdr0 = 2131820614;
	public static int resIds0 = 2131820615;
	public static int resIdt0 = 2131820616;
	public static int resIdu0 = 2131820617;
	public static int resIdv0 = 2131820618;
	public static int resIdw0 = 2131820619;
	public static int resIdx0 = 2131820620;
	public static int resIdy0 = 2131820621;
	public static int resIdz0 = 2131820622;
	public static int resIdA0 = 2131820623;
	public static int resIdB0 = 2131820624;
	public static int resIdC0 = 2131820625;
	public static int resIdD0 = R.string.resIdD0;
	public static int resIdE0 = 2131820627;
	public static int resIdF0 = 2131820628;
	public static int resIdG0 = R.string.resIdG0;
	public static int resIdH0 = 2131820630;
	public static int resIdI0 = 2131820631;
	public static int resIdJ0 = R.string.resIdJ0;
	public static int resIdK0 = 2131820633;
	public static int resIdL0 = 2131820634;
	public static int resIdM0 = 2131820635;
	/**
	 * Two of this run's unused values fall together here. resIdM0 is 2131820635, resIdN0 is
	 * 2131820637 and resIdO0 is 2131820639, so the step is two each time. A field added between
	 * these names keeps the ascending order only if it takes 2131820636 or 2131820638.
	 */
	public static int resIdN0 = 2131820637;
	public static int resIdO0 = 2131820639;
	public static int resIdP0 = 2131820640;
	public static int resIdQ0 = 2131820641;
	public static int resIdR0 = 2131820642;
	public static int resIdS0 = 2131820643;
	public static int resIdT0 = 2131820644;
	/**
	 * resIdT0 is 2131820644 and resIdU0 is 2131820646, so 2131820645 is not given to any field.
	 * This is the third and last unused value of the 0 run.
	 */
	public static int resIdU0 = 2131820646;
	public static int resIdV0 = 2131820647;
	public static int resIdW0 = 2131820648;
	public static int resIdX0 = 2131820649;
	public static int resIdY0 = R.string.resIdY0;
	public static int resIdZ0 = 2131820651;
	/**
	 * The run with suffix 1 begins directly after resIdZ0 = 2131820651 and ends at resIdZ1 =
	 * 2131820707. That is 56 values for 52 names. The four values with no field are 2131820657,
	 * 2131820661, 2131820662 and 2131820693.
	 */
	public static int resIda1 = 2131820652;
	public static int resIdb1 = R.string.resIdb1;
	public static int resIdc1 = 2131820654;
	public static int resIdd1 = 2131820655;
	public static int resIde1 = 2131820656;
	public static int resIdf1 = 2131820658;
	public static int resIdg1 = R.string.resIdg1;
	public static int resIdh1 = R.string.resIdh1;
	/**
	 * resIdh1 is 2131820660 and resIdi1 is 2131820663, so two consecutive values, 2131820661 and
	 * 2131820662, have no field here. This is the widest step in the 1 run.
	 */
	public static int resIdi1 = 2131820663;
	public static int resIdj1 = 2131820664;
	public static int resIdk1 = 2131820665;
	public static int resIdl1 = R.string.resIdl1;
	public static int resIdm1 = 2131820667;
	public static int resIdn1 = 2131820668;
	public static int resIdo1 = R.string.resIdo1;
	public static int resIdp1 = 2131820670;
	public static int resIdq1 = 2131820671;
	public static int resIdr1 = R.string.resIdr1;
	public static int resIds1 = 2131820673;
	public static int resIdt1 = 2131820674;
	public static int resIdu1 = 2131820675;
	public static int resIdv1 = 2131820676;
	public static int resIdw1 = 2131820677;
	public static int resIdx1 = 2131820678;
	public static int resIdy1 = 2131820679;
	public static int resIdz1 = 2131820680;
	public static int resIdA1 = 2131820681;
	public static int resIdB1 = 2131820682;
	public static int resIdC1 = 2131820683;
	public static int resIdD1 = 2131820684;
	public static int resIdE1 = 2131820685;
	public static int resIdF1 = 2131820686;
	public static int resIdG1 = 2131820687;
	public static int resIdH1 = 2131820688;
	public static int resIdI1 = R.string.resIdI1;
	public static int resIdJ1 = 2131820690;
	public static int resIdK1 = R.string.resIdK1;
	public static int resIdL1 = 2131820692;
	/**
	 * resIdL1 is 2131820692 and resIdM1 is 2131820694, which leaves out 2131820693. This is the
	 * last gap before the run closes at resIdZ1.
	 */
	public static int resIdM1 = 2131820694;
	public static int resIdN1 = R.string.resIdN1;
	public static int resIdO1 = 2131820696;
	public static int resIdP1 = 2131820697;
	public static int resIdQ1 = 2131820698;
	public static int resIdR1 = 2131820699;
	public static int resIdS1 = 2131820700;
	public static int resIdT1 = 2131820701;
	public static int resIdU1 = 2131820702;
	public static int resIdV1 = 2131820703;
	public static int resIdW1 = R.string.resIdW1;
	public static int resIdX1 = R.string.resIdX1;
	public static int resIdY1 = 2131820706;
	public static int resIdZ1 = R.string.resIdZ1;
	/**
	 * The run with suffix 2 goes from 2131820708 to resIdZ2 = 2131820764. That is 57 values for 52
	 * names. The five unused values are 2131820712, 2131820729, 2131820750, 2131820751 and
	 * 2131820763.
	 */
	public static int resIda2 = 2131820708;
	public static int resIdb2 = 2131820709;
	public static int resIdc2 = 2131820710;
	public static int resIdd2 = 2131820711;
	public static int resIde2 = R.string.resIde2;
	public static int resIdf2 = 2131820714;
	public static int resIdg2 = 2131820715;
	public static int resIdh2 = 2131820716;
	public static int resIdi2 = 2131820717;
	public static int resIdj2 = 2131820718;
	public static int resIdk2 = 2131820719;
	public static int resIdl2 = 2131820720;
	public static int resIdm2 = 2131820721;
	public static int resIdn2 = 2131820722;
	public static int resIdo2 = 2131820723;
	public static int resIdp2 = 2131820724;
	public static int resIdq2 = 2131820725;
	public static int resIdr2 = 2131820726;
	public static int resIds2 = 2131820727;
	public static int resIdt2 = 2131820728;
	public static int resIdu2 = R.string.resIdu2;
	public static int resIdv2 = R.string.resIdv2;
	public static int resIdw2 = 2131820732;
	public static int resIdx2 = 2131820733;
	public static int resIdy2 = 2131820734;
	public static int resIdz2 = 2131820735;
	public static int resIdA2 = 2131820736;
	public static int resIdB2 = 2131820737;
	public static int resIdC2 = 2131820738;
	public static int resIdD2 = 2131820739;
	public static int resIdE2 = 2131820740;
	public static int resIdF2 = 2131820741;
	public static int resIdG2 = 2131820742;
	public static int resIdH2 = 2131820743;
	public static int resIdI2 = 2131820744;
	public static int resIdJ2 = 2131820745;
	public static int resIdK2 = 2131820746;
	public static int resIdL2 = 2131820747;
	public static int resIdM2 = 2131820748;
	public static int resIdN2 = 2131820749;
	/**
	 * resIdN2 is 2131820749 and resIdO2 is 2131820752, so 2131820750 and 2131820751 are both
	 * skipped. Up to here the uppercase half of the 2 run had no gaps.
	 */
	public static int resIdO2 = 2131820752;
	public static int resIdP2 = 2131820753;
	public static int resIdQ2 = 2131820754;
	public static int resIdR2 = 2131820755;
	public static int resIdS2 = 2131820756;
	public static int resIdT2 = 2131820757;
	public static int resIdU2 = 2131820758;
	public static int resIdV2 = 2131820759;
	public static int resIdW2 = 2131820760;
	public static int resIdX2 = 2131820761;
	public static int resIdY2 = R.string.resIdY2;
	public static int resIdZ2 = R.string.resIdZ2;
	/**
	 * The run with suffix 3 has the most gaps in the class. It spans 2131820765 to resIdZ3 =
	 * 2131820832, which is 68 values for 52 names, so 16 values are unused. Eight of them fall
	 * among the lowercase names and eight among the uppercase ones.
	 */
	public static int resIda3 = 2131820765;
	public static int resIdb3 = 2131820766;
	public static int resIdc3 = 2131820767;
	public static int resIdd3 = R.string.resIdd3;
	public static int resIde3 = 2131820770;
	public static int resIdf3 = 2131820771;
	public static int resIdg3 = 2131820773;
	public static int resIdh3 = 2131820774;
	public static int resIdi3 = 2131820775;
	public static int resIdj3 = 2131820776;
	public static int resIdk3 = 2131820777;
	public static int resIdl3 = R.string.resIdl3;
	public static int resIdm3 = R.string.resIdm3;
	/**
	 * resIdm3 is 2131820779 and resIdn3 is 2131820782, skipping 2131820780 and 2131820781. Right
	 * after that, resIdo3 = 2131820784 skips 2131820783 as well.
	 */
	public static int resIdn3 = 2131820782;
	public static int resIdo3 = R.string.resIdo3;
	public static int resIdp3 = R.string.resIdp3;
	/**
	 * This is the widest gap inside any one run. resIdp3 is 2131820785 and resIdq3 is 2131820789,
	 * so the three values 2131820786 to 2131820788 belong to no field here.
	 */
	public static int resIdq3 = 2131820789;
	public static int resIdr3 = 2131820790;
	public static int resIds3 = 2131820791;
	public static int resIdt3 = R.string.resIdt3;
	public static int resIdu3 = 2131820793;
	public static int resIdv3 = 2131820794;
	public static int resIdw3 = 2131820795;
	public static int resIdx3 = 2131820796;
	public static int resIdy3 = 2131820797;
	public static int resIdz3 = R.string.resIdz3;
	public static int resIdA3 = 2131820799;
	/**
	 * The uppercase half of the 3 run starts with gaps at once. resIdA3 is 2131820799 and resIdB3
	 * is 2131820801, leaving out 2131820800. Further on, 2131820808, 2131820809, 2131820812,
	 * 2131820817, 2131820821, 2131820826 and 2131820829 are also missing.
	 */
	public static int resIdB3 = R.string.resIdB3;
	public static int resIdC3 = 2131820802;
	public static int resIdD3 = 2131820803;
	public static int resIdE3 = 2131820804;
	public static int resIdF3 = 2131820805;
	public static int resIdG3 = 2131820806;
	public static int resIdH3 = 2131820807;
	/**
	 * resIdH3 is 2131820807 and resIdI3 is 2131820810, so the pair 2131820808 and 2131820809 is
	 * skipped. This is the only two-value gap in the uppercase half of this run.
	 */
	public static int resIdI3 = 2131820810;
	public static int resIdJ3 = 2131820811;
	public static int resIdK3 = 2131820813;
	public static int resIdL3 = 2131820814;
	public static int resIdM3 = 2131820815;
	public static int resIdN3 = 2131820816;
	public static int resIdO3 = R.string.resIdO3;
	public static int resIdP3 = 2131820819;
	public static int resIdQ3 = 2131820820;
	public static int resIdR3 = 2131820822;
	public static int resIdS3 = 2131820823;
	public static int resIdT3 = 2131820824;
	public static int resIdU3 = 2131820825;
	public static int resIdV3 = 2131820827;
	public static int resIdW3 = 2131820828;
	public static int resIdX3 = 2131820830;
	public static int resIdY3 = 2131820831;
	public static int resIdZ3 = 2131820832;
	/**
	 * The run with suffix 4 begins one above resIdZ3, at 2131820833, and ends at resIdZ4 =
	 * 2131820885. That is 53 values for 52 names, so only one value, 2131820871, has no field.
	 */
	public static int resIda4 = 2131820833;
	public static int resIdb4 = 2131820834;
	public static int resIdc4 = R.string.resIdc4;
	public static int resIdd4 = 2131820836;
	public static int resIde4 = R.string.resIde4;
	public static int resIdf4 = 2131820838;
	public static int resIdg4 = 2131820839;
	public static int resIdh4 = 2131820840;
	public static int resIdi4 = 2131820841;
	public static int resIdj4 = 2131820842;
	public static int resIdk4 = 2131820843;
	public static int resIdl4 = 2131820844;
	public static int resIdm4 = 2131820845;
	public static int resIdn4 = 2131820846;
	public static int resIdo4 = 2131820847;
	public static int resIdp4 = 2131820848;
	public static int resIdq4 = 2131820849;
	public static int resIdr4 = 2131820850;
	public static int resIds4 = 2131820851;
	public static int resIdt4 = 2131820852;
	public static int resIdu4 = 2131820853;
	public static int resIdv4 = 2131820854;
	public static int resIdw4 = 2131820855;
	public static int resIdx4 = 2131820856;
	public static int resIdy4 = 2131820857;
	public static int resIdz4 = 2131820858;
	public static int resIdA4 = 2131820859;
	public static int resIdB4 = 2131820860;
	public static int resIdC4 = 2131820861;
	public static int resIdD4 = 2131820862;
	public static int resIdE4 = 2131820863;
	public static int resIdF4 = 2131820864;
	public static int resIdG4 = 2131820865;
	public static int resIdH4 = 2131820866;
	public static int resIdI4 = 2131820867;
	public static int resIdJ4 = 2131820868;
	public static int resIdK4 = 2131820869;
	public static int resIdL4 = 2131820870;
	/**
	 * resIdL4 is 2131820870 and resIdM4 is 2131820872. This is where the 4 run's single unused
	 * value, 2131820871, falls.
	 */
	public static int resIdM4 = 2131820872;
	public static int resIdN4 = 2131820873;
	public static int resIdO4 = 2131820874;
	public static int resIdP4 = 2131820875;
	public static int resIdQ4 = 2131820876;
	public static int resIdR4 = 2131820877;
	public static int resIdS4 = 2131820878;
	public static int resIdT4 = R.string.resIdT4;
	public static int resIdU4 = R.string.resIdU4;
	public static int resIdV4 = 2131820881;
	public static int resIdW4 = 2131820882;
	public static int resIdX4 = 2131820883;
	public static int resIdY4 = 2131820884;
	public static int resIdZ4 = 2131820885;
	/**
	 * This is the only place where one run does not start exactly one above the end of the run
	 * before it. resIdZ4 is 2131820885 and resIda5 is 2131820890, so the four values 2131820886 to
	 * 2131820889 fall between the two runs. Every other run boundary steps by one; for example,
	 * resIdZ0 = 2131820651 is followed by resIda1 = 2131820652.
	 */
	public static int resIda5 = R.string.resIda5;
	public static int resIdb5 = 2131820891;
	public static int resIdc5 = 2131820892;
	public static int resIdd5 = 2131820893;
	public static int resIde5 = 2131820894;
	public static int resIdf5 = 2131820895;
	public static int resIdg5 = 2131820896;
	public static int resIdh5 = 2131820897;
	public static int resIdi5 = 2131820898;
	public static int resIdj5 = 2131820899;
	public static int resIdk5 = 2131820900;
	public static int resIdl5 = R.string.resIdl5;
	public static int resIdm5 = R.string.resIdm5;
	public static int resIdn5 = R.string.resIdn5;
	public static int resIdo5 = R.string.resIdo5;
	public static int resIdp5 = R.string.resIdp5;
	public static int resIdq5 = 2131820906;
	public static int resIdr5 = 2131820907;
	public static int resIds5 = 2131820908;
	public static int resIdt5 = 2131820909;
	public static int resIdu5 = R.string.resIdu5;
	public static int resIdv5 = R.string.resIdv5;
	public static int resIdw5 = 2131820912;
	public static int resIdx5 = 2131820913;
	public static int resIdy5 = 2131820914;
	public static int resIdz5 = 2131820915;
	/**
	 * The 5 run spans 2131820890 to resIdZ5 = 2131820946, which is 57 values for 52 names. Three
	 * of its five unused values sit here: resIdz5 is 2131820915 and resIdA5 is 2131820919,
	 * skipping 2131820916 to 2131820918.
	 */
	public static int resIdA5 = 2131820919;
	public static int resIdB5 = 2131820920;
	public static int resIdC5 = 2131820921;
	public static int resIdD5 = 2131820922;
	public static int resIdE5 = 2131820923;
	public static int resIdF5 = 2131820924;
	public static int resIdG5 = 2131820925;
	public static int resIdH5 = 2131820926;
	public static int resIdI5 = 2131820927;
	public static int resIdJ5 = 2131820928;
	public static int resIdK5 = 2131820929;
	public static int resIdL5 = 2131820930;
	public static int resIdM5 = 2131820931;
	public static int resIdN5 = 2131820932;
	public static int resIdO5 = 2131820933;
	public static int resIdP5 = 2131820934;
	public static int resIdQ5 = 2131820935;
	public static int resIdR5 = 2131820936;
	public static int resIdS5 = 2131820937;
	public static int resIdT5 = 2131820938;
	public static int resIdU5 = 2131820939;
	public static int resIdV5 = 2131820940;
	public static int resIdW5 = 2131820941;
	public static int resIdX5 = 2131820942;
	/**
	 * resIdX5 is 2131820942 and resIdY5 is 2131820945, leaving out 2131820943 and 2131820944.
	 * These are the last two unused values of the 5 run.
	 */
	public static int resIdY5 = R.string.resIdY5;
	public static int resIdZ5 = 2131820946;
	/**
	 * The run with suffix 6 spans 2131820947 to resIdZ6 = 2131821003. That is 57 values for 52
	 * names, so five are unused: 2131820954, 2131820955, 2131820956, 2131820961 and 2131820985.
	 */
	public static int resIda6 = 2131820947;
	public static int resIdb6 = R.string.resIdb6;
	public static int resIdc6 = 2131820949;
	public static int resIdd6 = 2131820950;
	public static int resIde6 = 2131820951;
	public static int resIdf6 = 2131820952;
	public static int resIdg6 = 2131820953;
	/**
	 * resIdg6 is 2131820953 and resIdh6 is 2131820957, so three values in a row, 2131820954 to
	 * 2131820956, have no field. Soon after, resIdl6 = 2131820962 skips 2131820961.
	 */
	public static int resIdh6 = 2131820957;
	public static int resIdi6 = 2131820958;
	public static int resIdj6 = 2131820959;
	public static int resIdk6 = 2131820960;
	public static int resIdl6 = 2131820962;
	public static int resIdm6 = 2131820963;
	public static int resIdn6 = 2131820964;
	public static int resIdo6 = 2131820965;
	public static int resIdp6 = 2131820966;
	public static int resIdq6 = 2131820967;
	public static int resIdr6 = R.string.resIdr6;
	public static int resIds6 = 2131820969;
	public static int resIdt6 = 2131820970;
	public static int resIdu6 = 2131820971;
	public static int resIdv6 = 2131820972;
	public static int resIdw6 = 2131820973;
	public static int resIdx6 = 2131820974;
	public static int resIdy6 = 2131820975;
	public static int resIdz6 = 2131820976;
	public static int resIdA6 = R.string.resIdA6;
	public static int resIdB6 = 2131820978;
	public static int resIdC6 = 2131820979;
	public static int resIdD6 = 2131820980;
	public static int resIdE6 = 2131820981;
	public static int resIdF6 = 2131820982;
	public static int resIdG6 = 2131820983;
	public static int resIdH6 = 2131820984;
	/**
	 * resIdH6 is 2131820984 and resIdI6 is 2131820986, so 2131820985 is skipped. This is the only
	 * gap in the uppercase half of the 6 run.
	 */
	public static int resIdI6 = R.string.resIdI6;
	public static int resIdJ6 = 2131820987;
	public static int resIdK6 = 2131820988;
	public static int resIdL6 = 2131820989;
	public static int resIdM6 = 2131820990;
	public static int resIdN6 = 2131820991;
	public static int resIdO6 = 2131820992;
	public static int resIdP6 = 2131820993;
	public static int resIdQ6 = 2131820994;
	public static int resIdR6 = 2131820995;
	public static int resIdS6 = 2131820996;
	public static int resIdT6 = 2131820997;
	public static int resIdU6 = 2131820998;
	public static int resIdV6 = R.string.resIdV6;
	public static int resIdW6 = R.string.resIdW6;
	public static int resIdX6 = R.string.resIdX6;
	public static int resIdY6 = R.string.resIdY6;
	public static int resIdZ6 = R.string.resIdZ6;
	/**
	 * The run with suffix 7 spans 2131821004 to resIdZ7 = 2131821058. That is 55 values for 52
	 * names, with 2131821030, 2131821033 and 2131821050 unused.
	 */
	public static int resIda7 = R.string.resIda7;
	public static int resIdb7 = R.string.resIdb7;
	public static int resIdc7 = R.string.resIdc7;
	public static int resIdd7 = 2131821007;
	public static int resIde7 = 2131821008;
	public static int resIdf7 = 2131821009;
	public static int resIdg7 = 2131821010;
	public static int resIdh7 = 2131821011;
	public static int resIdi7 = 2131821012;
	public static int resIdj7 = 2131821013;
	public static int resIdk7 = 2131821014;
	public static int resIdl7 = 2131821015;
	public static int resIdm7 = 2131821016;
	public static int resIdn7 = 2131821017;
	public static int resIdo7 = 2131821018;
	public static int resIdp7 = 2131821019;
	public static int resIdq7 = 2131821020;
	public static int resIdr7 = 2131821021;
	public static int resIds7 = 2131821022;
	public static int resIdt7 = 2131821023;
	public static int resIdu7 = 2131821024;
	public static int resIdv7 = 2131821025;
	public static int resIdw7 = 2131821026;
	public static int resIdx7 = 2131821027;
	public static int resIdy7 = 2131821028;
	public static int resIdz7 = 2131821029;
	/**
	 * resIdz7 is 2131821029 and resIdA7 is 2131821031, so the lowercase-to-uppercase change in
	 * this run also skips a value, 2131821030. resIdC7 = 2131821034 then skips 2131821033.
	 */
	public static int resIdA7 = 2131821031;
	public static int resIdB7 = 2131821032;
	public static int resIdC7 = 2131821034;
	public static int resIdD7 = 2131821035;
	public static int resIdE7 = 2131821036;
	public static int resIdF7 = 2131821037;
	public static int resIdG7 = 2131821038;
	public static int resIdH7 = 2131821039;
	public static int resIdI7 = 2131821040;
	public static int resIdJ7 = 2131821041;
	public static int resIdK7 = 2131821042;
	public static int resIdL7 = R.string.resIdL7;
	public static int resIdM7 = 2131821044;
	public static int resIdN7 = 2131821045;
	public static int resIdO7 = 2131821046;
	public static int resIdP7 = 2131821047;
	public static int resIdQ7 = 2131821048;
	public static int resIdR7 = 2131821049;
	public static int resIdS7 = 2131821051;
	public static int resIdT7 = 2131821052;
	public static int resIdU7 = 2131821053;
	public static int resIdV7 = 2131821054;
	public static int resIdW7 = R.string.resIdW7;
	public static int resIdX7 = R.string.resIdX7;
	public static int resIdY7 = R.string.resIdY7;
	public static int resIdZ7 = R.string.resIdZ7;
	/**
	 * The run with suffix 8 spans 2131821059 to resIdZ8 = 2131821116. That is 58 values for 52
	 * names. The six unused values are 2131821061, 2131821063, 2131821079, 2131821082, 2131821086
	 * and 2131821114.
	 */
	public static int resIda8 = 2131821059;
	public static int resIdb8 = 2131821060;
	public static int resIdc8 = 2131821062;
	public static int resIdd8 = 2131821064;
	public static int resIde8 = 2131821065;
	public static int resIdf8 = 2131821066;
	public static int resIdg8 = 2131821067;
	public static int resIdh8 = 2131821068;
	public static int resIdi8 = 2131821069;
	public static int resIdj8 = 2131821070;
	public static int resIdk8 = 2131821071;
	public static int resIdl8 = 2131821072;
	public static int resIdm8 = 2131821073;
	public static int resIdn8 = 2131821074;
	public static int resIdo8 = 2131821075;
	public static int resIdp8 = 2131821076;
	public static int resIdq8 = 2131821077;
	public static int resIdr8 = 2131821078;
	/**
	 * Three single-value gaps fall close together here. resIdr8 = 2131821078 to resIds8 =
	 * 2131821080 skips 2131821079, resIdu8 = 2131821083 skips 2131821082, and resIdx8 = 2131821087
	 * skips 2131821086.
	 */
	public static int resIds8 = 2131821080;
	public static int resIdt8 = 2131821081;
	public static int resIdu8 = 2131821083;
	public static int resIdv8 = 2131821084;
	public static int resIdw8 = 2131821085;
	public static int resIdx8 = 2131821087;
	public static int resIdy8 = 2131821088;
	public static int resIdz8 = 2131821089;
	public static int resIdA8 = 2131821090;
	public static int resIdB8 = 2131821091;
	public static int resIdC8 = 2131821092;
	public static int resIdD8 = R.string.resIdD8;
	public static int resIdE8 = 2131821094;
	public static int resIdF8 = 2131821095;
	public static int resIdG8 = 2131821096;
	public static int resIdH8 = 2131821097;
	public static int resIdI8 = 2131821098;
	public static int resIdJ8 = 2131821099;
	public static int resIdK8 = 2131821100;
	public static int resIdL8 = 2131821101;
	public static int resIdM8 = 2131821102;
	public static int resIdN8 = 2131821103;
	public static int resIdO8 = 2131821104;
	public static int resIdP8 = 2131821105;
	public static int resIdQ8 = 2131821106;
	public static int resIdR8 = 2131821107;
	public static int resIdS8 = 2131821108;
	public static int resIdT8 = 2131821109;
	public static int resIdU8 = 2131821110;
	public static int resIdV8 = 2131821111;
	public static int resIdW8 = 2131821112;
	public static int resIdX8 = 2131821113;
	public static int resIdY8 = 2131821115;
	public static int resIdZ8 = 2131821116;
	/**
	 * The run with suffix 9 spans 2131821117 to resIdZ9 = 2131821170. That is 54 values for 52
	 * names; only 2131821126, at resIdj9, and 2131821152, at resIdI9, are skipped.
	 */
	public static int resIda9 = 2131821117;
	public static int resIdb9 = 2131821118;
	public static int resIdc9 = 2131821119;
	public static int resIdd9 = R.string.resIdd9;
	public static int resIde9 = 2131821121;
	public static int resIdf9 = 2131821122;
	public static int resIdg9 = R.string.resIdg9;
	public static int resIdh9 = 2131821124;
	public static int resIdi9 = 2131821125;
	public static int resIdj9 = 2131821127;
	public static int resIdk9 = 2131821128;
	public static int resIdl9 = 2131821129;
	public static int resIdm9 = R.string.resIdm9;
	public static int resIdn9 = 2131821131;
	public static int resIdo9 = 2131821132;
	public static int resIdp9 = 2131821133;
	public static int resIdq9 = 2131821134;
	public static int resIdr9 = 2131821135;
	public static int resIds9 = 2131821136;
	public static int resIdt9 = 2131821137;
	public static int resIdu9 = 2131821138;
	public static int resIdv9 = 2131821139;
	public static int resIdw9 = 2131821140;
	public static int resIdx9 = 2131821141;
	public static int resIdy9 = 2131821142;
	public static int resIdz9 = 2131821143;
	public static int resIdA9 = 2131821144;
	public static int resIdB9 = 2131821145;
	public static int resIdC9 = 2131821146;
	public static int resIdD9 = 2131821147;
	public static int resIdE9 = 2131821148;
	public static int resIdF9 = 2131821149;
	public static int resIdG9 = 2131821150;
	public static int resIdH9 = 2131821151;
	public static int resIdI9 = 2131821153;
	public static int resIdJ9 = 2131821154;
	public static int resIdK9 = 2131821155;
	public static int resIdL9 = 2131821156;
	public static int resIdM9 = 2131821157;
	public static int resIdN9 = 2131821158;
	public static int resIdO9 = 2131821159;
	public static int resIdP9 = 2131821160;
	public static int resIdQ9 = 2131821161;
	public static int resIdR9 = 2131821162;
	public static int resIdS9 = 2131821163;
	public static int resIdT9 = 2131821164;
	public static int resIdU9 = R.string.resIdU9;
	public static int resIdV9 = 2131821166;
	public static int resIdW9 = 2131821167;
	public static int resIdX9 = 2131821168;
	public static int resIdY9 = 2131821169;
	public static int resIdZ9 = 2131821170;
	/**
	 * After the digit suffixes 0 to 9, the second character of the suffix becomes a letter,
	 * starting with a. The first character still cycles through a to z and then A to Z, so
	 * resIdaa, resIdba and so on up to resIdZa. This run spans 2131821171 to 2131821226, which is
	 * 56 values for 52 names. The unused values are 2131821178, 2131821179, 2131821195 and
	 * 2131821216.
	 */
	public static int resIdaa = 2131821171;
	public static int resIdba = 2131821172;
	public static int resIdca = 2131821173;
	public static int resIdda = R.string.resIdda;
	public static int resIdea = 2131821175;
	public static int resIdfa = 2131821176;
	public static int resIdga = 2131821177;
	/**
	 * resIdga is 2131821177 and resIdha is 2131821180, skipping 2131821178 and 2131821179. This is
	 * the widest step in the a run.
	 */
	public static int resIdha = R.string.resIdha;
	public static int resIdia = 2131821181;
	public static int resIdja = 2131821182;
	public static int resIdka = 2131821183;
	public static int resIdla = 2131821184;
	public static int resIdma = 2131821185;
	public static int resIdna = 2131821186;
	public static int resIdoa = 2131821187;
	public static int resIdpa = 2131821188;
	public static int resIdqa = 2131821189;
	public static int resIdra = 2131821190;
	public static int resIdsa = 2131821191;
	public static int resIdta = 2131821192;
	public static int resIdua = 2131821193;
	public static int resIdva = 2131821194;
	public static int resIdwa = R.string.resIdwa;
	public static int resIdxa = 2131821197;
	public static int resIdya = 2131821198;
	public static int resIdza = R.string.resIdza;
	public static int resIdAa = R.string.resIdAa;
	public static int resIdBa = R.string.resIdBa;
	public static int resIdCa = 2131821202;
	public static int resIdDa = 2131821203;
	public static int resIdEa = R.string.resIdEa;
	public static int resIdFa = 2131821205;
	public static int resIdGa = 2131821206;
	public static int resIdHa = 2131821207;
	public static int resIdIa = 2131821208;
	public static int resIdJa = 2131821209;
	public static int resIdKa = 2131821210;
	public static int resIdLa = 2131821211;
	public static int resIdMa = 2131821212;
	public static int resIdNa = 2131821213;
	public static int resIdOa = 2131821214;
	public static int resIdPa = 2131821215;
	public static int resIdQa = 2131821217;
	public static int resIdRa = 2131821218;
	public static int resIdSa = R.string.resIdSa;
	public static int resIdTa = 2131821220;
	public static int resIdUa = 2131821221;
	public static int resIdVa = 2131821222;
	public static int resIdWa = 2131821223;
	public static int resIdXa = 2131821224;
	public static int resIdYa = 2131821225;
	public static int resIdZa = 2131821226;
	/**
	 * The run ending in b spans 2131821227 to resIdZb = 2131821281. That is 55 values for 52
	 * names, with 2131821242, 2131821243 and 2131821255 unused.
	 */
	public static int resIdab = 2131821227;
	public static int resIdbb = 2131821228;
	public static int resIdcb = 2131821229;
	public static int resIddb = 2131821230;
	public static int resIdeb = 2131821231;
	public static int resIdfb = 2131821232;
	public static int resIdgb = 2131821233;
	public static int resIdhb = 2131821234;
	public static int resIdib = 2131821235;
	public static int resIdjb = R.string.resIdjb;
	public static int resIdkb = 2131821237;
	public static int resIdlb = 2131821238;
	public static int resIdmb = 2131821239;
	public static int resIdnb = 2131821240;
	public static int resIdob = 2131821241;
	/**
	 * resIdob is 2131821241 and resIdpb is 2131821244, so 2131821242 and 2131821243 have no field
	 * here.
	 */
	public static int resIdpb = 2131821244;
	public static int resIdqb = 2131821245;
	public static int resIdrb = 2131821246;
	public static int resIdsb = 2131821247;
	public static int resIdtb = 2131821248;
	public static int resIdub = 2131821249;
	public static int resIdvb = 2131821250;
	public static int resIdwb = 2131821251;
	public static int resIdxb = 2131821252;
	public static int resIdyb = 2131821253;
	public static int resIdzb = 2131821254;
	public static int resIdAb = 2131821256;
	public static int resIdBb = 2131821257;
	public static int resIdCb = 2131821258;
	public static int resIdDb = 2131821259;
	public static int resIdEb = 2131821260;
	public static int resIdFb = 2131821261;
	public static int resIdGb = 2131821262;
	public static int resIdHb = 2131821263;
	public static int resIdIb = 2131821264;
	public static int resIdJb = R.string.resIdJb;
	public static int resIdKb = 2131821266;
	public static int resIdLb = R.string.resIdLb;
	public static int resIdMb = 2131821268;
	public static int resIdNb = R.string.resIdNb;
	public static int resIdOb = 2131821270;
	public static int resIdPb = 2131821271;
	public static int resIdQb = 2131821272;
	public static int resIdRb = 2131821273;
	public static int resIdSb = 2131821274;
	public static int resIdTb = 2131821275;
	public static int resIdUb = 2131821276;
	public static int resIdVb = 2131821277;
	public static int resIdWb = 2131821278;
	public static int resIdXb = 2131821279;
	public static int resIdYb = 2131821280;
	public static int resIdZb = 2131821281;
	/**
	 * The run ending in c spans 2131821282 to resIdZc = 2131821335. That is 54 values for 52
	 * names. Both gaps are close together: resIdIc = 2131821317 skips 2131821316, and resIdJc =
	 * 2131821319 skips 2131821318.
	 */
	public static int resIdac = 2131821282;
	public static int resIdbc = 2131821283;
	public static int resIdcc = 2131821284;
	public static int resIddc = 2131821285;
	public static int resIdec = 2131821286;
	public static int resIdfc = 2131821287;
	public static int resIdgc = R.string.resIdgc;
	public static int resIdhc = 2131821289;
	public static int resIdic = 2131821290;
	public static int resIdjc = 2131821291;
	public static int resIdkc = 2131821292;
	public static int resIdlc = 2131821293;
	public static int resIdmc = 2131821294;
	public static int resIdnc = 2131821295;
	public static int resIdoc = 2131821296;
	public static int resIdpc = 2131821297;
	public static int resIdqc = 2131821298;
	public static int resIdrc = 2131821299;
	public static int resIdsc = 2131821300;
	public static int resIdtc = 2131821301;
	public static int resIduc = 2131821302;
	public static int resIdvc = 2131821303;
	public static int resIdwc = R.string.resIdwc;
	public static int resIdxc = 2131821305;
	public static int resIdyc = 2131821306;
	public static int resIdzc = 2131821307;
	public static int resIdAc = 2131821308;
	public static int resIdBc = 2131821309;
	public static int resIdCc = 2131821310;
	public static int resIdDc = R.string.resIdDc;
	public static int resIdEc = 2131821312;
	public static int resIdFc = 2131821313;
	public static int resIdGc = 2131821314;
	public static int resIdHc = 2131821315;
	public static int resIdIc = 2131821317;
	public static int resIdJc = R.string.resIdJc;
	public static int resIdKc = R.string.resIdKc;
	public static int resIdLc = 2131821321;
	public static int resIdMc = 2131821322;
	public static int resIdNc = 2131821323;
	public static int resIdOc = R.string.resIdOc;
	public static int resIdPc = R.string.resIdPc;
	public static int resIdQc = 2131821326;
	public static int resIdRc = 2131821327;
	public static int resIdSc = 2131821328;
	public static int resIdTc = 2131821329;
	public static int resIdUc = 2131821330;
	public static int resIdVc = 2131821331;
	public static int resIdWc = 2131821332;
	public static int resIdXc = 2131821333;
	public static int resIdYc = 2131821334;
	public static int resIdZc = R.string.resIdZc;
	/**
	 * The run ending in d spans 2131821336 to resIdZd = 2131821388. That is 53 values for 52
	 * names, and the single skipped value is 2131821372, between resIdJd = 2131821371 and resIdKd
	 * = 2131821373.
	 */
	public static int resIdad = R.string.resIdad;
	public static int resIdbd = 2131821337;
	public static int resIdcd = 2131821338;
	public static int resIddd = 2131821339;
	public static int resIded = R.string.resIded;
	public static int resIdfd = 2131821341;
	public static int resIdgd = 2131821342;
	public static int resIdhd = 2131821343;
	public static int resIdid = 2131821344;
	public static int resIdjd = 2131821345;
	public static int resIdkd = 2131821346;
	public static int resIdld = 2131821347;
	public static int resIdmd = 2131821348;
	public static int resIdnd = 2131821349;
	public static int resIdod = R.string.resIdod;
	public static int resIdpd = R.string.resIdpd;
	public static int resIdqd = R.string.resIdqd;
	public static int resIdrd = 2131821353;
	public static int resIdsd = 2131821354;
	public static int resIdtd = 2131821355;
	public static int resIdud = 2131821356;
	public static int resIdvd = 2131821357;
	public static int resIdwd = 2131821358;
	public static int resIdxd = 2131821359;
	public static int resIdyd = 2131821360;
	public static int resIdzd = 2131821361;
	public static int resIdAd = 2131821362;
	public static int resIdBd = 2131821363;
	public static int resIdCd = 2131821364;
	public static int resIdDd = 2131821365;
	public static int resIdEd = 2131821366;
	public static int resIdFd = 2131821367;
	public static int resIdGd = 2131821368;
	public static int resIdHd = 2131821369;
	public static int resIdId = 2131821370;
	public static int resIdJd = 2131821371;
	public static int resIdKd = 2131821373;
	public static int resIdLd = 2131821374;
	public static int resIdMd = 2131821375;
	public static int resIdNd = 2131821376;
	public static int resIdOd = 2131821377;
	public static int resIdPd = 2131821378;
	public static int resIdQd = 2131821379;
	public static int resIdRd = 2131821380;
	public static int resIdSd = R.string.resIdSd;
	public static int resIdTd = R.string.resIdTd;
	public static int resIdUd = R.string.resIdUd;
	public static int resIdVd = R.string.resIdVd;
	public static int resIdWd = R.string.resIdWd;
	public static int resIdXd = R.string.resIdXd;
	public static int resIdYd = R.string.resIdYd;
	public static int resIdZd = R.string.resIdZd;
	/**
	 * The run ending in e spans 2131821389 to resIdZe = 2131821442. That is 54 values for 52
	 * names. Its two unused values, 2131821403 and 2131821404, lie between resIdne = 2131821402
	 * and resIdoe = 2131821405.
	 */
	public static int resIdae = R.string.resIdae;
	public static int resIdbe = R.string.resIdbe;
	public static int resIdce = 2131821391;
	public static int resIdde = R.string.resIdde;
	public static int resIdee = R.string.resIdee;
	public static int resIdfe = R.string.resIdfe;
	public static int resIdge = R.string.resIdge;
	public static int resIdhe = R.string.resIdhe;
	public static int resIdie = R.string.resIdie;
	public static int resIdje = R.string.resIdje;
	public static int resIdke = 2131821399;
	public static int resIdle = 2131821400;
	public static int resIdme = 2131821401;
	public static int resIdne = 2131821402;
	public static int resIdoe = 2131821405;
	public static int resIdpe = R.string.resIdpe;
	public static int resIdqe = R.string.resIdqe;
	public static int resIdre = R.string.resIdre;
	public static int resIdse = R.string.resIdse;
	public static int resIdte = R.string.resIdte;
	public static int resIdue = R.string.resIdue;
	public static int resIdve = R.string.resIdve;
	public static int resIdwe = R.string.resIdwe;
	public static int resIdxe = R.string.resIdxe;
	public static int resIdye = R.string.resIdye;
	public static int resIdze = R.string.resIdze;
	public static int resIdAe = R.string.resIdAe;
	public static int resIdBe = R.string.resIdBe;
	public static int resIdCe = R.string.resIdCe;
	public static int resIdDe = R.string.resIdDe;
	public static int resIdEe = R.string.resIdEe;
	public static int resIdFe = R.string.resIdFe;
	public static int resIdGe = R.string.resIdGe;
	public static int resIdHe = R.string.resIdHe;
	public static int resIdIe = R.string.resIdIe;
	public static int resIdJe = R.string.resIdJe;
	public static int resIdKe = R.string.resIdKe;
	public static int resIdLe = R.string.resIdLe;
	public static int resIdMe = R.string.resIdMe;
	public static int resIdNe = R.string.resIdNe;
	public static int resIdOe = R.string.resIdOe;
	public static int resIdPe = R.string.resIdPe;
	public static int resIdQe = R.string.resIdQe;
	public static int resIdRe = R.string.resIdRe;
	public static int resIdSe = R.string.resIdSe;
	public static int resIdTe = R.string.resIdTe;
	public static int resIdUe = R.string.resIdUe;
	public static int resIdVe = R.string.resIdVe;
	public static int resIdWe = R.string.resIdWe;
	public static int resIdXe = R.string.resIdXe;
	public static int resIdYe = R.string.resIdYe;
	public static int resIdZe = R.string.resIdZe;
	/**
	 * The run ending in f is the only run with no unused values. It goes from 2131821443 to
	 * resIdZf = 2131821493, which is 51 values for 51 names. It has 51 names rather than 52
	 * because the lowercase sequence has no name built from the letter i.
	 */
	public static int resIdaf = R.string.resIdaf;
	public static int resIdbf = R.string.resIdbf;
	public static int resIdcf = R.string.resIdcf;
	public static int resIddf = R.string.resIddf;
	public static int resIdef = R.string.resIdef;
	public static int resIdff = R.string.resIdff;
	public static int resIdgf = R.string.resIdgf;
	public static int resIdhf = R.string.resIdhf;
	/**
	 * The name sequence goes from resIdhf directly to resIdjf, but the values do not jump:
	 * 2131821450 is followed by 2131821451. So in this run, a name's letter no longer gives the
	 * same offset from the start of the run as it does in the other runs.
	 */
	public static int resIdjf = R.string.resIdjf;
	public static int resIdkf = R.string.resIdkf;
	public static int resIdlf = R.string.resIdlf;
	public static int resIdmf = R.string.resIdmf;
	public static int resIdnf = R.string.resIdnf;
	public static int resIdof = R.string.resIdof;
	public static int resIdpf = R.string.resIdpf;
	public static int resIdqf = R.string.resIdqf;
	public static int resIdrf = R.string.resIdrf;
	public static int resIdsf = R.string.resIdsf;
	public static int resIdtf = R.string.resIdtf;
	public static int resIduf = R.string.resIduf;
	public static int resIdvf = R.string.resIdvf;
	public static int resIdwf = R.string.resIdwf;
	public static int resIdxf = R.string.resIdxf;
	public static int resIdyf = R.string.resIdyf;
	public static int resIdzf = R.string.resIdzf;
	public static int resIdAf = R.string.resIdAf;
	public static int resIdBf = R.string.resIdBf;
	public static int resIdCf = R.string.resIdCf;
	public static int resIdDf = R.string.resIdDf;
	public static int resIdEf = R.string.resIdEf;
	public static int resIdFf = R.string.resIdFf;
	public static int resIdGf = R.string.resIdGf;
	public static int resIdHf = R.string.resIdHf;
	public static int resIdIf = R.string.resIdIf;
	public static int resIdJf = R.string.resIdJf;
	public static int resIdKf = R.string.resIdKf;
	public static int resIdLf = R.string.resIdLf;
	public static int resIdMf = R.string.resIdMf;
	public static int resIdNf = R.string.resIdNf;
	public static int resIdOf = R.string.resIdOf;
	public static int resIdPf = R.string.resIdPf;
	public static int resIdQf = R.string.resIdQf;
	public static int resIdRf = R.string.resIdRf;
	public static int resIdSf = R.string.resIdSf;
	public static int resIdTf = R.string.resIdTf;
	public static int resIdUf = R.string.resIdUf;
	public static int resIdVf = R.string.resIdVf;
	public static int resIdWf = R.string.resIdWf;
	public static int resIdXf = R.string.resIdXf;
	public static int resIdYf = R.string.resIdYf;
	public static int resIdZf = R.string.resIdZf;
	/**
	 * The run ending in g spans 2131821494 to resIdZg = 2131821550. That is 57 values for 52
	 * names. The unused values are 2131821515, 2131821517, 2131821526, 2131821530 and 2131821545.
	 */
	public static int resIdag = R.string.resIdag;
	public static int resIdbg = R.string.resIdbg;
	public static int resIdcg = R.string.resIdcg;
	public static int resIddg = R.string.resIddg;
	public static int resIdeg = 2131821498;
	public static int resIdfg = 2131821499;
	public static int resIdgg = 2131821500;
	public static int resIdhg = 2131821501;
	public static int resIdig = 2131821502;
	public static int resIdjg = 2131821503;
	public static int resIdkg = 2131821504;
	public static int resIdlg = 2131821505;
	public static int resIdmg = 2131821506;
	public static int resIdng = 2131821507;
	public static int resIdog = 2131821508;
	public static int resIdpg = 2131821509;
	public static int resIdqg = 2131821510;
	public static int resIdrg = 2131821511;
	public static int resIdsg = 2131821512;
	public static int resIdtg = R.string.resIdtg;
	public static int resIdug = 2131821514;
	/**
	 * resIdug is 2131821514, resIdvg is 2131821516 and resIdwg is 2131821518, so two steps of two
	 * happen back to back, skipping 2131821515 and 2131821517.
	 */
	public static int resIdvg = 2131821516;
	public static int resIdwg = 2131821518;
	public static int resIdxg = 2131821519;
	public static int resIdyg = 2131821520;
	public static int resIdzg = 2131821521;
	public static int resIdAg = 2131821522;
	public static int resIdBg = 2131821523;
	public static int resIdCg = R.string.resIdCg;
	public static int resIdDg = 2131821525;
	public static int resIdEg = 2131821527;
	public static int resIdFg = 2131821528;
	public static int resIdGg = R.string.resIdGg;
	public static int resIdHg = 2131821531;
	public static int resIdIg = 2131821532;
	public static int resIdJg = R.string.resIdJg;
	public static int resIdKg = 2131821534;
	public static int resIdLg = 2131821535;
	public static int resIdMg = 2131821536;
	public static int resIdNg = R.string.resIdNg;
	public static int resIdOg = 2131821538;
	public static int resIdPg = 2131821539;
	public static int resIdQg = 2131821540;
	public static int resIdRg = 2131821541;
	public static int resIdSg = 2131821542;
	public static int resIdTg = 2131821543;
	public static int resIdUg = 2131821544;
	public static int resIdVg = 2131821546;
	public static int resIdWg = 2131821547;
	public static int resIdXg = 2131821548;
	public static int resIdYg = 2131821549;
	public static int resIdZg = 2131821550;
	/**
	 * The run ending in h spans 2131821551 to resIdZh = 2131821610. That is 60 values for 52
	 * names, so eight are unused. All eight are in the later part of the run: 2131821574,
	 * 2131821578, 2131821586, 2131821590, 2131821595, 2131821596, 2131821603 and 2131821607.
	 */
	public static int resIdah = 2131821551;
	public static int resIdbh = 2131821552;
	public static int resIdch = R.string.resIdch;
	public static int resIddh = 2131821554;
	public static int resIdeh = 2131821555;
	public static int resIdfh = 2131821556;
	public static int resIdgh = 2131821557;
	public static int resIdhh = 2131821558;
	public static int resIdih = 2131821559;
	public static int resIdjh = 2131821560;
	public static int resIdkh = 2131821561;
	public static int resIdlh = 2131821562;
	public static int resIdmh = 2131821563;
	public static int resIdnh = 2131821564;
	public static int resIdoh = 2131821565;
	public static int resIdph = 2131821566;
	public static int resIdqh = 2131821567;
	public static int resIdrh = 2131821568;
	public static int resIdsh = 2131821569;
	public static int resIdth = 2131821570;
	public static int resIduh = 2131821571;
	public static int resIdvh = 2131821572;
	public static int resIdwh = 2131821573;
	public static int resIdxh = 2131821575;
	public static int resIdyh = 2131821576;
	public static int resIdzh = 2131821577;
	public static int resIdAh = 2131821579;
	public static int resIdBh = 2131821580;
	public static int resIdCh = 2131821581;
	public static int resIdDh = 2131821582;
	public static int resIdEh = 2131821583;
	public static int resIdFh = 2131821584;
	public static int resIdGh = R.string.resIdGh;
	public static int resIdHh = R.string.resIdHh;
	public static int resIdIh = 2131821588;
	public static int resIdJh = R.string.resIdJh;
	public static int resIdKh = 2131821591;
	public static int resIdLh = 2131821592;
	public static int resIdMh = 2131821593;
	public static int resIdNh = 2131821594;
	/**
	 * resIdNh is 2131821594 and resIdOh is 2131821597, skipping 2131821595 and 2131821596. This is
	 * the only two-value gap in the h run.
	 */
	public static int resIdOh = 2131821597;
	public static int resIdPh = 2131821598;
	public static int resIdQh = 2131821599;
	public static int resIdRh = 2131821600;
	public static int resIdSh = 2131821601;
	public static int resIdTh = 2131821602;
	public static int resIdUh = 2131821604;
	public static int resIdVh = 2131821605;
	public static int resIdWh = 2131821606;
	public static int resIdXh = 2131821608;
	public static int resIdYh = 2131821609;
	public static int resIdZh = 2131821610;
	/**
	 * The last run, ending in i, is shorter than the others. It covers a to z and then only A to
	 * H: 34 names over the 37 values from 2131821611 to 2131821647. The three unused values are
	 * 2131821637, 2131821638 and 2131821641.
	 */
	public static int resIdai = 2131821611;
	public static int resIdbi = 2131821612;
	public static int resIdci = 2131821613;
	public static int resIddi = 2131821614;
	public static int resIdei = 2131821615;
	public static int resIdfi = 2131821616;
	public static int resIdgi = 2131821617;
	public static int resIdhi = 2131821618;
	public static int resIdii = 2131821619;
	public static int resIdji = 2131821620;
	public static int resIdki = 2131821621;
	public static int resIdli = 2131821622;
	public static int resIdmi = 2131821623;
	public static int resIdni = 2131821624;
	public static int resIdoi = 2131821625;
	public static int resIdpi = 2131821626;
	public static int resIdqi = 2131821627;
	public static int resIdri = 2131821628;
	public static int resIdsi = 2131821629;
	public static int resIdti = 2131821630;
	public static int resIdui = R.string.resIdui;
	public static int resIdvi = 2131821632;
	public static int resIdwi = 2131821633;
	public static int resIdxi = R.string.resIdxi;
	public static int resIdyi = 2131821635;
	public static int resIdzi = 2131821636;
	/**
	 * resIdzi is 2131821636 and resIdAi is 2131821639, so 2131821637 and 2131821638 are skipped
	 * where the names change case. resIdCi = 2131821642 then skips 2131821641.
	 */
	public static int resIdAi = 2131821639;
	public static int resIdBi = 2131821640;
	public static int resIdCi = 2131821642;
	public static int resIdDi = 2131821643;
	public static int resIdEi = 2131821644;
	public static int resIdFi = 2131821645;
	public static int resIdGi = 2131821646;
	/**
	 * This is the last field to be initialized and holds the largest value in the class,
	 * 2131821647. Integer.MAX_VALUE is 2147483647, which is 15662000 higher. Any int arithmetic
	 * that adds more than 15662000 to this value wraps around to a negative number.
	 */
	public static int resIdHi = 2131821647;
	public static int exportFilePrefix = R.string.exportFilePrefix;
	public static int listTitle = R.string.listTitle;
	public static int actionGlyph = R.string.actionGlyph;
	public static int actionDescription = R.string.actionDescription;
	public static int closeGlyph = R.string.closeGlyph;
	public static int fullscreenGlyph = R.string.fullscreenGlyph;
	public static int fullscreenTitle = R.string.fullscreenTitle;
	public static int desktopModeGlyph = R.string.desktopModeGlyph;
	public static int desktopModeTitle = R.string.desktopModeTitle;
	public static int cookiesGlyph = R.string.cookiesGlyph;
	public static int cookiesTitle = R.string.cookiesTitle;
	public static int historyGlyph = R.string.historyGlyph;
	public static int historyTitle = R.string.historyTitle;
	public static int transparentModeGlyph = R.string.transparentModeGlyph;
	public static int transparentModeTitle = R.string.transparentModeTitle;
	public static int javascriptGlyph = R.string.javascriptGlyph;
	public static int javascriptTitle = R.string.javascriptTitle;
	public static int siteLayoutStretched = R.string.siteLayoutStretched;
	public static int siteLayoutDefault = R.string.siteLayoutDefault;
	public static int siteLayoutCentered = R.string.siteLayoutCentered;
	public static int customUserAgent = R.string.customUserAgent;
	public static int labelWithValue = R.string.labelWithValue;
	public static int labelCustomized = R.string.labelCustomized;
	public static int labelDefault = R.string.labelDefault;
	public static int popupsName = R.string.popupsName;
	public static int formDataName = R.string.formDataName;
	public static int securityGlyph = R.string.securityGlyph;
	public static int securityTitle = R.string.securityTitle;
	public static int privacyModeOn = R.string.privacyModeOn;
	public static int privacyModeOff = R.string.privacyModeOff;
	public static int headerTitle = R.string.headerTitle;
	public static int headerAction = R.string.headerAction;
	public static int removedMessage = R.string.removedMessage;
	public static int undoAction = R.string.undoAction;
	public static int delete = R.string.delete;
	public static int timeRangeFirst = R.string.timeRangeFirst;
	public static int timeRangeSecond = R.string.timeRangeSecond;
	public static int timeRangeThird = R.string.timeRangeThird;
	public static int timeRangeFourth = R.string.timeRangeFourth;
	public static int timeRangeFifth = R.string.timeRangeFifth;
	public static int timeRangeWithCount = R.string.timeRangeWithCount;
	public static int clear = R.string.clear;
	public static int deleteTimeRangeMessage = R.string.deleteTimeRangeMessage;
	public static int cancel = R.string.cancel;
	public static int select = R.string.select;
	public static int deselectAll = R.string.deselectAll;
	public static int selectAll = R.string.selectAll;
	public static int deleteCount = R.string.deleteCount;
	public static int faviconPlaceholder = R.string.faviconPlaceholder;
	public static int openInNewTab = R.string.openInNewTab;
	public static int openInBackground = R.string.openInBackground;
	public static int share = R.string.share;
	public static int openWith = R.string.openWith;
	public static int addItemTitle = R.string.addItemTitle;
	public static int addItemMessageEnabled = R.string.addItemMessageEnabled;
	public static int addItemMessageDisabled = R.string.addItemMessageDisabled;
	public static int optionEnable = R.string.optionEnable;
	public static int optionDisable = R.string.optionDisable;
	public static int itemNeutralAction = R.string.itemNeutralAction;
	public static int indexKeywordMain = R.string.indexKeywordMain;
	public static int indexKeywordExtra = R.string.indexKeywordExtra;
	public static int pageTitle = R.string.pageTitle;
	public static int addItemSummary = R.string.addItemSummary;
	public static int defaultLabel = R.string.defaultLabel;
	public static int secondaryHeaderActive = R.string.secondaryHeaderActive;
	public static int secondaryHeaderInactive = R.string.secondaryHeaderInactive;
	public static int stateStretched = R.string.stateStretched;
	public static int stateCentered = R.string.stateCentered;
	public static int choiceCentered = R.string.choiceCentered;
	public static int choiceNone = R.string.choiceNone;
	public static int choiceStretched = R.string.choiceStretched;
	public static int folderIconLabel = R.string.folderIconLabel;
	public static int rootFolderName = R.string.rootFolderName;
	public static int ua_preset_default = R.string.ua_preset_default;
	public static int ua_preset_android_phone = R.string.ua_preset_android_phone;
	public static int ua_preset_android_tablet = R.string.ua_preset_android_tablet;
	public static int ua_preset_windows_chrome = R.string.ua_preset_windows_chrome;
	public static int ua_preset_windows_ie = R.string.ua_preset_windows_ie;
	public static int ua_preset_osx_chrome = R.string.ua_preset_osx_chrome;
	public static int ua_preset_iphone = R.string.ua_preset_iphone;
	public static int ua_preset_ipad = R.string.ua_preset_ipad;
	public static int ua_preset_symbian = R.string.ua_preset_symbian;
	public static int defaultTitle = R.string.defaultTitle;
	public static int securityIconDescription = R.string.securityIconDescription;
	public static int insecureIconLabel = R.string.insecureIconLabel;
	public static int secondaryIconDescription = R.string.secondaryIconDescription;
	public static int secondaryIconLabel = R.string.secondaryIconLabel;
	public static int tertiaryIconDescription = R.string.tertiaryIconDescription;
	public static int tertiaryIconLabel = R.string.tertiaryIconLabel;
	public static int tertiaryPrimaryStateLabel = R.string.tertiaryPrimaryStateLabel;
	public static int tertiarySecondaryStateLabel = R.string.tertiarySecondaryStateLabel;
	public static int tertiarySecondaryStateDescription = R.string.tertiarySecondaryStateDescription;
	public static int secureIncognitoIconLabel = R.string.secureIncognitoIconLabel;
	public static int secureIconLabel = R.string.secureIconLabel;
	public static int pulsingIconDescription = R.string.pulsingIconDescription;
	public static int pulsingIconLabel = R.string.pulsingIconLabel;
	public static int errorAuth = R.string.errorAuth;
	public static int errorRateLimit = R.string.errorRateLimit;
	public static int errorQuota = R.string.errorQuota;
	public static int errorModelNotFound = R.string.errorModelNotFound;
	public static int errorHttpResponse = R.string.errorHttpResponse;
	public static int errorGeneric = R.string.errorGeneric;
	public static int remove = R.string.remove;
	public static int addRuleDescription = R.string.addRuleDescription;
	public static int aboutTitle = R.string.aboutTitle;
	public static int aboutAction = R.string.aboutAction;
	public static int telegramGroup = R.string.telegramGroup;
	public static int qqGroup = R.string.qqGroup;
	public static int feedbackEmail = R.string.feedbackEmail;
	public static int wechat = R.string.wechat;
	public static int sourceCode = R.string.sourceCode;
	public static int website = R.string.website;
	public static int manual = R.string.manual;
	public static int credits = R.string.credits;
	public static int aboutActionMessage = R.string.aboutActionMessage;
	public static int appName = R.string.appName;
	public static int appSummary = R.string.appSummary;
	public static int disclaimerTitle = R.string.disclaimerTitle;
	public static int disclaimerMessage = R.string.disclaimerMessage;
	public static int bar_title_hint = R.string.bar_title_hint;
	public static int bar_title_copied = R.string.bar_title_copied;
	public static int bar_icon_description = R.string.bar_icon_description;
	public static int bar_action_primary_label = R.string.bar_action_primary_label;
	public static int bar_action_secondary_label = R.string.bar_action_secondary_label;
	public static int bar_action_confirm_label = R.string.bar_action_confirm_label;
	public static int bar_action_extra_label = R.string.bar_action_extra_label;
	public static int siteListTitle = R.string.siteListTitle;
	public static int siteListSummaryOn = R.string.siteListSummaryOn;
	public static int siteListSummaryOff = R.string.siteListSummaryOff;
	public static int addSiteDescription = R.string.addSiteDescription;
	public static int addSiteTitle = R.string.addSiteTitle;
	public static int presetSitesHeader = R.string.presetSitesHeader;
	public static int disabledSitesHeader = R.string.disabledSitesHeader;
	public static int enabledSitesHeader = R.string.enabledSitesHeader;
	public static int siteOptionOn = R.string.siteOptionOn;
	public static int siteOptionOff = R.string.siteOptionOff;
	public static int addSiteMessageEnabled = R.string.addSiteMessageEnabled;
	public static int addSiteMessageDisabled = R.string.addSiteMessageDisabled;
	public static int settingsTitle = R.string.settingsTitle;
	public static int sectionTitle = R.string.sectionTitle;
	public static int pauseDescription = R.string.pauseDescription;
	public static int playDescription = R.string.playDescription;
	public static int copiedMessage = R.string.copiedMessage;
	public static int openError = R.string.openError;
	public static int authPromptTitle = R.string.authPromptTitle;
	public static int authPromptSubtitle = R.string.authPromptSubtitle;
	public static int group_label_minus_12 = R.string.group_label_minus_12;
	public static int group_label_minus_11 = R.string.group_label_minus_11;
	public static int group_label_minus_10 = R.string.group_label_minus_10;
	public static int group_label_minus_9 = R.string.group_label_minus_9;
	public static int group_label_minus_8 = R.string.group_label_minus_8;
	public static int group_label_minus_7 = R.string.group_label_minus_7;
	public static int group_label_minus_6 = R.string.group_label_minus_6;
	public static int group_label_minus_5 = R.string.group_label_minus_5;
	public static int group_label_minus_4 = R.string.group_label_minus_4;
	public static int group_label_minus_3 = R.string.group_label_minus_3;
	public static int group_label_minus_2 = R.string.group_label_minus_2;
	public static int group_label_minus_1 = R.string.group_label_minus_1;
	public static int defaultItemTitle = R.string.defaultItemTitle;
	public static int firstGroupHeader = R.string.firstGroupHeader;
	public static int secondGroupHeader = R.string.secondGroupHeader;
	public static int thirdGroupHeader = R.string.thirdGroupHeader;
	public static int fourthGroupHeader = R.string.fourthGroupHeader;
	public static int confirmAction = R.string.confirmAction;
	public static int pickerTitle = R.string.pickerTitle;
	public static int settings_category_title = R.string.settings_category_title;
	public static int search_settings_title = R.string.search_settings_title;
	public static int provider_title = R.string.provider_title;
	public static int options_title = R.string.options_title;
	public static int not_selected = R.string.not_selected;
	public static int customColor = R.string.customColor;
	public static int pageActionsTitle = R.string.pageActionsTitle;
	public static int downloadLabel = R.string.downloadLabel;
	public static int openExternalLabel = R.string.openExternalLabel;
	public static int reportAltLabel = R.string.reportAltLabel;
	public static int reportLabel = R.string.reportLabel;
	public static int bookmarkLabel = R.string.bookmarkLabel;
	public static int disableSettingLabel = R.string.disableSettingLabel;
	public static int enableSettingLabel = R.string.enableSettingLabel;
	public static int closeSettingsLabel = R.string.closeSettingsLabel;
	public static int addSiteMessage = R.string.addSiteMessage;
	public static int searchPathRoot = R.string.searchPathRoot;
	public static int searchPathParent = R.string.searchPathParent;
	public static int fontSize = R.string.fontSize;
	public static int addSiteSummary = R.string.addSiteSummary;
	public static int siteListHeader = R.string.siteListHeader;
	public static int removeLabel = R.string.removeLabel;
	public static int DEFAULT_TITLE = R.string.DEFAULT_TITLE;
	public static int copyAction = R.string.copyAction;
	public static int selectAllAction = R.string.selectAllAction;
	public static int shareAction = R.string.shareAction;
	public static int defaultOption = R.string.defaultOption;
	public static int edit = R.string.edit;
	public static int screenTitle = R.string.screenTitle;
	public static int addIconLabel = R.string.addIconLabel;
	public static int add = R.string.add;
	public static int fallbackName = R.string.fallbackName;
	public static int eyeExposedAlt = R.string.eyeExposedAlt;
	public static int eyeHiddenAlt = R.string.eyeHiddenAlt;
	public static int closeLabel = R.string.closeLabel;
	public static int threadsTitle = R.string.threadsTitle;
	public static int moreOptions = R.string.moreOptions;
	public static int moreLabel = R.string.moreLabel;
	public static int addLabel = R.string.addLabel;
	public static int deleteLabel = R.string.deleteLabel;
	public static int newThread = R.string.newThread;
	public static int deleteThreadPrompt = R.string.deleteThreadPrompt;
	public static int untitled = R.string.untitled;
	public static int locationRootTitle = R.string.locationRootTitle;
	public static int locationSectionTitle = R.string.locationSectionTitle;
	public static int toggleTitle = R.string.toggleTitle;
	public static int allowedLabel = R.string.allowedLabel;
	public static int notAllowedLabel = R.string.notAllowedLabel;
	public static int overlayContentDescription = R.string.overlayContentDescription;
	public static int logoContentDescription = R.string.logoContentDescription;
	public static int themeTitle = R.string.themeTitle;
	public static int highlightTitle = R.string.highlightTitle;
	public static int autoDarkTitle = R.string.autoDarkTitle;
	public static int fontSizeTitle = R.string.fontSizeTitle;
	public static int colorizeTitle = R.string.colorizeTitle;
	public static int colorizeSummary = R.string.colorizeSummary;
	public static int appearanceTitle = R.string.appearanceTitle;
	public static int autoDarkMessage = R.string.autoDarkMessage;
	public static int themeModeOptionOne = R.string.themeModeOptionOne;
	public static int themeModeOptionTwo = R.string.themeModeOptionTwo;
	public static int privacyTitle = R.string.privacyTitle;
	public static int dntTitle = R.string.dntTitle;
	public static int hideNavigationTitle = R.string.hideNavigationTitle;
	public static int gpcTitle = R.string.gpcTitle;
	public static int gpcSummary = R.string.gpcSummary;
	public static int archivesTitle = R.string.archivesTitle;
	public static int gridActionDescription = R.string.gridActionDescription;
	public static int gridActionLabel = R.string.gridActionLabel;
	public static int importActionDescription = R.string.importActionDescription;
	public static int importActionLabel = R.string.importActionLabel;
	public static int importFailedMessage = R.string.importFailedMessage;
	public static int defaultArchiveTitle = R.string.defaultArchiveTitle;
	public static int archiveChangedTitle = R.string.archiveChangedTitle;
	public static int archiveChangedMessage = R.string.archiveChangedMessage;
	public static int applyButton = R.string.applyButton;
	public static int searchHint = R.string.searchHint;
	public static int backupTitle = R.string.backupTitle;
	public static int homepageTitle = R.string.homepageTitle;
	public static int toggleListTitle = R.string.toggleListTitle;
	public static int scriptsTitle = R.string.scriptsTitle;
	public static int accessibilityTitle = R.string.accessibilityTitle;
	public static int tabsColor = R.drawable.tabsColor;
	public static int firstActionTitle = R.string.firstActionTitle;
	public static int firstActionColor = R.string.firstActionColor;
	public static int secondActionTitle = R.string.secondActionTitle;
	public static int secondActionColor = R.string.secondActionColor;
	public static int thirdActionTitle = R.string.thirdActionTitle;
	public static int thirdActionColor = R.string.thirdActionColor;
	public static int fifthActionTitle = R.string.fifthActionTitle;
	public static int fifthActionColor = R.string.fifthActionColor;
	public static int defaultIconLabel = R.string.defaultIconLabel;
	public static int logoTypeTitle = R.string.logoTypeTitle;
	public static int fontSizeLabel = R.string.fontSizeLabel;
	public static int styleLabel = R.string.styleLabel;
	public static int widthLabel = R.string.widthLabel;
	public static int heightLabel = R.string.heightLabel;
	public static int radiusLabel = R.string.radiusLabel;
	public static int autoLabel = R.string.autoLabel;
	public static int boldLabel = R.string.boldLabel;
	public static int italicLabel = R.string.italicLabel;
	public static int htmlEditTitle = R.string.htmlEditTitle;
	public static int textEditTitle = R.string.textEditTitle;
	public static int settingsRootTitle = R.string.settingsRootTitle;
	public static int videoGestureParentTitle = R.string.videoGestureParentTitle;
	public static int videoGestureTitle = R.string.videoGestureTitle;
	public static int videoGestureEnableTitle = R.string.videoGestureEnableTitle;
	public static int videoGestureEnableSummary = R.string.videoGestureEnableSummary;
	public static int videoGestureHeader = R.string.videoGestureHeader;
	public static int PARENT_FALLBACK_TITLE = R.string.PARENT_FALLBACK_TITLE;
	public static int NEW_FOLDER = R.string.NEW_FOLDER;
	public static int NEW_FOLDER_FALLBACK = R.string.NEW_FOLDER_FALLBACK;
	public static int NAME_HINT = R.string.NAME_HINT;
	public static int TITLE_HINT = R.string.TITLE_HINT;
	public static int FALLBACK_ICON = R.string.FALLBACK_ICON;
	public static int FOLDER_TITLE = R.string.FOLDER_TITLE;
	public static int CREATE_LABEL = R.string.CREATE_LABEL;
	public static int messageText = R.string.messageText;
	public static int bookmarksTab = R.string.bookmarksTab;
	public static int historyTab = R.string.historyTab;
	public static int offlineTab = R.string.offlineTab;
	public static int backLabel = R.string.backLabel;
	public static int editTitle = R.string.editTitle;
	public static int unsavedTitle = R.string.unsavedTitle;
	public static int unsavedMessage = R.string.unsavedMessage;
	public static int saveButton = R.string.saveButton;
	public static int discardButton = R.string.discardButton;
	public static int duplicateTitle = R.string.duplicateTitle;
	public static int duplicateMessage = R.string.duplicateMessage;
	public static int authTitle = R.string.authTitle;
	public static int authMessage = R.string.authMessage;
	public static int siteHint = R.string.siteHint;
	public static int usernameHint = R.string.usernameHint;
	public static int passwordHint = R.string.passwordHint;
	public static int noteHint = R.string.noteHint;
	public static int addTitle = R.string.addTitle;
	public static int saveMenuItem = R.string.saveMenuItem;
	public static int scripts = R.string.scripts;
	public static int disableScripts = R.string.disableScripts;
	public static int updateInterval = R.string.updateInterval;
	public static int updateScriptMessage = R.string.updateScriptMessage;
	public static int update = R.string.update;
	public static int homepage = R.string.homepage;
	public static int copyLink = R.string.copyLink;
	public static int newScript = R.string.newScript;
	public static int importFromUrl = R.string.importFromUrl;
	public static int importFromFile = R.string.importFromFile;
	public static int dependencyFailed = R.string.dependencyFailed;
	public static int details = R.string.details;
	public static int urlHint = R.string.urlHint;
	public static int invalidUrl = R.string.invalidUrl;
	public static int loading = R.string.loading;
	public static int updateConfirm = R.string.updateConfirm;
	public static int parseFailed = R.string.parseFailed;
	public static int scriptSaved = R.string.scriptSaved;
	public static int scriptSaveFailed = R.string.scriptSaveFailed;
	public static int updatingScripts = R.string.updatingScripts;
	public static int updateFinished = R.string.updateFinished;
	public static int subscriptions = R.string.subscriptions;
	public static int settings = R.string.settings;
	public static int adBlock = R.string.adBlock;
	public static int autoUpdate = R.string.autoUpdate;
	public static int addDescription = R.string.addDescription;
	public static int customUrl = R.string.customUrl;
	public static int addSubscription = R.string.addSubscription;
	public static int editSubscription = R.string.editSubscription;
	public static int subscriptionExists = R.string.subscriptionExists;
	public static int viewRules = R.string.viewRules;
	public static int updating = R.string.updating;
	public static int updatingAll = R.string.updatingAll;
	public static int updateSuccess = R.string.updateSuccess;
	public static int country = R.string.country;
	public static int featureBit0 = R.string.featureBit0;
	public static int featureBit1 = R.string.featureBit1;
	public static int featureBit2 = R.string.featureBit2;
	public static int featureBit3 = R.string.featureBit3;
	public static int featureBit5 = R.string.featureBit5;
	public static int enabledFeatures = R.string.enabledFeatures;
	public static int orderSettings = R.string.orderSettings;
	public static int stateEnabled = R.string.stateEnabled;
	public static int stateDisabled = R.string.stateDisabled;
	public static int settingsParentTitle = R.string.settingsParentTitle;
	public static int countrySettingsTitle = R.string.countrySettingsTitle;
	public static int enabledFeaturesHint = R.string.enabledFeaturesHint;
	public static int errorHeader = R.string.errorHeader;
	public static int exitApp = R.string.exitApp;
	public static int webviewMissingTitle = R.string.webviewMissingTitle;
	public static int webviewUpdate = R.string.webviewUpdate;
	public static int loadErrorTitle = R.string.loadErrorTitle;
	public static int loadErrorAction = R.string.loadErrorAction;
	public static int addSite = R.string.addSite;
	public static int summaryEnabled = R.string.summaryEnabled;
	public static int allowedListTitle = R.string.allowedListTitle;
	public static int blockedListTitleEnabled = R.string.blockedListTitleEnabled;
	public static int blockedListTitleDisabled = R.string.blockedListTitleDisabled;
	public static int optionEnabled = R.string.optionEnabled;
	public static int optionDisabled = R.string.optionDisabled;
	public static int breadcrumbRoot = R.string.breadcrumbRoot;
	public static int breadcrumbParent = R.string.breadcrumbParent;
	public static int emptyDescription = R.string.emptyDescription;
	public static int addEntryTitle = R.string.addEntryTitle;
	public static int addMessageOn = R.string.addMessageOn;
	public static int addMessageOff = R.string.addMessageOff;
	public static int optionThird = R.string.optionThird;
	public static int optionFirst = R.string.optionFirst;
	public static int optionSecond = R.string.optionSecond;
	public static int searchPathFirst = R.string.searchPathFirst;
	public static int searchPathSecond = R.string.searchPathSecond;
	public static int summaryOn = R.string.summaryOn;
	public static int summaryOff = R.string.summaryOff;
	public static int addEntryLabel = R.string.addEntryLabel;
	public static int optionSecondHeader = R.string.optionSecondHeader;
	public static int listHeaderOn = R.string.listHeaderOn;
	public static int listHeaderOff = R.string.listHeaderOff;
	public static int bottomIconText = R.string.bottomIconText;
	public static int topIconText = R.string.topIconText;
	public static int topIconDescription = R.string.topIconDescription;
	public static int bottomIconDescription = R.string.bottomIconDescription;
	public static int copied = R.string.copied;
	public static int storagePermissionRationale = R.string.storagePermissionRationale;
	public static int deleteFailed = R.string.deleteFailed;
	public static int renameFailed = R.string.renameFailed;
	public static int toggleSettingsTitle = R.string.toggleSettingsTitle;
	public static int elevationOptionTitle = R.string.elevationOptionTitle;
	public static int storeToggleTitle = R.string.storeToggleTitle;
	public static int scrollOptionTitle = R.string.scrollOptionTitle;
	public static int privacyToggleTitle = R.string.privacyToggleTitle;
	public static int hideConfigTitle = R.string.hideConfigTitle;
	public static int confirmActionTitle = R.string.confirmActionTitle;
	public static int hideConfigSummary = R.string.hideConfigSummary;
	public static int confirmActionSummary = R.string.confirmActionSummary;
	public static int scrollOptionMessage = R.string.scrollOptionMessage;
	public static int confirmActionMessage = R.string.confirmActionMessage;
	public static int confirmActionCheckbox = R.string.confirmActionCheckbox;
	public static int mediaRewind = R.string.mediaRewind;
	public static int mediaPlay = R.string.mediaPlay;
	public static int mediaPause = R.string.mediaPause;
	public static int mediaFastForward = R.string.mediaFastForward;
	public static int runAtUnset = R.string.runAtUnset;
	public static int runAtFormat = R.string.runAtFormat;
	public static int runAtLabel = R.string.runAtLabel;
	public static int sectionInclude = R.string.sectionInclude;
	public static int settingSubtitle = R.string.settingSubtitle;
	public static int enableTitle = R.string.enableTitle;
	public static int sectionExclude = R.string.sectionExclude;
	public static int disableTitle = R.string.disableTitle;
	public static int sectionRequire = R.string.sectionRequire;
	public static int sectionResources = R.string.sectionResources;
	public static int sectionInfo = R.string.sectionInfo;
	public static int editCode = R.string.editCode;
	public static int labelName = R.string.labelName;
	public static int labelVersion = R.string.labelVersion;
	public static int labelHomepage = R.string.labelHomepage;
	public static int labelUpdated = R.string.labelUpdated;
	public static int labelDownload = R.string.labelDownload;
	public static int labelDate = R.string.labelDate;
	public static int labelCreated = R.string.labelCreated;
	public static int labelSize = R.string.labelSize;
	public static int infoTitle = R.string.infoTitle;
	public static int deleteMessage = R.string.deleteMessage;
	public static int scriptTitle = R.string.scriptTitle;
	public static int confirmButton = R.string.confirmButton;
	public static int labelFileName = R.string.labelFileName;
	public static int fileTitle = R.string.fileTitle;
	public static int fileMissing = R.string.fileMissing;
	public static int removeButton = R.string.removeButton;
	public static int showLocationButton = R.string.showLocationButton;
	public static int labelPath = R.string.labelPath;
	public static int viewFileButton = R.string.viewFileButton;
	public static int loadingMessage = R.string.loadingMessage;
	public static int backgroundTitle = R.string.backgroundTitle;
	public static int overlayModeTitle = R.string.overlayModeTitle;
	public static int overlayAlphaTitle = R.string.overlayAlphaTitle;
	public static int defaultColorName = R.string.defaultColorName;
	public static int customImageSummary = R.string.customImageSummary;
	public static int colorSummary = R.string.colorSummary;
	public static int overlayModeDescription = R.string.overlayModeDescription;
	public static int overlayModeSubtitle = R.string.overlayModeSubtitle;
	public static int actionIconDescription = R.string.actionIconDescription;
	public static int faviconDescription = R.string.faviconDescription;
	public static int fieldRequired = R.string.fieldRequired;
	public static int saveFailed = R.string.saveFailed;
	public static int menuEditorTitle = R.string.menuEditorTitle;
	public static int menuLabel1 = R.string.menuLabel1;
	public static int menuLabel2 = R.string.menuLabel2;
	public static int menuLabel3 = R.string.menuLabel3;
	public static int menuLabel4 = R.string.menuLabel4;
	public static int menuLabel5 = R.string.menuLabel5;
	public static int menuLabel6 = R.string.menuLabel6;
	public static int menuLabel7 = R.string.menuLabel7;
	public static int menuLabel8 = R.string.menuLabel8;
	public static int menuLabel9 = R.string.menuLabel9;
	public static int menuLabel10 = R.string.menuLabel10;
	public static int menuLabel11 = R.string.menuLabel11;
	public static int menuLabel12 = R.string.menuLabel12;
	public static int menuLabel13 = R.string.menuLabel13;
	public static int menuLabel14 = R.string.menuLabel14;
	public static int menuLabel15 = R.string.menuLabel15;
	public static int menuLabel16 = R.string.menuLabel16;
	public static int menuLabel17 = R.string.menuLabel17;
	public static int menuLabel18 = R.string.menuLabel18;
	public static int menuLabel19 = R.string.menuLabel19;
	public static int menuLabel20 = R.string.menuLabel20;
	public static int menuLabel23 = R.string.menuLabel23;
	public static int menuLabel24 = R.string.menuLabel24;
	public static int menuLabel25 = R.string.menuLabel25;
	public static int menuLabel26 = R.string.menuLabel26;
	public static int menuLabel27 = R.string.menuLabel27;
	public static int menuLabel28 = R.string.menuLabel28;
	public static int menuLabel31 = R.string.menuLabel31;
	public static int menuLabel29 = R.string.menuLabel29;
	public static int menuLabel30 = R.string.menuLabel30;
	public static int menuLabel32 = R.string.menuLabel32;
	public static int menuLabel33 = R.string.menuLabel33;
	public static int menuLabel34 = R.string.menuLabel34;
	public static int menuLabel36 = R.string.menuLabel36;
	public static int menuLabel37 = R.string.menuLabel37;
	public static int menuLabel38 = R.string.menuLabel38;
	public static int menuLabel39 = R.string.menuLabel39;
	public static int menuLabel40 = R.string.menuLabel40;
	public static int menuLabel41 = R.string.menuLabel41;
	public static int activeMenusHeader = R.string.activeMenusHeader;
	public static int inactiveMenusHeader = R.string.inactiveMenusHeader;
	public static int resetLabel = R.string.resetLabel;
	public static int resetMenusMessage = R.string.resetMenusMessage;
	public static int preferenceTitle = R.string.preferenceTitle;
	public static int toolbarTitle = R.string.toolbarTitle;
	public static int actionTitle = R.string.actionTitle;
	public static int confirmMessage = R.string.confirmMessage;
	public static int toggleSummary = R.string.toggleSummary;
	public static int addItemText = R.string.addItemText;
	public static int newFolderLabel = R.string.newFolderLabel;
	public static int chooseFolderTitle = R.string.chooseFolderTitle;
	public static int doneLabel = R.string.doneLabel;
	public static int helpTitle = R.string.helpTitle;
	public static int importTitle = R.string.importTitle;
	public static int importSummary = R.string.importSummary;
	public static int exportTitle = R.string.exportTitle;
	public static int exportSummary = R.string.exportSummary;
	public static int parentSectionTitle = R.string.parentSectionTitle;
	public static int nothingToExport = R.string.nothingToExport;
	public static int exportConfirmMessage = R.string.exportConfirmMessage;
	public static int exportDoneTitle = R.string.exportDoneTitle;
	public static int exportedToFormat = R.string.exportedToFormat;
	public static int exportDoneMessage = R.string.exportDoneMessage;
	public static int importedCountFormat = R.string.importedCountFormat;
	public static int importFailed = R.string.importFailed;
	public static int titleRes = R.string.titleRes;
	public static int contentDescriptionAdd = R.string.contentDescriptionAdd;
	public static int addIconAttr = R.string.addIconAttr;
	public static int labelMoveToTop = R.string.labelMoveToTop;
	public static int labelMoveToBottom = R.string.labelMoveToBottom;
	public static int labelMoveUp = R.string.labelMoveUp;
	public static int labelMoveDown = R.string.labelMoveDown;
	public static int labelDelete = R.string.labelDelete;
	public static int labelOpenExternal = R.string.labelOpenExternal;
	public static int addHint = R.string.addHint;
	public static int done = R.string.done;
}
