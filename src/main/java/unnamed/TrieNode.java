/*
 * Trie node keyed by Character that stores a sorted word set at each node. Lookups through
 * getChild fall back to the root when a character is missing from the root's children, while
 * getChildExact returns null instead.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 字典树节点
 */
public class TrieNode {
    public Map children;
    public Set words;
    public TrieNode parent;
    public final int depth;
    public final TrieNode root;

    public TrieNode() {
        this(0);
    }

    public TrieNode(int depth) {
        this.children = new HashMap();
        this.parent = null;
        this.words = null;
        this.depth = depth;
        // Only depth-0 nodes point to themselves as root; children made by getOrCreateChild get
        // null and no parent.
        this.root = depth == 0 ? this : null;
    }

    public void addWord(String word) {
        Set set = this.words;
        if (set == null) {
            // A TreeSet keeps the words sorted and drops duplicates, and it is allocated only on
            // the first add.
            set = new TreeSet<>();
            this.words = set;
        }
        set.add(word);
    }

    public void addWords(Collection words) {
        for (Object word : words) {
            this.addWord((String) word);
        }
    }

    public TrieNode getOrCreateChild(Character key) {
        TrieNode child = this.getChildExact(key);
        if (child == null) {
            child = new TrieNode(this.depth + 1);
            this.children.put(key, child);
        }
        return child;
    }


    public Collection getWords() {
        Collection list = this.words;
        // Returns a shared immutable empty list when no word has been added.
        return list == null ? Collections.EMPTY_LIST : list;
    }


    public TrieNode getParent() {
        return this.parent;
    }

    public Collection getChildNodes() {
        return this.children.values();
    }

    public Collection getChildKeys() {
        return this.children.keySet();
    }

    public TrieNode getChild(Character key) {
        // For a non-root node a missing key yields null, because the fallback needs a root
        // reference.
        return this.findChild(key, false);
    }

    public final TrieNode findChild(Character key, boolean exactMatch) {
        TrieNode node = (TrieNode) this.children.get(key);
        // 非精确查找且没有子节点时，根节点回退到自身
        if (!exactMatch && node == null && this.root != null) {
            node = this.root;
        }
        return node;
    }

    public TrieNode getChildExact(Character key) {
        return this.findChild(key, true);
    }

    public void setParent(TrieNode parent) {
        this.parent = parent;
    }
}
