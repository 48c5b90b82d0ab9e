package mark.via.syncing.syncable;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookmarkCollection;
import unnamed.BookmarkEntry;
import unnamed.ParsedUrl;
import unnamed.SyncErrors;

public final class BookmarkTree {
    public static final class MergeConflict extends IOException{
        public MergeConflict(String message){
            super(message);
        }
    }

    public enum Mode {
        SYNC, PULL, PUSH, MERGE;

        public static Mode[] all(){
            return new Mode[]{SYNC,PULL,PUSH,MERGE};
        }

    }

    public final Map<String, BookmarkEntry> bookmarksByUuid = new LinkedHashMap();
    public final Map<String, Long> updatedTimes = new HashMap();
    public long highestId;

    public static String canonicalUrl(String url){
        ParsedUrl parsedUrl =ParsedUrl.parse(url);
        return parsedUrl ==null ? url : parsedUrl.toString();
    }

    // 53-bit string hash, returned as a negative ID
    public static long hash64(String value){
        int primary = 0xDEADBEEF;
        int secondary = 0x41C6CE57;
        for(int i=0;i<value.length();i++){
            primary=(primary ^ value.charAt(i)) * 0x9E3779B1;
            secondary=(secondary ^ value.charAt(i)) * 0x5F356495;
        }
        primary = ((primary >>> 0x10) ^ primary) * 0x85EBCA6B ^ ((secondary >>> 0xD) ^ secondary) * 0xC2B2AE35;
        secondary = ((primary >>> 0xD) ^ primary) * 0xC2B2AE35 ^ ((secondary >>> 0x10) ^ secondary) * 0x85EBCA6B;
        long hashValue = (((long)(secondary & 0x1fffff)) << 32) | (primary & 0xffffffffL);
        return -Math.max(1L,hashValue);
    }

    public static String identityKey(String parentUuid, BookmarkEntry entr){
        return parentUuid + '\u0000' + (entr.getUrl() == null ?
                "folder\u0000"+entr.getTitle():
                "bookmark\u0000"+canonicalUrl(entr.getUrl()));
    }

    public static BookmarkTree mergeTrees(BookmarkTree origin, BookmarkTree current, BookmarkTree onlineServer, Mode mergeMode) throws MergeConflict {
        BookmarkTree result = new BookmarkTree();
        result.highestId = Math.max(origin.highestId, onlineServer.highestId);
        Set<String> basesUUIDs = new LinkedHashSet(onlineServer.bookmarksByUuid.keySet());
        basesUUIDs.addAll(current.bookmarksByUuid.keySet());
        for(String baseUUID : basesUUIDs){
            BookmarkEntry originItem = origin.bookmarksByUuid.get(baseUUID);
            BookmarkEntry currentItem = current.bookmarksByUuid.get(baseUUID);
            BookmarkEntry serverItem = onlineServer.bookmarksByUuid.get(baseUUID);
            BookmarkEntry selectedItem = null;
            if(mergeMode == Mode.PULL){
                 currentItem = serverItem;
            } else if (mergeMode != Mode.PUSH) {
                if(currentItem!=null && serverItem!=null){
                    Long updated = onlineServer.updatedTimes.get(baseUUID);
                    boolean remoteNewest = originItem != null && updated != null && currentItem.getUpdated() > 0L && updated > currentItem.getUpdated();
                    String parentUUID = pickMergedValue(originItem == null ? null: originItem.getParent(), currentItem.getParent(),serverItem.getParent(),remoteNewest);
                    String title = pickMergedValue(originItem == null ? null : originItem.getTitle(), currentItem.getTitle(), serverItem.getTitle(), remoteNewest);
                    String url = pickMergedValue(originItem == null ? null : originItem.getUrl(), currentItem.getUrl(), serverItem.getUrl(), remoteNewest);
                    int order = originItem == null || currentItem.getOrder() == originItem.getOrder() ? serverItem.getOrder() : currentItem.getOrder();
                    currentItem = new BookmarkEntry(baseUUID,parentUUID,title,url,order,serverItem.getCreated(),Math.max(currentItem.getUpdated(), serverItem.getUpdated()));
                } else {
                    if (currentItem==null){
                        currentItem = serverItem;
                    }
                    if(mergeMode == Mode.SYNC
                            && originItem != null && sameContent(originItem,currentItem)
                            && (serverItem == null || serverItem.getTags().equals(originItem.getTags()))){
                        currentItem = null;
                    }
                }
            }
            if(currentItem == null) continue;
            selectedItem =currentItem;
            if(serverItem!=null){
                originItem = serverItem;
            }

            String parentUUID = selectedItem.getParent();
            String title = selectedItem.getTitle();
            String url = selectedItem.getUrl();
            int order = selectedItem.getOrder();
            long created = selectedItem.getCreated();
            long updated = selectedItem.getUpdated();
            BookmarkEntry mergedItem = new BookmarkEntry(baseUUID,parentUUID,title,url,order,created,updated);
            if(originItem!=null){
                mergedItem.setId(originItem.getId());
                mergedItem.setTags(originItem.getTags());
            } else {
                if(result.highestId >= 0x1fffffffffffffL){
                    SyncErrors.report("Bookmark ID range exhausted");
                    return null;
                }
                result.highestId++;
                mergedItem.setId(String.valueOf(result.highestId));
            }
            result.bookmarksByUuid.put(baseUUID,mergedItem);
        }
        result.rebuildHierarchy(origin,current,onlineServer,mergeMode);
        return result;
    }

