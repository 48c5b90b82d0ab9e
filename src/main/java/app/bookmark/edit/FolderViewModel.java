/*
 * Loads the folder tree for a picker and publishes it through LiveData. loadFolders builds the
 * tree on the IO scheduler and delivers it on the main thread. The subscription is disposed
 * together with this view model.
 */
package app.bookmark.edit;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.bookmark3.BookmarkRepository;
import app.rx.android.MainThreadSchedulers;
import app.scheduler.AppSchedulers;

import java.util.List;

import mark.via.common.rx.AutoDisposeViewModel;

import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;

import logging.Logger;

public class FolderViewModel extends AutoDisposeViewModel {

    public final BookmarkRepository repository;
    public final MutableLiveData<List<FolderNode>> folders = new MutableLiveData<>();
    public String parentId;
    /**
     * Counts loads, so only the latest request may publish.
     */
    private int loadGeneration;

    public FolderViewModel(BookmarkRepository repository) {
        this.repository = repository;
    }

    public LiveData<List<FolderNode>> getFolders() {
        return folders;
    }

    public String getParentId() {
        return parentId;
    }

    public void loadFolders(String parentId) {
        this.parentId = parentId;
        // If two loads overlap, the earlier one finishes with a stale generation and its tree is
        // dropped.
        final int generation = ++loadGeneration;

        Single.fromCallable(() -> FolderTree.buildFolderTree(repository.getAllFolders(), parentId))
                .subscribeOn(AppSchedulers.io())
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.autoDispose(this))
                .subscribe(tree -> {
                    if (generation == loadGeneration) {
                        this.folders.setValue(tree);
                    }
                }, Logger::error);
    }

    /**
     * Changes only the stored id and does not reload the tree.
     */
    public void setParentId(String id) {
        this.parentId = id;
    }

}
