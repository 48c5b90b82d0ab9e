/*
 * Holds a flat table of public static int values on an abstract class that is never instantiated
 * here, so every use reads them through the class name. Each value is the decimal form of the hex
 * digits in its field's name, and the fields run in ascending order, with gaps where a number has
 * no field. The fields are not final, so they are not compile-time constants: a reader gets the
 * value at run time, and any code may reassign one for every later reader.
 */
package unnamed;

import app.resources.ids.R;

/**
 * Abstract and with no members other than static fields, so it serves only as a namespace for
 * them.
 */
public abstract class ResourceIds4 {
    /**
     * Worked check of the naming rule: hex 7F0A0000 is 2131361792, and adding 0x24 (36) gives
     * 2131361828, which is this field's value.
     */
    public static int ID_7F0A0024 = 2131361828;
    public static int ID_7F0A0025 = 2131361829;
    public static int ID_7F0A0026 = 2131361830;
    /**
     * The sequence skips from 0026 to 002A, so values 2131361831 to 2131361833 have no field; code
     * that looks up by value cannot assume the range is contiguous.
     */
    public static int ID_7F0A002A = 2131361834;
    public static int ID_7F0A0032 = 2131361842;
    public static int ID_7F0A0033 = 2131361843;
    public static int ID_7F0A0034 = 2131361844;
    public static int ID_7F0A0035 = 2131361845;
    public static int ID_7F0A0036 = 2131361846;
    public static int ID_7F0A0037 = 2131361847;
    /**
     * 0038 to 003A are absent, which is why the value jumps from 2131361847 to 2131361851.
     */
    public static int ID_7F0A003B = 2131361851;
    public static int ID_7F0A003C = 2131361852;
    public static int ID_7F0A003D = 2131361853;
    public static int ID_7F0A003E = 2131361854;
    public static int ID_7F0A003F = 2131361855;
    public static int ID_7F0A0041 = 2131361857;
    public static int ID_7F0A0042 = 2131361858;
    public static int ID_7F0A0043 = 2131361859;
    public static int ID_7F0A0044 = 2131361860;
    public static int ID_7F0A0045 = 2131361861;
    public static int ID_7F0A0046 = 2131361862;
    public static int ID_7F0A0047 = 2131361863;
    public static int ID_7F0A0048 = 2131361864;
    public static int ID_7F0A0049 = 2131361865;
    public static int ID_7F0A004A = 2131361866;
    public static int ID_7F0A004B = 2131361867;
    public static int ID_7F0A004C = 2131361868;
    public static int ID_7F0A004D = 2131361869;
    public static int ID_7F0A0050 = 2131361872;
    public static int ID_7F0A0051 = 2131361873;
    public static int ID_7F0A0052 = 2131361874;
    public static int ID_7F0A0053 = 2131361875;
    public static int ID_7F0A0054 = 2131361876;
    public static int ID_7F0A0055 = 2131361877;
    /**
     * Between 0058 and 0061 eight values are absent, so the decimal step here is from 2131361880
     * to 2131361889.
     */
    public static int ID_7F0A0058 = 2131361880;
    public static int ID_7F0A0061 = 2131361889;
    public static int ID_7F0A0062 = 2131361890;
    public static int ID_7F0A0064 = 2131361892;
    public static int ID_7F0A0065 = 2131361893;
    public static int ID_7F0A0066 = 2131361894;
    public static int ID_7F0A0067 = 2131361895;
    public static int ID_7F0A0068 = 2131361896;
    public static int ID_7F0A0069 = 2131361897;
    public static int ID_7F0A006A = 2131361898;
    public static int ID_7F0A006B = 2131361899;
    public static int ID_7F0A006C = 2131361900;
    public static int ID_7F0A006D = 2131361901;
    public static int ID_7F0A006E = 2131361902;
    public static int ID_7F0A006F = 2131361903;
    public static int ID_7F0A0070 = 2131361904;
    public static int ID_7F0A0071 = 2131361905;
    public static int ID_7F0A0072 = 2131361906;
    public static int ID_7F0A0073 = 2131361907;
    public static int ID_7F0A0074 = 2131361908;
    public static int ID_7F0A0075 = 2131361909;
    public static int ID_7F0A0076 = 2131361910;
    public static int ID_7F0A0077 = 2131361911;
    public static int ID_7F0A0079 = 2131361913;
    public static int ID_7F0A007A = 2131361914;
    public static int ID_7F0A007B = 2131361915;
    public static int ID_7F0A007C = 2131361916;
    public static int ID_7F0A007D = 2131361917;
    public static int ID_7F0A0080 = 2131361920;
    public static int ID_7F0A0081 = 2131361921;
    public static int ID_7F0A0082 = 2131361922;
    public static int ID_7F0A0083 = 2131361923;
    /**
     * 0084 to 008A are absent, a gap of seven values before 2131361931.
     */
    public static int ID_7F0A008B = 2131361931;
    public static int ID_7F0A008C = 2131361932;
    public static int ID_7F0A008D = 2131361933;
    public static int ID_7F0A008E = 2131361934;
    public static int ID_7F0A008F = 2131361935;
    public static int ID_7F0A0090 = 2131361936;
    public static int ID_7F0A0091 = 2131361937;
    public static int ID_7F0A0092 = 2131361938;
    public static int ID_7F0A0094 = 2131361940;
    public static int ID_7F0A0097 = 2131361943;
    public static int ID_7F0A0098 = 2131361944;
    public static int ID_7F0A0099 = 2131361945;
    public static int ID_7F0A009A = 2131361946;
    public static int ID_7F0A009B = 2131361947;
    public static int ID_7F0A009C = 2131361948;
    public static int ID_7F0A009D = 2131361949;
    public static int ID_7F0A009F = 2131361951;
    public static int ID_7F0A00A0 = 2131361952;
    /**
     * 00A1 to 00A4 are skipped, so 2131361952 is followed directly by 2131361957.
     */
    public static int ID_7F0A00A5 = 2131361957;
    public static int ID_7F0A00A6 = 2131361958;
    public static int ID_7F0A00A7 = 2131361959;
    public static int ID_7F0A00A8 = 2131361960;
    public static int ID_7F0A00AC = 2131361964;
    public static int ID_7F0A00AE = 2131361966;
    public static int ID_7F0A00B3 = 2131361971;
    public static int ID_7F0A00B5 = 2131361973;
    public static int ID_7F0A00B6 = 2131361974;
    public static int ID_7F0A00B7 = 2131361975;
    public static int ID_7F0A00B8 = 2131361976;
    public static int ID_7F0A00B9 = 2131361977;
    public static int ID_7F0A00BB = 2131361979;
    public static int ID_7F0A00BC = 2131361980;
    public static int ID_7F0A00BD = 2131361981;
    public static int ID_7F0A00BE = 2131361982;
    /**
     * 00BF through 00C2 are absent, so this jump is from 2131361982 to 2131361987.
     */
    public static int ID_7F0A00C3 = 2131361987;
    public static int ID_7F0A00C4 = 2131361988;
    public static int ID_7F0A00C5 = 2131361989;
    public static int ID_7F0A00C6 = 2131361990;
    public static int ID_7F0A00C7 = 2131361991;
    public static int ID_7F0A00C8 = 2131361992;
    public static int ID_7F0A00C9 = 2131361993;
    public static int ID_7F0A00CA = 2131361994;
    public static int ID_7F0A00CB = 2131361995;
    public static int ID_7F0A00CC = 2131361996;
    public static int ID_7F0A00CD = 2131361997;
    public static int ID_7F0A00CE = 2131361998;
    public static int ID_7F0A00CF = 2131361999;
    /**
     * Only 00D0 is missing here; 00D1 through 00EE form an unbroken run of thirty consecutive
     * values.
     */
    public static int ID_7F0A00D1 = 2131362001;
    public static int ID_7F0A00D2 = 2131362002;
    public static int ID_7F0A00D3 = 2131362003;
    public static int ID_7F0A00D4 = 2131362004;
    public static int ID_7F0A00D5 = 2131362005;
    public static int ID_7F0A00D6 = 2131362006;
    public static int ID_7F0A00D7 = 2131362007;
    public static int ID_7F0A00D8 = 2131362008;
    public static int ID_7F0A00D9 = 2131362009;
    public static int ID_7F0A00DA = 2131362010;
    public static int ID_7F0A00DB = 2131362011;
    public static int ID_7F0A00DC = 2131362012;
    public static int ID_7F0A00DD = 2131362013;
    public static int ID_7F0A00DE = 2131362014;
    public static int ID_7F0A00DF = 2131362015;
    public static int ID_7F0A00E0 = 2131362016;
    public static int ID_7F0A00E1 = 2131362017;
    public static int ID_7F0A00E2 = 2131362018;
    public static int ID_7F0A00E3 = 2131362019;
    public static int ID_7F0A00E4 = 2131362020;
    public static int ID_7F0A00E5 = 2131362021;
    public static int ID_7F0A00E6 = 2131362022;
    public static int ID_7F0A00E7 = 2131362023;
    public static int ID_7F0A00E8 = 2131362024;
    public static int ID_7F0A00E9 = 2131362025;
    public static int ID_7F0A00EA = 2131362026;
    public static int ID_7F0A00EB = 2131362027;
    public static int ID_7F0A00EC = 2131362028;
    public static int ID_7F0A00ED = 2131362029;
    /**
     * Last and largest value in the table, 2131362030, which is 0x7F0A00EE; a new field keeps the
     * naming rule only if its suffix is the hex of its value.
     */
    public static int ID_7F0A00EE = 2131362030;