    public static String pickMergedValue(String originValue, String currentValue, String serverValue, boolean remoteNewest){
        return Objects.equals(originValue,currentValue) || (remoteNewest && !Objects.equals(originValue,serverValue)) ? serverValue : currentValue;
    }

    public static BookmarkTree importRemote(BookmarkCollection importedBookmarks, BookmarkTree localBase, BookmarkTree currentLocal, BookmarkTree onlineServer, boolean local, long timestamp){
        BookmarkTree result = new BookmarkTree();
        result.highestId = Math.max(importedBookmarks.getHighestId(),localBase.highestId);

        Map<String, String> currentUUIDs = new HashMap();
        for(BookmarkTree tree : new BookmarkTree[]{localBase,onlineServer}){
            for(BookmarkEntry importedBookmark : tree.bookmarksByUuid.values()){
                currentUUIDs.put(importedBookmark.getId(), importedBookmark.getUuid());
            }
        }

        Map<String, ArrayDeque<String>> identityIndex = new HashMap();
        if(local){
            ArrayList<BookmarkEntry> localItems = new ArrayList<>(currentLocal.bookmarksByUuid.values());
            Collections.sort(localItems, (a,b)->{
               int order = Integer.compare(a.getOrder(),b.getOrder());
               if(order !=0){
                   return order;
               } else {
                   return a.getUuid().compareTo(b.getUuid());
               }
            });
            Set<String> observedUuids = new HashSet<>(currentUUIDs.values());
            for(BookmarkEntry currentItem : localItems){
                if(observedUuids.contains(currentItem.getUuid())) continue;
                String identity = identityKey(currentItem.getParent(),currentItem);
                if(!identityIndex.containsKey(identity)){
                    identityIndex.put(identity,new ArrayDeque<>());
                }
                identityIndex.get(identity).add(currentItem.getUuid());
            }
        }

        Set<String> usedUuids = new HashSet<>();
        usedUuids.add("0");
        for(BookmarkEntry remoteItem : importedBookmarks.getBookmarks()){
            String id = remoteItem.getId();
            if(id.isEmpty()) continue;
            if(usedUuids.add(id)){
                try{
                    result.highestId = Math.max(result.highestId,Long.parseLong(id));
                } catch(NumberFormatException exception){
                    // non-numeric IDs do not raise the highest ID
                }
            } else {
                SyncErrors.report("Duplicate remote bookmark ID");
                return null;
            }
        }

        Map<String,String> parentMap = new HashMap();
        Map<String,Integer> identityCounters = new HashMap<>();
        parentMap.put("","");
        long now = System.currentTimeMillis() / 1000;
        for(BookmarkEntry importedBookmark : importedBookmarks.getBookmarks()){
            String parent = parentMap.get(importedBookmark.getParent());
            if(parent == null){
                SyncErrors.report("Missing bookmark parent");
                return null;
            }
            String importId = importedBookmark.getId();
            if(importId.isEmpty()){
                String parentId = parent.isEmpty() ? "0" : result.bookmarksByUuid.get(parent).getId();
                String identity = importedBookmark.getUrl() == null ?
                        "folder\u0000"+parentId+'\u0000'+importedBookmark.getTitle():
                        "bookmark\u0000"+canonicalUrl(importedBookmark.getUrl());
                int ordinal = (int)identityCounters.getOrDefault(identity,0);
                identityCounters.put(identity,ordinal+1);
                long hashed = hash64(identity+'\u0000'+ordinal);
                while(!usedUuids.add(String.valueOf(hashed))){
                    if(hashed == -0x001fffffffffffffL){
                        hashed = -1L;
                        continue;
                    }
                    hashed--;
                }
                importId = String.valueOf(hashed);
            }

            String uuid = currentUUIDs.get(importId);
            if(uuid==null){
                ArrayDeque<String> candidates = identityIndex.get(identityKey(parent,importedBookmark));
                if(candidates!=null && !candidates.isEmpty()){
                    uuid = candidates.removeFirst();
                } else {
                    uuid = UUID.randomUUID().toString();
                }
            }

            BookmarkEntry oldBookmark = localBase.bookmarksByUuid.get(uuid);
            if(oldBookmark==null) oldBookmark=currentLocal.bookmarksByUuid.get(uuid);
            long created = importedBookmark.getCreated() != 0L ? importedBookmark.getCreated() : oldBookmark==null ? now : oldBookmark.getCreated();
            long updated = importedBookmark.getUpdated() > 0L ? importedBookmark.getUpdated() : oldBookmark==null ? created : oldBookmark.getUpdated();
            result.updatedTimes.put(uuid,importedBookmark.getUpdated() > 0L ? importedBookmark.getUpdated() : timestamp);

            BookmarkEntry mergedResult = new BookmarkEntry(uuid,parent,importedBookmark.getTitle(),importedBookmark.getUrl(),importedBookmark.getOrder(),created,updated);
            mergedResult.setId(importId);
            mergedResult.setTags(importedBookmark.getTags());
            result.bookmarksByUuid.put(uuid,mergedResult);
            if(importedBookmark.getUrl()==null){
                parentMap.put(importedBookmark.getUuid(),uuid);
            }
        }
        return result;
    }

