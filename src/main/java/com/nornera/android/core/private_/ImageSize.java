package com.nornera.android.core.private_;

/**
 * Size class under which a loaded image is kept.
 */
public final class ImageSize {
}
