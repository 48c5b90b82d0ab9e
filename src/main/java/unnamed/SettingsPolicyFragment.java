/*
 * Shows a settings list for a per-host policy: one row picks the global mode, one row adds a host,
 * and below it come the hosts the view model groups by tag. The view model is created in w1, and
 * onViewCreated wires the adapter, attaches the observers and asks it to load. Either observer
 * rebuilds the full item list and diffs it into the adapter. The dialogs write back through
 * setMode, setHostPolicy and removeHost.
 */
package unnamed;

import app.resources.ids.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.valmeno.support.dialog.DialogBuilder;

import mark.via.settings.search.SettingsSearchLocator;
import app.util.ToolbarTitle;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsPolicyFragment extends RecyclerListFragment {
    public MultiTypeAdapter adapter;
    public PolicyViewModel viewModel;

    private void showAddUrlDialog() {
        DialogBuilder builder = DialogBuilder.create(requireContext())
                .setTitle(getString(R.string.policy_add_url))
                .setMessage(getString(viewModel.getMode() == 2
                        ? R.string.hint_tracker_followlist_add
                        : R.string.hint_tracker_blocklist_add))
                .addEditTextHint("", "www.example.com", 1)
                .setCheckButtonRes(android.R.string.ok, (dialog, result) -> {
                    String url = ParseUtils.normalizeHost(result.inputs[0]);
                    // The checkbox exists only in mode 2. A checked box stores policy 3; otherwise
                    // mode 2 stores 1 and any other mode stores 2. For example, in mode 1 a typed
                    // host is saved with policy 2.
                    int action;
                    if (result.checked) {
                        action = 3;
                    } else if (viewModel.getMode() == 2) {
                        action = 1;
                    } else {
                        action = 2;
                    }
                    viewModel.setHostPolicy(url, action);
                })
                .setPositiveButtonRes(android.R.string.cancel, null);
        if (viewModel.getMode() == 2) {
            builder.setCheckboxRes(R.string.policy_disabled, false);
        }
        builder.show();
    }

    /**
     * Modes 3 and 2 pick their own summary, and every other value falls back to the mode 1
     * summary. The rows are: the mode row with id 1, the add row with id 2, then a header with the
     * hosts tagged 2, then one header over the hosts tagged 3 (labelled disabled) followed by the
     * hosts tagged 1. A null groups leaves just the two action rows, and empty tag lists add no
     * header.
     */
    private List<Object> buildItems(int state, TagGroups groups) {
        String actionLabel;
        List<Object> items = new ArrayList<>();
        if (state == 3) {
            actionLabel = getString(R.string.policy_disabled_summary);
        } else if (state == 2) {
            actionLabel = getString(R.string.policy_cloak_summary);
        } else {
            actionLabel = getString(R.string.policy_alloll_summary);
        }
        items.add(new ActionItem3(1, getString(R.string.policy), actionLabel));
        items.add(new ActionItem3(2, R.drawable.ic_settings, R.string.icon_settings, getString(R.string.policy_add_url)));
        if (groups != null) {
            List<String> specialHosts = groups.getTags(2);
            if (!specialHosts.isEmpty()) {
                items.add(new MessageException(getString(R.string.special_hosts)));
                for (String host : specialHosts) {
                    items.add(new PresetItem(host));
                }
            }
            List<String> allowedHosts = groups.getTags(3);
            List<String> blockedHosts = groups.getTags(1);
            if (!allowedHosts.isEmpty() || !blockedHosts.isEmpty()) {
                // The header wording switches only between mode 2 and all other modes.
                String header = viewModel.getMode() != 2
                        ? getString(R.string.list_of_exceptions)
                        : getString(R.string.list_of_exceptions2);
                items.add(new MessageException(header));
                for (String host : allowedHosts) {
                    items.add(new PresetItem(host, getString(R.string.policy_disabled)));
                }
                for (String host : blockedHosts) {
                    items.add(new PresetItem(host));
                }
            }
        }
        return items;
    }

    private void showItemDialog(String url) {
        // A null or empty host opens no dialog.
        if (url == null || url.isEmpty()) {
            return;
        }
        // The dialog preselects the host's current policy through toDialogIndex, and choosing an
        // option saves it at once through toPolicyValue. The OK button has no listener, and the
        // neutral button removes the host.
        DialogBuilder.create(requireContext())
                .setTitle(ParseUtils.displayHost(url))
                .setSingleChoiceItems(
                        new String[]{
                                getString(R.string.policy_alloll),
                                getString(R.string.policy_cloak),
                                getString(R.string.policy_disabled)
                        },
                        toDialogIndex(viewModel.getHostPolicy(url)),
                        (dialog, index, view) -> viewModel.setHostPolicy(url, toPolicyValue(index)))
                .setCheckButtonRes(android.R.string.ok, null)
                .setNeutralButtonRes(R.string.app_remove, view -> viewModel.removeHost(url))
                .show();
    }

    /**
     * Builds search entries under the cookies, privacy and policy header path; keys 1 and 2 match
     * the ids of the mode row and the add-host row.
     */
    public static List buildSearchIndex(Context context) {
        int[] headerResIds = {
                R.string.cookies,
                R.string.privacy,
                R.string.policy
        };
        SearchIndexBuilder builder = new SearchIndexBuilder(context, SettingsPolicyFragment.class, headerResIds);
        builder.addItem(1, R.string.policy);
        builder.addItem(2, R.string.policy_add_url);
        return builder.build();
    }

    private void observeViewModel() {
        // Each observer takes the changed value from its event and reads the other value from the
        // view model, so a change to either the mode or the hosts rebuilds a complete list.
        viewModel.getModeData().observe(getViewLifecycleOwner(), state ->
                submitItems(buildItems((Integer) state, viewModel.getHosts())));
        viewModel.getHostsData().observe(getViewLifecycleOwner(), groups ->
                submitItems(buildItems(viewModel.getMode(), (TagGroups) groups)));
    }

    /**
     * Maps dialog positions 0, 1 and 2 to policy values 1, 2 and 3. toDialogIndex reverses this
     * and sends any value other than 2 or 3 to position 0.
     */
    private int toPolicyValue(int dialogIndex) {
        if (dialogIndex == 2) {
            return 3;
        } else if (dialogIndex == 1) {
            return 2;
        } else {
            return 1;
        }
    }

    private int toDialogIndex(int policyValue) {
        if (policyValue == 3) {
            return 2;
        } else if (policyValue == 2) {
            return 1;
        } else {
            return 0;
        }
    }

    private void submitItems(List<Object> items) {
        // The diff is taken against the adapter's current list before setItems replaces it, and it
        // is dispatched afterwards, so the notifications describe the change from the old list to
        // the new one.
        DiffUtil.DiffResult diffResult =
                DiffUtil.calculateDiff(new DiffCallback(adapter.getItems(), items));
        adapter.setItems(items);
        diffResult.dispatchUpdatesTo(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty; submitItems fills it once an observer fires.
        adapter = new MultiTypeAdapter(Collections.emptyList());
        adapter.register(ActionItem3.class, new FaviconAdapter((v, pos, item) -> {
            // Id 2 is the add-host row; any other ActionItem3, which here can only be id 1, opens
            // the mode dialog.
            if (((ActionItem3) item).getId() == 2) {
                showAddUrlDialog();
            } else {
                showPolicyDialog();
            }
        }));
        adapter.register(PresetItem.class, new ImageAdapter(item -> showItemDialog((String) item)));
        adapter.register(MessageException.class, new HeaderBinder());
        recyclerView.setAdapter(adapter);
        SettingsSearchLocator.bind(this, recyclerView);
        observeViewModel();
        viewModel.load();
    }

    @Override
    public void setupToolbar(TitleBar toolbar) {
        super.setupToolbar(toolbar);
        ToolbarTitle.bindTitle(toolbar, getString(R.string.policy));
    }

    public final void showPolicyDialog() {
        // Preselects the current mode and saves the chosen position as the new mode at once.
        DialogBuilder.create(requireContext())
                .setTitleRes(R.string.policy)
                .setSingleChoiceItems(
                        new String[]{
                                getString(R.string.policy_alloll),
                                getString(R.string.policy_cloak),
                                getString(R.string.policy_disabled)
                        },
                        toDialogIndex(viewModel.getMode()),
                        (dialog, index, view) -> viewModel.setMode(toPolicyValue(index)))
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewModel is assigned only here, so w1 must run before onViewCreated or any dialog uses
        // it.
        viewModel = (PolicyViewModel) new ViewModelProvider(this, AppServices.getViewModelFactory())
                .get(PolicyViewModel.class);
    }
}
