// Stand-in for Minecraft's ByteBufCodecs (not served by any registry here).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, value) -> FriendlyByteBuf.writeUtf(buf, value), buf -> FriendlyByteBuf.readUtf(buf));
}
