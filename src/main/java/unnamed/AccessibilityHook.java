/*
 * A single-method callback that takes an AccessibilityNodeInfo together with a NodeInfoWrapper.
 */
package unnamed;

import android.view.accessibility.AccessibilityNodeInfo;

public interface AccessibilityHook {
    void onAccessibilityNode(AccessibilityNodeInfo info, NodeInfoWrapper wrapper);
}
