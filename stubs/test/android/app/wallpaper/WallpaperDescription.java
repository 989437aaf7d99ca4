// A stand-in for a framework class of later Android versions than the SDK 35 that Robolectric runs
// here: Robolectric's WallpaperManager shadow names it, and cannot load without it. Nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
