/*
 * Gives access to a row's foreground layout.
 */
package com.lorlemex.mobily.dj.ui.adapter.viewholder;

import androidx.constraintlayout.widget.ConstraintLayout;

public interface ViewForegraundBehavior {
    ConstraintLayout getViewForeground();
}
