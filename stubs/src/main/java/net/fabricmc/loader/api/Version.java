// Stand-in for Fabric Loader's Version (not served by any registry here).
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
