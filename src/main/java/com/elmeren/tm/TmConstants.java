package com.elmeren.tm;

/**
 * Shared by Home, Prefs, TmGame and Update; none of them reads a constant from it.
 */
public interface TmConstants {
}
