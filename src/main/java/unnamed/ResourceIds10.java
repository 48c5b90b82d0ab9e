/*
 * Holds int values in two families, upper-case names A to Z and lower-case names a to z, each
 * letter with numbered variants. The fields are public, static and not final, so they are not
 * compile-time constants. Callers read the current value at run time, and any code may reassign a
 * field, which changes what every later reader sees. The class is abstract and declares no
 * methods, so it serves only as a namespace for these fields.
 */
package unnamed;

public abstract class ResourceIds10 {

    /**
     * Each upper-case letter has three entries: the bare name and the suffixes 0 and 1. Within
     * each suffix group the values rise with the letter but are not always consecutive, as between
     * resUpperO and resUpperP, so no entry can be computed from another by adding a letter offset.
     */
    public static int resUpperA=2131230764, resUpperA0=2131230817, resUpperA1=2131230875, resUpperB=2131230765, resUpperB0=2131230818, resUpperB1=2131230876,
            resUpperC=2131230766, resUpperC0=2131230819, resUpperC1=2131230878, resUpperD=2131230767, resUpperD0=2131230822, resUpperD1=2131230881, resUpperE=2131230768, resUpperE0=2131230823, resUpperE1=2131230882, resUpperF=2131230769, resUpperF0=2131230824, resUpperF1=2131230883,
            resUpperG=2131230770, resUpperG0=2131230825, resUpperG1=2131230884, resUpperH=2131230771, resUpperH0=2131230826, resUpperH1=2131230885, resUpperI=2131230772, resUpperI0=2131230827, resUpperI1=2131230886, resUpperJ=2131230773, resUpperJ0=2131230828, resUpperJ1=2131230887,
            resUpperK=2131230774, resUpperK0=2131230829, resUpperK1=2131230888, resUpperL=2131230775, resUpperL0=2131230830, resUpperL1=2131230889, resUpperM=2131230776, resUpperM0=2131230831, resUpperM1=2131230890, resUpperN=2131230777, resUpperN0=2131230832, resUpperN1=2131230891,
            resUpperO=2131230778, resUpperO0=2131230833, resUpperO1=2131230892, resUpperP=2131230780, resUpperP0=2131230834, resUpperP1=2131230893, resUpperQ=2131230781, resUpperQ0=2131230835, resUpperQ1=2131230894,
            resUpperR=2131230782, resUpperR0=2131230836, resUpperR1=2131230895, resUpperS=2131230783, resUpperS0=2131230837, resUpperS1=2131230896, resUpperT=2131230784, resUpperT0=2131230838, resUpperT1=2131230897,
            resUpperU=2131230785, resUpperU0=2131230839, resUpperU1=2131230898, resUpperV=2131230786, resUpperV0=2131230840, resUpperV1=2131230899, resUpperW=2131230787, resUpperW0=2131230841, resUpperW1=2131230900, resUpperX=2131230788, resUpperX0=2131230842, resUpperX1=2131230901, resUpperY=2131230789, resUpperY0=2131230843, resUpperY1=2131230902, resUpperZ=2131230790, resUpperZ0=2131230844, resUpperZ1=2131230903;

