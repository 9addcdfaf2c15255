/*
 * Serializable callback interface declaring one method with no arguments and no result.
 */
package group.pals.android.lib.ui.lockpattern;

import java.io.Serializable;

public interface ClickListenerNumericKeyboard extends Serializable {
    void ClickListener();
}
