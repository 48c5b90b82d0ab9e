package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.auth.AuthSession;
import app.di.AppAccessor;
import app.list.ListItem;
import app.pass.Pass;
import app.pass.PassService;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;
import app.ui.SettingsHost;
import mark.via.BrowserApp;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class PasswordScreensTest {

    @Before
    public void locked() {
        AuthSession.getInstance().expiry = 0; // as after a fresh start
    }

    // The password settings' import: a CSV of logins picked from a file imports each (one that names
    // its site and no url, as the password form saves it, too), and the password settings' list of
    // logins shows them.
    @Test
    public void csvOfLoginsImportsEach() throws Exception {
        SettingsHost host = new SettingsHost(ImportExportFragment.class);
        File csv = new File(host.activity.getFilesDir(), "logins.csv");
        Files.write(csv.toPath(), ("name,url,username,password,note\n"
                + "mail.example.com,https://mail.example.com/,ann,pw1,\n"
                + "shop.example.org,https://shop.example.org/login,bob,pw2,\n"
                + "login.owl.test,,hoot,n1ght-fl1ght,barn\n").getBytes(StandardCharsets.UTF_8));
        ImportExportFragment settings = (ImportExportFragment) host.current();
        host.tap(settings.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 3);
        ShadowActivity activity = shadowOf(host.activity);
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        Ui.waitFor(() -> AppAccessor.getPassStore().listAll().size() == 3);

        FileListFragment list = (FileListFragment) host.tap(settings.recyclerView, item -> item instanceof ListItem && ((ListItem) item).getId() == 2);
        Ui.waitFor(() -> usernames(list).size() == 3);
        assertEquals(List.of("ann", "bob", "hoot"), usernames(list));
        assertEquals("pw2", AppAccessor.getPassStore().loadPass(((Pass) list.adapter.getItems().get(3)).getId()).getPassword());
    }

    // A tap on a login in the list, once a finger unlocks the prompt, opens it for editing; a
    // changed password is saved.
    @Test
    public void editedLoginIsSaved() {
        String id = save("ann", "pw1");
        SettingsHost host = new SettingsHost(FileListFragment.class);
        FileListFragment list = (FileListFragment) host.current();
        Ui.waitFor(() -> !usernames(list).isEmpty());
        Ui.row(list.recyclerView, 1).itemView.performClick();
        SettingsHost.idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AccountEditFragment edit = (AccountEditFragment) host.current();
        Ui.waitFor(() -> "pw1".equals(edit.passwordInput.getText().toString()));
        edit.passwordInput.setText("pw2");
        assertTrue(Ui.clickText(host.activity.getWindow().getDecorView(), edit.getString(ResourceIds.action_save)));
        Ui.waitFor(() -> host.current() == list);
        assertEquals("pw2", AppAccessor.getPassStore().loadPass(id).getPassword());
    }

    // A login edited to the site and username of another is caught as a duplicate; OK opens the
    // other one in the form instead.
    @Test
    public void loginEditedIntoAnotherIsCaughtAsDuplicate() {
        save("ann", "pw1");
        save("bob", "pw2");
        SettingsHost host = new SettingsHost(FileListFragment.class);
        FileListFragment list = (FileListFragment) host.current();
        Ui.waitFor(() -> usernames(list).size() == 2);
        Ui.row(list.recyclerView, 1).itemView.performClick();
        SettingsHost.idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AccountEditFragment edit = (AccountEditFragment) host.current();
        Ui.waitFor(() -> edit.usernameInput.getText().length() > 0);
        boolean ann = "ann".equals(edit.usernameInput.getText().toString());
        edit.usernameInput.setText(ann ? "bob" : "ann");
        assertTrue(Ui.clickText(host.activity.getWindow().getDecorView(), edit.getString(ResourceIds.action_save)));
        SettingsHost.idle();
        assertTrue(Ui.clickInDialog(edit.getString(android.R.string.ok)));
        Ui.waitFor(() -> (ann ? "pw2" : "pw1").equals(edit.passwordInput.getText().toString()));
        assertEquals(2, AppAccessor.getPassStore().listAll().size());
    }

    // A long press on a login, Delete, OK: the login is gone from the list and the store.
    @Test
    public void deletedLoginIsGone() {
        save("ann", "pw1");
        save("bob", "pw2");
        SettingsHost host = new SettingsHost(FileListFragment.class);
        FileListFragment list = (FileListFragment) host.current();
        Ui.waitFor(() -> usernames(list).size() == 2);
        Ui.row(list.recyclerView, 1).itemView.performLongClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(IdRes.list);
        menu.performItemClick(menu.getChildAt(2), 2, menu.getAdapter().getItemId(2));
        SettingsHost.idle();
        assertTrue(Ui.clickInDialog(list.getString(android.R.string.ok)));
        Ui.waitFor(() -> usernames(list).size() == 1);
        assertEquals(List.of("bob"), usernames(list));
        assertEquals(1, AppAccessor.getPassStore().listAll().size());
    }

    private static String save(String username, String password) {
        Pass pass = new Pass(username, password);
        pass.setId(username + "-id");
        pass.setName("example.com");
        pass.setUrl("https://example.com/login");
        assertTrue(AppAccessor.getPassStore().savePass(pass));
        return pass.getId();
    }

    private static List<String> usernames(FileListFragment list) {
        SettingsHost.idle();
        List<String> names = new ArrayList<>();
        for (Object item : list.adapter.getItems()) {
            if (item instanceof Pass) {
                names.add(((Pass) item).getUsername());
            }
        }
        return names;
    }
}
