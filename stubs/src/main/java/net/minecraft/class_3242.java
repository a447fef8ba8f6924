// Stand-in for Minecraft's ServerConnectionListener: the server's open network channels (none: the
// stand-in server has no network).
package net.minecraft;

import io.netty.channel.ChannelFuture;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

public class class_3242 {
    private final List<ChannelFuture> field_14106 = Collections.synchronizedList(new ArrayList<>());
}
