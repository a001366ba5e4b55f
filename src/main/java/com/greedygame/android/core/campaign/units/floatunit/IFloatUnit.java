/*
 * Declares the calls a float unit implements: fetching from a file path, showing and removing.
 */
package com.greedygame.android.core.campaign.units.floatunit;

/**
 * A float unit on screen.
 */
interface IFloatUnit {
    void fetchFloatUnit(String path);

    void remove();

    void removeCurrentFloatUnit();

    void show();
}
