// Stand-in for the Fabric loader's ModContainer.
package net.fabricmc.loader.api;

public interface ModContainer { ModMetadata getMetadata(); }
