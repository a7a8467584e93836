/*
 * Stand-in for Google Maps v1's Overlay (the renderer is not rebuilt here).
 */
package com.google.android.maps;

public abstract class Overlay {
}
