package loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adblock.model.Subscription;

/**
 * The filter lists offered before the user has chosen any: the general list and the privacy list
 * for everyone, and the list of the user's language where there is one. Each has a fixed file
 * beside the subscriptions file.
 */
public final class SubscriptionLoader {

    private SubscriptionLoader() {
    }

    public static List<Subscription> load(String subscribedFile, Locale locale) {
        File dir = new File(subscribedFile).getParentFile();
        List<Subscription> subscriptions = new ArrayList<>();
        subscriptions.add(create(dir, "EasyList", "https://easylist.to/easylist/easylist.txt", "easylist.txt", true));
        subscriptions.add(create(dir, "EasyPrivacy", "https://easylist.to/easylist/easyprivacy.txt", "easyprivacy.txt", false));
        String language = locale == null ? "" : locale.getLanguage();
        if (language.equals("zh")) {
            subscriptions.add(create(dir, "EasyList China", "https://easylist-downloads.adblockplus.org/easylistchina.txt", "easylistchina.txt", true));
        } else if (language.equals("de")) {
            subscriptions.add(create(dir, "EasyList Germany", "https://easylist.to/easylistgermany/easylistgermany.txt", "easylistgermany.txt", true));
        } else if (language.equals("ru")) {
            subscriptions.add(create(dir, "RuAdList", "https://easylist-downloads.adblockplus.org/ruadlist.txt", "ruadlist.txt", true));
        }
        return subscriptions;
    }

    public static Subscription create(File dir, String name, String url, String fileName, boolean enabled) {
        Subscription subscription = new Subscription(url);
        subscription.setName(name);
        subscription.setFile(new File(dir, fileName).getPath());
        subscription.setEnabled(enabled);
        return subscription;
    }
}
