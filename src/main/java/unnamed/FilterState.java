/*
 * Holds the accumulated filter results for one app id: two bit sets indexed by result id, a map
 * from id to its latest event timestamp, and a map from id to a list of timestamps. applyResult
 * folds each FilterResult into this state, dividing timestamps by 1000 first. toProto then reads
 * the same maps to build a result message for a given filter id. The first constructor starts
 * empty with fromDefault true, and the second seeds the state from stored values with fromDefault
 * false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FilterState {
    /**
     * Used only in applyResult, to read a per-app config boolean for appId.
     */
    public final MeasurementHost owner;
    public String appId;
    public boolean fromDefault;
    public BitSet booleanResults;
    public BitSet presenceFlags;
    /**
     * Maps result id to one Long that has already been divided by 1000.
     */
    public Map eventTimestamps;
    /**
     * Maps result id to a mutable List of Longs that applyResult appends to.
     */
    public Map listTimestamps;
    /**
     * Null after the first constructor; when set, toProto attaches it as the previous results.
     */
    public com.google.android.gms.internal.measurement.v config;

    public FilterState(MeasurementHost owner, String appId, AudienceFilterContext context) {
        this.owner = owner;
        this.appId = appId;
        this.fromDefault = true;
        this.booleanResults = new BitSet();
        this.presenceFlags = new BitSet();
        this.eventTimestamps = new w7();
        this.listTimestamps = new w7();
    }

    public FilterState(MeasurementHost owner, String appId, com.google.android.gms.internal.measurement.v config, BitSet booleanResults, BitSet presenceFlags, Map eventTimestamps, Map listTimestamps, AudienceFilterContext context) {
        this.owner = owner;
        this.appId = appId;
        this.booleanResults = booleanResults;
        this.presenceFlags = presenceFlags;
        this.eventTimestamps = eventTimestamps;
        // Each stored single timestamp becomes a one-element list so applyResult can append to it,
        // e.g. {3: 500} becomes {3: [500]}.
        Map newLists = new w7();
        Iterator iterator = listTimestamps.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = (Integer) iterator.next();
            List list = new ArrayList();
            list.add((Long) listTimestamps.get(key));
            newLists.put(key, list);
        }
        this.listTimestamps = newLists;
        this.fromDefault = false;
        this.config = config;
    }

    /**
     * Returns the live BitSet, so changes made by the caller affect this state.
     */
    public static BitSet getBooleanResults(FilterState state) {
        return state.booleanResults;
    }

    public final com.google.android.gms.internal.measurement.m toProto(int filterId) {
        FilterResultsBuilder builder = com.google.android.gms.internal.measurement.m.E();
        builder.setFilterId(filterId);
        builder.setFromDefault(this.fromDefault);
        if (this.config != null) {
            builder.setPreviousResults(this.config);
        }
        IterableBuilder results = com.google.android.gms.internal.measurement.v.H();
        results.addAllKeys(ProtoUtils.toLongList(this.booleanResults));
        results.addAllTags(ProtoUtils.toLongList(this.presenceFlags));
        List eventList;
        // Null only if the second constructor was given a null map; then no event items are added
        // at all.
        if (this.eventTimestamps == null) {
            eventList = null;
        } else {
            eventList = new ArrayList(this.eventTimestamps.size());
            Iterator keys = this.eventTimestamps.keySet().iterator();

            while (keys.hasNext()) {
                int key = (Integer) keys.next();
                Long timestamp = (Long) this.eventTimestamps.get(key);
                // Ids whose timestamp is null produce no entry.
                if (timestamp != null) {
                    EventTimestampBuilder eventBuilder = com.google.android.gms.internal.measurement.n.F();
                    eventBuilder.setIndex(key);
                    eventBuilder.setTimestamp(timestamp);
                    eventList.add((com.google.android.gms.internal.measurement.n) eventBuilder.build());
                }
            }
        }

        if (eventList != null) {
            results.addAllItems(eventList);
        }

        Map lists = this.listTimestamps;
        List listProtos;
        // A null list map yields an empty list, so addAllValues is always called.
        if (lists == null) {
            listProtos = Collections.emptyList();
        } else {
            listProtos = new ArrayList(lists.size());
            Iterator listKeys = this.listTimestamps.keySet().iterator();

            while (listKeys.hasNext()) {
                int listKey = (Integer) listKeys.next();
                TimestampListBuilder listBuilder = com.google.android.gms.internal.measurement.w.G();
                listBuilder.setIndex(listKey);
                List timestamps = (List) this.listTimestamps.get(listKey);
                if (timestamps != null) {
                    // Sorts the stored list in place, so the state itself stays sorted after
                    // serializing.
                    Collections.sort(timestamps);
                    listBuilder.addAllTimestamps(timestamps);
                }

                // An entry is added even when its list is null; it then carries only the index.
                listProtos.add((com.google.android.gms.internal.measurement.w) listBuilder.build());
            }
        }

        results.addAllValues(listProtos);
        builder.setResults(results);
        return (com.google.android.gms.internal.measurement.m) builder.build();
    }

    public final void applyResult(FilterResult filterResult) {
        int id = filterResult.getId();
        if (filterResult.presence != null) {
            // Presence only ever sets the bit and never clears it.
            this.presenceFlags.set(id, true);
        }

        Boolean booleanResult = filterResult.booleanResult;
        if (booleanResult != null) {
            // Unlike presence, a later false result clears a bit that an earlier result set.
            this.booleanResults.set(id, booleanResult.booleanValue());
        }

        if (filterResult.eventTimestamp != null) {
            Long oldTimestamp = (Long) this.eventTimestamps.get(id);
            // Integer division truncates, e.g. 1999 becomes 1. A stored 5 is kept when the new
            // value is 4, and an equal value does not replace it.
            long newTimestamp = filterResult.eventTimestamp / (long) 1000;
            if (oldTimestamp == null || newTimestamp > (long) oldTimestamp) {
                this.eventTimestamps.put(id, newTimestamp);
            }
        }

        if (filterResult.listTimestamp != null) {

            List list = (List) this.listTimestamps.get(id);
            if (list == null) {
                list = new ArrayList();
                this.listTimestamps.put(id, list);
            }

            // A sequence start discards the earlier timestamps before the new one is added.
            if (filterResult.isSequenceStart()) {
                list.clear();
            }
            CompatibilityGuard.check();
            // A reset clears the list only when the config flag is on for this app.
            if (this.owner.service.getConfig().getBoolean(this.appId, DefaultsHolder.DEDUPE_LIST_TIMESTAMPS) && filterResult.isReset()) {
                list.clear();
            }
            CompatibilityGuard.check();
            // With the flag on, 1500 and 1900 both become 1 and the second is not added; with it
            // off, both are appended.
            if (this.owner.service.getConfig().getBoolean(this.appId, DefaultsHolder.DEDUPE_LIST_TIMESTAMPS)) {
                Long timestamp = filterResult.listTimestamp / 1000;
                if (!list.contains(timestamp)) {
                    list.add(timestamp);
                }
            } else {
                list.add(filterResult.listTimestamp / 1000);

            }

        }
    }
}