    public static int orderOf(BookmarkTree tree, BookmarkEntry target){
        BookmarkEntry currentItem = tree.bookmarksByUuid.get(target.getUuid());
        return currentItem != null && currentItem.getParent().equals(target.getParent()) ? currentItem.getOrder() : Integer.MAX_VALUE;
    }

    public static void reorderChildren(List<BookmarkEntry> localChildren,BookmarkTree originTree, BookmarkTree localTree, String parentUuid, boolean sync, Mode mode){
        List<BookmarkEntry> sameFolders = new ArrayList<>();
        for(BookmarkEntry localItem : localChildren){
            BookmarkEntry localEntry = localTree.bookmarksByUuid.get(localItem.getUuid());
            if((localItem.getUrl() == null) == sync && localEntry!=null && parentUuid.equals(localEntry.getParent())){
                sameFolders.add(localItem);
            }
        }
        Collections.sort(sameFolders,(a,b)-> Integer.compare(localTree.bookmarksByUuid.get(a.getUuid()).getOrder(),localTree.bookmarksByUuid.get(b.getUuid()).getOrder()));

        List<BookmarkEntry> sameOriginItemsFolders = new ArrayList<>();
        boolean same = mode == Mode.PUSH;
        int maxOrder=Integer.MIN_VALUE;
        for(BookmarkEntry sameFolderItem : sameFolders){
            BookmarkEntry sameOriginItem = originTree.bookmarksByUuid.get(sameFolderItem.getUuid());
            if(sameOriginItem!=null && parentUuid.equals(sameOriginItem.getParent())){
                if(sameOriginItem.getOrder() < maxOrder){
                    same=true;
                }
                maxOrder=sameOriginItem.getOrder();
                sameOriginItemsFolders.add(sameFolderItem);
            }
        }
        Set<String> originFolderUUIDs = new HashSet<>();
        for(BookmarkEntry sameFolder: sameFolders){
            originFolderUUIDs.add(sameFolder.getUuid());
        }
        if(!same && sameOriginItemsFolders.size() >1){
            Set<String> originItems = new HashSet<>();
            for(BookmarkEntry sameOriginItem:sameOriginItemsFolders){
                originItems.add(sameOriginItem.getUuid());
            }
            sameOriginItemsFolders.clear();
            for(BookmarkEntry localChild:localChildren){
                if(originItems.contains(localChild.getUuid())){
                    sameOriginItemsFolders.add(localChild);
                }
            }
            int index=0;
            int j=0;
            while(j < sameFolders.size()){
                if(originItems.contains(sameFolders.get(j).getUuid())){
                    sameFolders.set(j,sameOriginItemsFolders.get(index));
                    index+=1;
                }
                j++;
            }
        }
        int sameFolderIndex = 0;
        int originIndex = 0;
        while(originIndex < localChildren.size()){
            if(originFolderUUIDs.contains(localChildren.get(originIndex).getUuid())){
                localChildren.set(originIndex,sameFolders.get(sameFolderIndex));
                sameFolderIndex+=1;
            }
            originIndex++;
        }

    }

    public static boolean sameContent(BookmarkEntry a, BookmarkEntry b){
        return b!=null && a.getTitle().equals(b.getTitle()) && Objects.equals(a.getUrl(),b.getUrl()) && a.getParent().equals(b.getParent())
                && a.getCreated() == b.getCreated() && a.getUpdated() == b.getUpdated();
    }

    public BookmarkCollection toSyncData(){
        BookmarkCollection result = new BookmarkCollection();
        result.setHighestId(this.highestId);
        result.setBookmarks(new ArrayList<>(this.bookmarksByUuid.values()));
        return result;
    }