    public static int tag_frame_script_manager = R.id.tag_frame_script_manager;
    public static int text = R.id.text;
    public static int actionClear = R.id.actionClear;
    public static int actionSelectAll = R.id.actionSelectAll;
    public static int actionDelete = R.id.actionDelete;
    public static int actionSelectMode = R.id.actionSelectMode;
    public static int bar_title = R.id.bar_title;
    public static int bar_icon = R.id.bar_icon;
    public static int bar_action_primary = R.id.bar_action_primary;
    public static int bar_action_secondary = R.id.bar_action_secondary;
    public static int bar_action_confirm = R.id.bar_action_confirm;
    public static int bar_action_extra = R.id.bar_action_extra;
    public static int bar_action_cancel = R.id.bar_action_cancel;
    public static int emptyView = R.id.emptyView;
    public static int contentLayout = R.id.contentLayout;
    public static int recyclerView = R.id.recyclerView;
    public static int playButton = R.id.playButton;
    public static int previousButton = R.id.previousButton;
    public static int nextButton = R.id.nextButton;
    public static int openButton = R.id.openButton;
    public static int speedLabel = R.id.speedLabel;
    public static int speedSeekBar = R.id.speedSeekBar;
    public static int usernameInput = R.id.usernameInput;
    public static int passwordInput = R.id.passwordInput;
    public static int accountPickerButton = R.id.accountPickerButton;
    public static int suggestionList = R.id.suggestionList;
    public static int cancelButton = R.id.cancelButton;
    public static int saveButton = R.id.saveButton;
    public static int V0 = R.id.V0;
    public static int P0 = R.id.P0;
    public static int Q0 = R.id.Q0;
    public static int tag_frame_script = R.id.tag_frame_script;
    public static int header = R.id.header;
    public static int footer = R.id.footer;
    public static int content = R.id.content;
    public static int container = R.id.container;
    public static int overlay = R.id.overlay;
    public static int searchSection = R.id.searchSection;
    public static int iconView = R.id.iconView;
    public static int labelView = R.id.labelView;
    public static int backgroundSection = R.id.backgroundSection;
    public static int clearIconButton = R.id.clearIconButton;
    public static int titleInput = R.id.titleInput;
    public static int urlInput = R.id.urlInput;
    public static int actionEdit = R.id.actionEdit;
}
