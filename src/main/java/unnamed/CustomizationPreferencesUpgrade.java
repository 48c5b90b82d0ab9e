/*
 * Startup step, version 2, that builds the logo, home background, search bar and search part
 * settings from the homeskinchioce and hidesearchpart preferences and the current layout mode. It
 * runs only when none of the four keys searchinfo, logoinfo2, favinfo and custominfo exist, so
 * settings already stored under them are left alone.
 */
package unnamed;

import logging.Logger;

public class CustomizationPreferencesUpgrade implements StartupStep {

  public final PreferenceStore preferences;
  public final LayoutSettings layoutSettings;


  public CustomizationPreferencesUpgrade(PreferenceStore store, LayoutSettings settings) {
    preferences = store;
    layoutSettings = settings;
  }

  @Override
  public void upgrade() {
    Logger.log("upgrade for customization preferences");
    // Any single one of these keys present skips the whole step.
    if (!preferences.contains("searchinfo")
            && !preferences.contains("logoinfo2")
            && !preferences.contains("favinfo")
            && !preferences.contains("custominfo")) {
      // A missing key gives 0, which takes the default branches: search height 0x2e, radius 0x7f,
      // no line and no border.
      int homeSkinChoice = preferences.getInt("homeskinchioce", 0);
      int layoutMode = layoutSettings.getLayoutMode();
      LogoDesignInfo logoInfo = new LogoDesignInfo(193766400);
      // Layout mode 1 gives radius 0x7f and a 0x50 by 0x50 logo; any other mode gives radius 0,
      // width 0 and height 0x48.
      logoInfo.setRadius(layoutMode == 1 ? 0x7f : 0);
      logoInfo.setWidth(layoutMode == 1 ? 0x50 : 0);
      logoInfo.setHeight(layoutMode == 1 ? 0x50 : 0x48);
      layoutSettings.setLogoInfo(logoInfo);

      LogoDesignInfo2 homeBackground = new LogoDesignInfo2(2490468);
      homeBackground.setRadius(homeSkinChoice == 1 ? 0x1e : 0x7f);
      homeBackground.setUsingLine(homeSkinChoice == 2);
      layoutSettings.setHomeBackground(homeBackground);


      SearchBarInfo searchInfo = new SearchBarInfo(1638448);
      int searchTxtHeight = homeSkinChoice == 1 ? 0x2a : 0;
      int radius = homeSkinChoice == 1 ? 0x1e : 0x7f;
      boolean usingLine = homeSkinChoice == 2;
      boolean hasBorder = homeSkinChoice == 2;
      searchInfo.setHeight(homeSkinChoice == 1 ? 0x40 : 0x2e);
      searchInfo.setTextHeight(searchTxtHeight);
      searchInfo.setRadius(radius);
      searchInfo.setUsingLine(usingLine);
      searchInfo.setHasBorder(hasBorder);
      layoutSettings.setSearchInfo(searchInfo);

      SearchPartInfo info = new SearchPartInfo(0);
      // A missing key leaves the search part visible.
      info.setHidden(preferences.getBoolean("hidesearchpart", false));
      layoutSettings.setSearchPartInfo(info);
    } else {
      Logger.log("there is the new data, stop upgrading");
    }
  }

  @Override
  public int getVersion() {
    return 2;
  }
}