    /**
     * Lower-case letters a to i have four entries, including a suffix 2, while j to z stop at
     * suffix 1, so code that picks a field by letter cannot assume the 2 variant exists after i.
     * The bare lower-case values are spaced irregularly; a, b and c are not adjacent.
     */
    public static int resLowerA=2131230722, resLowerA0=2131230791, resLowerA1=2131230845, resLowerA2=2131230904,
            resLowerB=2131230725, resLowerB0=2131230792, resLowerB1=2131230846, resLowerB2=2131230905,
            resLowerC=2131230734, resLowerC0=2131230793, resLowerC1=2131230847, resLowerC2=2131230906,
            resLowerD=2131230735, resLowerD0=2131230794, resLowerD1=2131230848, resLowerD2=2131230907,
            resLowerE=2131230736, resLowerE0=2131230795, resLowerE1=2131230849, resLowerE2=2131230908,
            resLowerF=2131230737, resLowerF0=2131230796, resLowerF1=2131230850, resLowerF2=2131230909,
            resLowerG=2131230742, resLowerG0=2131230797, resLowerG1=2131230851, resLowerG2=2131230910,
            resLowerH=2131230744, resLowerH0=2131230798, resLowerH1=2131230852, resLowerH2=2131230911,
            resLowerI=2131230745, resLowerI0=2131230799, resLowerI1=2131230853, resLowerI2=2131230912,
            resLowerJ=2131230746, resLowerJ0=2131230800, resLowerJ1=2131230854,
            resLowerK=2131230748, resLowerK0=2131230801, resLowerK1=2131230855,
            resLowerL=2131230749, resLowerL0=2131230802, resLowerL1=2131230856,
            resLowerM=2131230750, resLowerM0=2131230803, resLowerM1=2131230857,
            resLowerN=2131230751, resLowerN0=2131230804, resLowerN1=2131230858,
            resLowerO=2131230752, resLowerO0=2131230805, resLowerO1=2131230859,
            resLowerP=2131230753, resLowerP0=2131230806, resLowerP1=2131230860,
            resLowerQ=2131230754, resLowerQ0=2131230807, resLowerQ1=2131230861,
            resLowerR=2131230755, resLowerR0=2131230808, resLowerR1=2131230862,
            resLowerS=2131230756, resLowerS0=2131230809, resLowerS1=2131230863,
            resLowerT=2131230757, resLowerT0=2131230810, resLowerT1=2131230864,
            resLowerU=2131230758, resLowerU0=2131230811, resLowerU1=2131230865,
            resLowerV=2131230759, resLowerV0=2131230812, resLowerV1=2131230866,
            resLowerW=2131230760, resLowerW0=2131230813, resLowerW1=2131230867,
            resLowerX=2131230761, resLowerX0=2131230814, resLowerX1=2131230868,
            resLowerY=2131230762, resLowerY0=2131230815, resLowerY1=2131230873,
            resLowerZ=2131230763, resLowerZ0=2131230816, resLowerZ1=2131230874;
    public static int itemBackgroundCentered = app.resources.ids.R.drawable.itemBackgroundCentered;
    public static int itemBackground = app.resources.ids.R.drawable.itemBackground;
    public static int buttonBackground = app.resources.ids.R.drawable.buttonBackground;
    public static int iconAction = app.resources.ids.R.drawable.iconAction;
    public static int iconClose = app.resources.ids.R.drawable.iconClose;
    public static int iconFullscreen = app.resources.ids.R.drawable.iconFullscreen;
    public static int iconDesktopMode = app.resources.ids.R.drawable.iconDesktopMode;
    public static int iconCookies = app.resources.ids.R.drawable.iconCookies;
    public static int iconHistory = app.resources.ids.R.drawable.iconHistory;
    public static int iconTransparentMode = app.resources.ids.R.drawable.iconTransparentMode;
    public static int iconJavascript = app.resources.ids.R.drawable.iconJavascript;
    public static int iconSecurity = app.resources.ids.R.drawable.iconSecurity;
    public static int helpIcon = app.resources.ids.R.drawable.helpIcon;
    public static int removedIcon = app.resources.ids.R.drawable.removedIcon;
    public static int icFavicon = app.resources.ids.R.drawable.icFavicon;
    public static int icOpenInNewTab = app.resources.ids.R.drawable.icOpenInNewTab;
    public static int icOpenInBackground = app.resources.ids.R.drawable.icOpenInBackground;
    public static int icDelete = app.resources.ids.R.drawable.icDelete;
    public static int icShare = app.resources.ids.R.drawable.icShare;
    public static int icOpenWith = app.resources.ids.R.drawable.icOpenWith;
    public static int addItemIcon = app.resources.ids.R.drawable.addItemIcon;
    public static int tipActionBackground = app.resources.ids.R.drawable.tipActionBackground;
    public static int folderIcon = app.resources.ids.R.drawable.folderIcon;
    public static int selectedItemBackground = app.resources.ids.R.drawable.selectedItemBackground;
    public static int iconBackground = app.resources.ids.R.drawable.iconBackground;
    public static int labelBackground = app.resources.ids.R.drawable.labelBackground;
    public static int insecureIcon = app.resources.ids.R.drawable.insecureIcon;
    public static int secondaryIcon = app.resources.ids.R.drawable.secondaryIcon;
    public static int tertiaryIcon = app.resources.ids.R.drawable.tertiaryIcon;
    public static int tertiaryPrimaryStateIcon = app.resources.ids.R.drawable.tertiaryPrimaryStateIcon;
    public static int tertiarySecondaryStateIcon = app.resources.ids.R.drawable.tertiarySecondaryStateIcon;
    public static int secureIncognitoIcon = app.resources.ids.R.drawable.secureIncognitoIcon;
    public static int secureIcon = app.resources.ids.R.drawable.secureIcon;
    public static int pulsingIcon = app.resources.ids.R.drawable.pulsingIcon;
    public static int addRuleIcon = app.resources.ids.R.drawable.addRuleIcon;
    public static int noticeIcon = app.resources.ids.R.drawable.noticeIcon;
    public static int appIcon = app.resources.ids.R.drawable.appIcon;
    public static int bar_icon_image = app.resources.ids.R.drawable.bar_icon_image;
    public static int item_background = app.resources.ids.R.drawable.item_background;
    public static int addIcon = app.resources.ids.R.drawable.addIcon;
    public static int errorIcon = app.resources.ids.R.drawable.errorIcon;
    public static int pauseIcon = app.resources.ids.R.drawable.pauseIcon;
    public static int playIcon = app.resources.ids.R.drawable.playIcon;
    public static int customIcon = app.resources.ids.R.drawable.customIcon;
    public static int m = app.resources.ids.R.drawable.m;
    public static int L = app.resources.ids.R.drawable.L;
    public static int a1 = app.resources.ids.R.drawable.a1;
    public static int O = app.resources.ids.R.drawable.O;
    public static int selectableBackground = app.resources.ids.R.drawable.selectableBackground;
    public static int editIcon = app.resources.ids.R.drawable.editIcon;
    public static int deleteIcon = app.resources.ids.R.drawable.deleteIcon;
    public static int icClose = app.resources.ids.R.drawable.icClose;
    public static int icMore = app.resources.ids.R.drawable.icMore;
    public static int icAdd = app.resources.ids.R.drawable.icAdd;
    public static int logoBackground = app.resources.ids.R.drawable.logoBackground;
    public static int highlightIconOne = app.resources.ids.R.drawable.highlightIconOne;
    public static int highlightIconTwo = app.resources.ids.R.drawable.highlightIconTwo;
    public static int highlightIconThree = app.resources.ids.R.drawable.highlightIconThree;
    public static int R = app.resources.ids.R.drawable.R;
    public static int gridActionIcon = app.resources.ids.R.drawable.gridActionIcon;
    public static int importActionIcon = app.resources.ids.R.drawable.importActionIcon;
    public static int importFailedIcon = app.resources.ids.R.drawable.importFailedIcon;
    public static int backupIcon = app.resources.ids.R.drawable.backupIcon;
    public static int homepageIcon = app.resources.ids.R.drawable.homepageIcon;
    public static int privacyIcon = app.resources.ids.R.drawable.privacyIcon;
    public static int toggleListIcon = app.resources.ids.R.drawable.toggleListIcon;
    public static int scriptsIcon = app.resources.ids.R.drawable.scriptsIcon;
    public static int accessibilityIcon = app.resources.ids.R.drawable.accessibilityIcon;
    public static int aboutIcon = app.resources.ids.R.drawable.aboutIcon;
    public static int actionBackground = app.resources.ids.R.drawable.actionBackground;
    public static int tabsIcon = app.resources.ids.R.drawable.tabsIcon;
    public static int firstActionIcon = app.resources.ids.R.drawable.firstActionIcon;
    public static int secondActionIcon = app.resources.ids.R.drawable.secondActionIcon;
    public static int thirdActionIcon = app.resources.ids.R.drawable.thirdActionIcon;
    public static int fifthActionIcon = app.resources.ids.R.drawable.fifthActionIcon;
    public static int logoTypeIcon = app.resources.ids.R.drawable.logoTypeIcon;
    public static int widthIcon = app.resources.ids.R.drawable.widthIcon;
    public static int heightIcon = app.resources.ids.R.drawable.heightIcon;
    public static int radiusIcon = app.resources.ids.R.drawable.radiusIcon;
    public static int fontSizeIcon = app.resources.ids.R.drawable.fontSizeIcon;
    public static int styleIcon = app.resources.ids.R.drawable.styleIcon;
    public static int createFolderIcon = app.resources.ids.R.drawable.createFolderIcon;
    public static int nameInputBackground = app.resources.ids.R.drawable.nameInputBackground;
    public static int folderSelectorBackground = app.resources.ids.R.drawable.folderSelectorBackground;
    public static int expandButtonBackground = app.resources.ids.R.drawable.expandButtonBackground;
    public static int expandArrow = app.resources.ids.R.drawable.expandArrow;
    public static int messageIcon = app.resources.ids.R.drawable.messageIcon;
    public static int backIcon = app.resources.ids.R.drawable.backIcon;
    public static int inputBackground = app.resources.ids.R.drawable.inputBackground;
    public static int update = app.resources.ids.R.drawable.update;
    public static int home = app.resources.ids.R.drawable.home;
    public static int link = app.resources.ids.R.drawable.link;
    public static int delete = app.resources.ids.R.drawable.delete;
    public static int add = app.resources.ids.R.drawable.add;
    public static int file = app.resources.ids.R.drawable.file;
    public static int error = app.resources.ids.R.drawable.error;
    public static int info = app.resources.ids.R.drawable.info;
    public static int rulesIcon = app.resources.ids.R.drawable.rulesIcon;
    public static int refreshIcon = app.resources.ids.R.drawable.refreshIcon;
    public static int copyIcon = app.resources.ids.R.drawable.copyIcon;
    public static int syncIcon = app.resources.ids.R.drawable.syncIcon;
    public static int closeButtonBackground = app.resources.ids.R.drawable.closeButtonBackground;
    public static int addSiteIcon = app.resources.ids.R.drawable.addSiteIcon;
    public static int addEntryIcon = app.resources.ids.R.drawable.addEntryIcon;
    public static int bottomIcon = app.resources.ids.R.drawable.bottomIcon;
    public static int topIcon = app.resources.ids.R.drawable.topIcon;
    public static int errorStyle = app.resources.ids.R.drawable.errorStyle;
    public static int icRewind = app.resources.ids.R.drawable.icRewind;
    public static int icPlay = app.resources.ids.R.drawable.icPlay;
    public static int icPause = app.resources.ids.R.drawable.icPause;
    public static int icFastForward = app.resources.ids.R.drawable.icFastForward;
    public static int loadingIcon = app.resources.ids.R.drawable.loadingIcon;
    public static int backgroundIcon = app.resources.ids.R.drawable.backgroundIcon;
    public static int overlayModeIcon = app.resources.ids.R.drawable.overlayModeIcon;
    public static int overlayAlphaIcon = app.resources.ids.R.drawable.overlayAlphaIcon;
    public static int actionIcon = app.resources.ids.R.drawable.actionIcon;
    public static int defaultFavicon = app.resources.ids.R.drawable.defaultFavicon;
    public static int failureIcon = app.resources.ids.R.drawable.failureIcon;
    public static int exportDoneIcon = app.resources.ids.R.drawable.exportDoneIcon;
    public static int importDoneIcon = app.resources.ids.R.drawable.importDoneIcon;
    public static int iconMoveToTop = app.resources.ids.R.drawable.iconMoveToTop;
    public static int iconMoveToBottom = app.resources.ids.R.drawable.iconMoveToBottom;
    public static int iconMoveUp = app.resources.ids.R.drawable.iconMoveUp;
    public static int iconMoveDown = app.resources.ids.R.drawable.iconMoveDown;
    public static int iconDelete = app.resources.ids.R.drawable.iconDelete;
    public static int iconOpenExternal = app.resources.ids.R.drawable.iconOpenExternal;
    public static int icEdit = app.resources.ids.R.drawable.icEdit;
}