    public JSONObject toJson() throws JSONException{
        JSONArray savedBookmarks = new JSONArray();
        for(BookmarkEntry savedBookmark : bookmarksByUuid.values()){
            savedBookmarks.put(new JSONObject()
                    .put("uuid",savedBookmark.getUuid())
                    .put("id",savedBookmark.getId())
                    .put("parent",savedBookmark.getParent())
                    .put("title",savedBookmark.getTitle())
                    .put("url",savedBookmark.getUrl())
                    .put("order",savedBookmark.getOrder())
                    .put("created",savedBookmark.getCreated())
                    .put("updated",savedBookmark.getUpdated())
                    .put("tags",savedBookmark.getTags()));
        }
        return new JSONObject()
                .put("highestId",highestId)
                .put("entries",savedBookmarks);
    }

    public final void rebuildHierarchy(BookmarkTree originTree, BookmarkTree localTree, BookmarkTree onlineTree, Mode mode) throws MergeConflict{
        Map<String,List<BookmarkEntry>> bookmarksByParentUuid = new HashMap<>();
        for(BookmarkEntry bookmark : bookmarksByUuid.values()){
            String parentUuid = bookmark.getParent();
            if(parentUuid.isEmpty() || !bookmarksByUuid.containsKey(parentUuid)){
                parentUuid = "";
            }
            if(!bookmarksByParentUuid.containsKey(parentUuid)){
                bookmarksByParentUuid.put(parentUuid,new ArrayList<>());
            }
            bookmarksByParentUuid.get(parentUuid).add(bookmark);
        }
        ArrayDeque<String> pending = new ArrayDeque<>();
        pending.add("");
        int n = 0;
        while(!pending.isEmpty()){
            String currentParentUuid = pending.removeFirst();
            List<BookmarkEntry> currentChildren = bookmarksByParentUuid.get(currentParentUuid);
            if(currentChildren==null) continue;
            Collections.sort(currentChildren,(a,b)-> Integer.compare(orderOf(onlineTree,a),orderOf(onlineTree,b)));
            if(mode != Mode.PULL){
                reorderChildren(currentChildren,originTree,localTree,currentParentUuid,true,mode);
                reorderChildren(currentChildren,originTree,localTree,currentParentUuid,false,mode);
            }
            for(int i=0;i<currentChildren.size();i++){
                BookmarkEntry currentChild = currentChildren.get(i);
                BookmarkEntry newPosChild = new BookmarkEntry(currentChild.getUuid(),currentParentUuid,currentChild.getTitle(),currentChild.getUrl(),i+1,currentChild.getCreated(),currentChild.getUpdated());
                newPosChild.setId(currentChild.getId());
                newPosChild.setTags(currentChild.getTags());
                bookmarksByUuid.put(currentChild.getUuid(),newPosChild);
                if(currentChild.getUrl()==null) {
                    pending.add(currentChild.getUuid());
                }
                n++;
            }
        }
        // entries not reached from the root sit in a folder cycle
        if(n != bookmarksByUuid.size()){
            throw new MergeConflict("Conflicting bookmark folder moves");
        }
    }

    public boolean matches(BookmarkTree other,boolean local){
        if(!this.bookmarksByUuid.keySet().equals(other.bookmarksByUuid.keySet())) return false;
        for(BookmarkEntry bookmark : bookmarksByUuid.values()){
            BookmarkEntry otherBookmark = other.bookmarksByUuid.get(bookmark.getUuid());
            if(!sameContent(bookmark,otherBookmark) || bookmark.getOrder() != otherBookmark.getOrder()
                    || (local && (!(bookmark.getId().equals(otherBookmark.getId())) ||
                    !(bookmark.getTags().equals(otherBookmark.getTags()))))){
                return false;
            }
        }
        return true;
    }

    public BookmarkTree(){

    }

    public BookmarkTree(JSONObject serializedBookmarkTree) throws JSONException{
        this.highestId = serializedBookmarkTree.getLong("highestId");
        JSONArray entries = serializedBookmarkTree.getJSONArray("entries");
        for(int i=0;i< entries.length();i++){
            JSONObject serializedBookmark = entries.getJSONObject(i);
            BookmarkEntry savedBookmark = new BookmarkEntry(
                    serializedBookmark.getString("uuid"),
                    serializedBookmark.getString("parent"),
                    serializedBookmark.getString("title"),
                    serializedBookmark.isNull("url") ? null: serializedBookmark.getString("url"),
                    serializedBookmark.getInt("order"),
                    serializedBookmark.getLong("created"),
                    serializedBookmark.getLong("updated")
            );
            savedBookmark.setId(serializedBookmark.getString("id"));
            savedBookmark.setTags(serializedBookmark.getString("tags"));
            if(this.bookmarksByUuid.put(savedBookmark.getUuid(),savedBookmark) != null){
                throw new JSONException("Duplicate bookmark UUID");
            }
        }
    }
}
