package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this API-36 class, absent at SDK 35; this
 * empty class stands in for the host so that WallpaperManager works in tests.
 */
public class WallpaperDescription {
}
