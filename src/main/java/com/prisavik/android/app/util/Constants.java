package com.prisavik.android.app.util;

/**
 * Declares no members; final so it cannot be extended.
 */
public final class Constants {

}
