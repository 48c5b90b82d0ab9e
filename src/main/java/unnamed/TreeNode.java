/*
 * A node with a type, a string value, children and a next node.
 */
package unnamed;

import java.util.List;

public interface TreeNode {

    NodeType getType();

    String getValue();

    List getChildren();

    TreeNode next();
}
