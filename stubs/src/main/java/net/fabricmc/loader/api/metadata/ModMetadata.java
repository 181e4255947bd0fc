// Stand-in for Fabric Loader's ModMetadata (not served by any registry here).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();

    ContactInformation getContact();
}
