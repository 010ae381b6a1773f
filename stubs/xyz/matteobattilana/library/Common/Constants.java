// Stand-in for xyz.matteobattilana.library.Common.Constants of the weather library, which no
// registry serves; only the weather kind the app's own WeatherView takes.
package xyz.matteobattilana.library.Common;

public class Constants {
    public enum weatherStatus {
        RAIN
    }
}
