// Stand-in for the Fabric loader's ModMetadata.
package net.fabricmc.loader.api;

public interface ModMetadata { String getId(); String getName(); Version getVersion(); }
