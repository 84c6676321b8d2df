package com.ixlarel.backgroundchanger;

/**
 * Receives the asset name of the font tapped on one of the font pages.
 */
public interface OnFontSelection {
    /**
     * Runs on each tap, so the same name can arrive more than once.
     */
    void onFontSelected(String fontName);
}
