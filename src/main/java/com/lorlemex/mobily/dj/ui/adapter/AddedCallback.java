/*
 * Single-method callback reporting the long id of a newly added entity.
 */
package com.lorlemex.mobily.dj.ui.adapter;

@FunctionalInterface
public interface AddedCallback {

    void onEntityAdded(long addedEntityId);
}
